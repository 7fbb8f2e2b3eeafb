/*
 * Expands a grouped FileInfo into one FileInfo per file by walking its directory tree, and builds
 * AppFileInfo children for paths tied to an app. scanDirectory recurses through subdirectories,
 * tests each file with matchesType and appends accepted ones to the caller's list through
 * addFileEntry. Each child copies the parent's fileType and links back through groupFileId.
 */
package app.transfer.model;

import app.filetransfer.type.FileType;
import app.share.model.AppFileInfo;
import app.share.model.FileInfo;
import app.util2.FileStorage;

import androidx.collection.LongSparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanner {


    public LongSparseArray<List<? extends FileInfo>> entriesByType = new LongSparseArray<>();

    public LongSparseArray<List<? extends FileInfo>> requestByType = new LongSparseArray<>();

    public String manifest = "";
    public long totalSize = 0;
    public int fileCount = 0;
    public List<FileType> fileTypes = new ArrayList<>();
    public long groupSize = 0;

    public final AppFileInfo buildTask(FileInfo parentTask, String path) {
        File file = new File(path);
        AppFileInfo task = new AppFileInfo();
        // The id is the current time in milliseconds when the child is built.
        task.fileId = System.currentTimeMillis();
        // parentTask must be an AppFileInfo, or this cast throws ClassCastException.
        task.packageName = ((AppFileInfo) parentTask).packageName;
        task.title = parentTask.getDisplayName();
        task.fileType = parentTask.fileType;
        task.path = path;
        // File.length() gives 0 for a path that does not exist, so the size is then 0.
        task.size = file.length();
        task.appBound = true;
        task.isGroupMember = true;
        task.isDirectory = false;
        task.groupFileId = parentTask.fileId;
        return task;
    }

    public final void addFileEntry(FileInfo parentTask, List<FileInfo> list, File file) {
        // Empty files, and paths whose length() reads 0, are skipped and never added to the list.
        if (file.length() == 0) {
            return;
        }
        FileInfo entry = new FileInfo();
        entry.fileId = System.currentTimeMillis();
        entry.fileType = parentTask.fileType;
        entry.path = file.getAbsolutePath();
        entry.size = file.length();
        entry.isGroupMember = true;
        entry.isDirectory = false;
        entry.size = file.length();
        entry.groupFileId = parentTask.fileId;
        entry.suffixIndex = parentTask.suffixIndex;
        // extra keeps the parent's path, so each entry records the group it was scanned from in
        // addition to groupFileId.
        entry.extra = parentTask.path;
        list.add(entry);
    }

    public final void scanDirectory(FileInfo parentTask, List<FileInfo> list, File file) {
        File[] children = file.listFiles();
        // listFiles() returns null for unreadable directories
        if (children == null) {
            return;
        }
        // Recursion goes as deep as the directory tree. Entries that are neither files nor
        // directories are ignored.
        for (File f : children) {
            if (f.isFile()) {
                if (matchesType(parentTask, f.getAbsolutePath())) {
                    addFileEntry(parentTask, list, f);
                }
            } else if (f.isDirectory()) {
                scanDirectory(parentTask, list, f);
            }
        }
    }

    /**
     * suffixIndex 1 keeps only images and 2 keeps only videos, and any other value accepts every
     * path. For example, suffixIndex 1 with a video path returns false.
     */
    public final boolean matchesType(FileInfo task, String path) {
        if (task.suffixIndex == 1 && FileStorage.categoryOf(path) != FileType.IMAGE) {
            return false;
        }
        if (task.suffixIndex == 2 && FileStorage.categoryOf(path) != FileType.VIDEO) {
            return false;
        }
        return true;
    }


}
