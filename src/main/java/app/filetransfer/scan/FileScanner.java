/*
 * Lists one readable directory into FileInfo entries, then turns each entry into a FileEntry
 * appended to the callback's list, raising the owning task's folder or file counter as it goes.
 * Children with length 0 are skipped, and hidden children are skipped when the show_hide_files
 * preference is false. The callback must be a ListCollector, because it is cast without a check.
 * Two recursive helpers walk a tree: one counts its non-directory files and the other sums their
 * byte lengths.
 */
package app.filetransfer.scan;

import android.content.Context;

import app.filetransfer.util.FileEntry;
import app.prefs.PrefsUtil;
import app.tasks.ListCollector;
import app.tasks.PathScanTask;
import app.text.StringBuilders;
import app.util2.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class FileScanner {
    static {
        Pattern.compile("/");
    }

    /**
     * Does nothing at all, adding no entries and changing no counters, when dirPath is unreadable
     * or is not a directory.
     */
    public static void listDirectory(String dirPath, ScanCallback callback) {
        ArrayList<FileInfo> executeListFiles;
        if (new File(dirPath).canRead() && new File(dirPath).isDirectory()) {
            File file = new File(dirPath);
            ArrayList<FileInfo> fileList = new ArrayList<>();
            // Defaults to true, so hidden children are kept unless the preference is explicitly
            // false.
            boolean showHidden = PrefsUtil.getBoolean("show_hide_files", true);
            if (!file.exists() || !file.isDirectory()) {
                executeListFiles = fileList;
            } else {
                File[] listFiles = file.listFiles();
                for (File child : listFiles) {
                    String path = child.getPath();
                    // Appends whichever of r, w, x the process has, always in that order. For
                    // example, a readable, executable, non-writable file gives "rx".
                    String permission = "";
                    if (child.canRead()) {
                        permission = permission + "r";
                    }
                    if (child.canWrite()) {
                        permission = StringBuilders.concat(permission, "w").toString();
                    }
                    if (child.canExecute()) {
                        permission = StringBuilders.concat(permission, "x").toString();
                    }
                    long lastModified = child.lastModified();
                    // Directories get size 0 here; files carry their byte length.
                    long length = child.isDirectory() ? 0L : child.length();
                    FileInfo fileInfo = new FileInfo(path, permission, lastModified, length, child.isDirectory());
                    fileInfo.name = child.getName();
                    // A child is kept only if its length() is above 0 and it is visible or
                    // showHidden is true. An empty file is therefore never listed, even when it is
                    // visible.
                    if ((!child.isHidden() || showHidden) && child.length() > 0) {
                        fileList.add(fileInfo);
                    }
                }
                executeListFiles = fileList;
            }
            // Any other ScanCallback implementation fails here with ClassCastException.
            ListCollector collector = (ListCollector) callback;
            Iterator<FileInfo> it = executeListFiles.iterator();
            // Carries the current entry's byte count into its FileEntry. It is reset to 0 after
            // each entry, so directories are always passed 0.
            long size = 0L;
            while (it.hasNext()) {
                PathScanTask task = collector.owner;
                FileInfo next = it.next();
                String sizeText = "";
                if (next.directory) {
                    task.manager.folderCount++;
                } else {
                    size = next.size;
                    // A size of -1 is treated as unknown and passed on as 0 with empty size text.
                    // If formatting throws, sizeText stays empty but the size is kept.
                    if (size != -1L) {
                        try {
                            sizeText = SizeFormatter.formatSizeLocalized(size);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        size = 0L;
                    }
                    task.manager.fileCount++;
                }
                Context context = task.context;
                // The modification time is passed as its decimal millisecond text.
                FileEntry fileEntry = new FileEntry(context, next.name, next.path, next.permission, next.extra, sizeText, size, false, "" + next.date, next.directory, task.recursive);
                collector.list.add(fileEntry);
                size = 0L;
            }
        }
    }

    /**
     * Counts non-directory files below file. A subdirectory adds the count of its contents, not 1
     * for itself. If the listing itself fails, for example when listFiles yields null, the method
     * returns 0.
     */
    public static int countFiles(File file) {
        try {
            File[] listFiles = file.listFiles();
            int i = 0;
            int count = 0;
            while (i < listFiles.length) {
                try {
                    if (listFiles[i].isDirectory()) {
                        count += countFiles(listFiles[i]);
                    } else {
                        count++;
                    }
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                    return count;
                }
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sums the byte lengths of all files below file by recursion, and a directory adds only its
     * contents. Failures are caught at each level, so an unreadable subdirectory contributes 0
     * while its siblings are still added.
     */
    public static long directorySize(File file) {
        long total = 0;
        try {
            File[] listFiles = file.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                total += listFiles[i].isDirectory() ? directorySize(listFiles[i]) : listFiles[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }
}
