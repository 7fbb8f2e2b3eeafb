/*
 * Tallies the files held in the FileCatalog singleton by file type and reports five category
 * counts through TransferMainActivity.logCategoryCount. A first pass builds a LongSparseArray
 * keyed by FileType ordinal, each value being the list of items of that type. A second pass folds
 * those lists into APK, image, audio, video and a catch-all count. It reads fc.itemsByKey
 * directly, so it sees whatever the catalog holds at the moment run() executes.
 */
package app.ui.callback;

import androidx.collection.LongSparseArray;
import app.files.list.FileCatalog;
import app.filetransfer.type.FileType;
import app.share.model.FileInfo;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryCountRunnable implements Runnable {
    private final TransferMainActivity activity;

    public CategoryCountRunnable(TransferMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FileCatalog fc = FileCatalog.getInstance();
        // Group the selected files by category ordinal.
        LongSparseArray<List<FileInfo>> map = new LongSparseArray<>();
        for (FileInfo item : fc.itemsByKey.values()) {
            // The ordinal is widened to long to serve as the sparse-array key, and the comparisons
            // below use the same ordinal() values, so grouping and matching stay consistent within
            // one run.
            long key = item.fileType.ordinal();
            // The first item of a type creates its list and later ones append to it, so each
            // list's size equals the number of items of that type.
            if (map.containsKey(key)) {
                map.get(key).add(item);
            } else {
                List<FileInfo> list = new ArrayList<>();
                list.add(item);
                map.put(key, list);
            }
        }
        // Every ordinal other than APK, IMAGE, AUDIO and VIDEO is added to otherCount. So 3
        // images, 1 apk and 2 of any other category log send_photo 3, send_apps 1 and
        // send_document 2.
        int apkCount = 0;
        int imageCount = 0;
        int audioCount = 0;
        int videoCount = 0;
        int otherCount = 0;
        // Each key falls into at most one branch because of the continue statements.
        for (int i = 0; i < map.size(); i++) {
            long key = map.keyAt(i);
            int size = map.valueAt(i).size();
            if (key == FileType.APK.ordinal()) {
                apkCount += size;
                continue;
            }
            if (key == FileType.IMAGE.ordinal()) {
                imageCount += size;
                continue;
            }
            if (key == FileType.AUDIO.ordinal()) {
                audioCount += size;
                continue;
            }
            if (key == FileType.VIDEO.ordinal()) {
                videoCount += size;
                continue;
            }
            otherCount += size;
        }
        // All five calls run whatever the counts are, zero included.
        TransferMainActivity.logCategoryCount(activity, apkCount, "send_apps");
        TransferMainActivity.logCategoryCount(activity, imageCount, "send_photo");
        TransferMainActivity.logCategoryCount(activity, audioCount, "send_music");
        TransferMainActivity.logCategoryCount(activity, videoCount, "send_video");
        TransferMainActivity.logCategoryCount(activity, otherCount, "send_document");
    }
}
