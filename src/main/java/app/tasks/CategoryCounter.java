/*
 * Counts a list of FileInfo by type (APK, image, audio, video, everything else) on a worker
 * thread. For each category that appears at least once, it reports one statistics event through
 * DeleteFilesTask.logCount. DeleteFilesTask starts it with the snapshot of files it is deleting.
 */
package app.tasks;

import app.filetransfer.type.FileType;
import app.share.model.FileInfo;

import java.util.List;

public class CategoryCounter implements Runnable {

    public final DeleteFilesTask owner;
    public final List items;

    public CategoryCounter(DeleteFilesTask listener, List list) {
        owner = listener;
        items = list;
    }

    @Override
    public void run() {
        int lenApk = 0, lenPhoto = 0, lenMusic = 0, lenVideo = 0, lenFile = 0;
        for (FileInfo item : ((List<FileInfo>) items)) {
            if (item.fileType == FileType.APK) {
                lenApk++;
            } else if (item.fileType == FileType.IMAGE) {
                lenPhoto++;
            } else if (item.fileType == FileType.AUDIO) {
                lenMusic++;
            } else if (item.fileType == FileType.VIDEO) {
                lenVideo++;
            } else {
                lenFile++;
            }

            // Once every category has at least one item, further counting cannot change which
            // events are logged, because logCount only checks count > 0.
            if (lenApk > 0
                    && lenPhoto > 0
                    && lenMusic > 0
                    && lenVideo > 0
                    && lenFile > 0) {
                break;
            }
        }
        DeleteFilesTask.logCount(owner, lenApk, "delete_app");
        DeleteFilesTask.logCount(owner, lenPhoto, "delete_photo");
        DeleteFilesTask.logCount(owner, lenMusic, "delete_music");
        DeleteFilesTask.logCount(owner, lenVideo, "delete_video");
        DeleteFilesTask.logCount(owner, lenFile, "delete_files");
    }
}
