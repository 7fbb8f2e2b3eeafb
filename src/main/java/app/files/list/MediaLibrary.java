/*
 * Keeps a shared catalog of video entries grouped by parent directory, and looks up a video's
 * thumbnail file path through the media content provider. getInstance lazily creates the single
 * instance, addToFolder files each entry under the directory holding its path, and
 * getVideoThumbnailPath queries thumbnail rows by video id with the shared projection.
 */
package app.files.list;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.share.model.VideoFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaLibrary implements FileSource {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile MediaLibrary instance = null;
    public boolean loaded;
    public HashMap<String, List<VideoFileInfo>> foldersByPath = new HashMap();
    public List<VideoFileInfo> items = new ArrayList();
    public List<VideoFileInfo> pendingItems = new ArrayList();
    /**
     * Of these columns only _data is read back.
     */
    public String[] projection = new String[]{"_id", "_data"};

    /**
     * Returns true when the folder already had a list and the entry was appended, and false when a
     * new one-entry list was made. The path needs a parent part, e.g. /a/b.mp4 files under /a.
     */
    public final boolean addToFolder(String filePath, VideoFileInfo videoFileInfo) {
        String parentPath = new File(filePath).getParentFile().getPath();
        if (foldersByPath.containsKey(parentPath)) {
            foldersByPath.get(parentPath).add(videoFileInfo);
            return true;
        }
        List<VideoFileInfo> folderItems = new ArrayList();
        folderItems.add(videoFileInfo);
        foldersByPath.put(parentPath, folderItems);
        return false;
    }

    public static MediaLibrary getInstance() {
        if (instance == null) {
            synchronized (MediaLibrary.class) {
                // The second check inside the lock keeps two threads that both passed the first
                // check from building two instances.
                if (instance == null) {
                    instance = new MediaLibrary();
                }
            }
        }
        return instance;
    }

    public final String getVideoThumbnailPath(Context context, int videoId) {
        String path = "";
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, "video_id=?", new String[]{"" + videoId}, null);
            try {
                // If several rows match, each one overwrites path, so the last row wins. With no
                // rows or a null cursor, path keeps its initial value.
                while (cursor != null && cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (Exception e2) {
            // A failing query ends here, and the method still returns path as initialized.
            e2.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Reports the loaded flag, which this class never sets itself.
     */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
