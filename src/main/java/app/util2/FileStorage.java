/*
 * Maps file names to FileType categories and lays out the app's folder tree on external storage.
 * That tree is a fixed two-level share root with per-category subfolders and hidden .caches and
 * .thumbnails folders. Every getter builds on getRootDir and calls mkdirs for any folder that does
 * not exist. buildTargetPath turns a FileInfo into a source and target pair whose target lies
 * under the share root's category folder, chosen from the file's type and whether it belongs to a
 * group. calculatePercent turns byte counts into a whole-number percent.
 */
package app.util2;

import android.text.TextUtils;

import app.cache.task.FileTypes;
import app.filetransfer.type.FileType;
import app.share.model.FileInfo;
import app.text.StringBuilders;
import app.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 文件存储
 *
 */

public class FileStorage {

    static {
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
    }

    /**
     * 根据文件名后缀获取文件类型
     *
     * @param file 文件
     */
    public static FileType categoryOf(String file) {

        // 通讯录文件后缀无法识别
        if (file != null && file.endsWith("contactexport")) {
            return FileType.CONTACT;
        }

        String extension;
        if (TextUtils.isEmpty(file)) {
            extension = null;
        } else {
            // The extension is the lowercased text after the last dot, so "Photo.JPG" gives "jpg"
            // and "a.tar.gz" gives "gz". A name with no dot passes "", and a null or empty name
            // passes null to FileTypes.getCategory.
            int dotIndex = file.lastIndexOf('.');
            extension = dotIndex >= 0 ? file.substring(dotIndex + 1).toLowerCase() : "";
        }

        return FileTypes.getCategory(extension);
    }

    public static File getRootDir() {
        // Every directory getter below goes through this method, so each call also recreates both
        // root levels if they were removed.
        File RootPath = AppUtils.getExternalStorageDir();
        File StoragePathTemp = new File(RootPath, "Sender");

        if (!StoragePathTemp.exists()) {
            StoragePathTemp.mkdirs();
        }

        File shareDir = new File(StoragePathTemp, "FileShare");

        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }

        return shareDir;
    }

    /**
     * Each category getter returns a child of the share root and creates it on demand. The names
     * apps, pictures, videos, audios, files and others are the same ones buildTargetPath writes
     * into target paths.
     */
    public static File getCacheDir() {
        File cacheDir = new File(getRootDir(), ".caches");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    public static File getAppsDir() {
        File appsDir = new File(getRootDir(), "apps");

        if (!appsDir.exists()) {
            appsDir.mkdirs();
        }

        return appsDir;
    }

    public static File getPicturesDir() {
        File picturesDir = new File(getRootDir(), "pictures");

        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }

        return picturesDir;
    }

    public static File getVideosDir() {
        File videosDir = new File(getRootDir(), "videos");

        if (!videosDir.exists()) {
            videosDir.mkdirs();
        }

        return videosDir;
    }

    public static File getFilesDir() {
        File filesDir = new File(getRootDir(), "files");

        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        return filesDir;
    }

    public static File getAudiosDir() {
        File audiosDir = new File(getRootDir(), "audios");

        if (!audiosDir.exists()) {
            audiosDir.mkdirs();
        }

        return audiosDir;
    }

    public static File getOthersDir() {
        File othersDir = new File(getRootDir(), "others");

        if (!othersDir.exists()) {
            othersDir.mkdirs();
        }

        return othersDir;
    }

    public static File getThumbnailsDir() {
        File thumbnailsDir = new File(getRootDir(), ".thumbnails");

        if (!thumbnailsDir.exists()) {
            thumbnailsDir.mkdirs();
        }

        return thumbnailsDir;
    }

    public static File getContactsDir() {
        File thumbnailsDir = new File(getRootDir(), "contacts");

        if (!thumbnailsDir.exists()) {
            thumbnailsDir.mkdirs();
        }

        return thumbnailsDir;
    }

    /**
     * Pairs the path a file is read from with the share-root-relative path it should be written
     * to.
     */
    public static class FileTarget {
        //源文件路径
        public String sourcePath;
        //目标文件路径
        public String targetPath;
    }


    /**
     * 生成文件的目标存储路径
     */
    public static FileTarget buildTargetPath(FileInfo task) {

        // Stays null when task.path is null or empty, and callers receive that null.
        FileTarget target = null;

        String sourcePath = task.path;
        String relativePath = task.path;

        if (!TextUtils.isEmpty(sourcePath)) {

            target = new FileTarget();
            target.sourcePath = sourcePath;

            StringBuilder targetPathBuilder = StringBuilders.of("Sender").append(File.separator)
                    .append("FileShare").append(File.separator);
            File file = new File(relativePath);

            FileType category = task.fileType;

            String targetBasePath = null;
            String fileName = file.getName();

            // APK maps to apps, IMAGE to pictures, VIDEO to videos, AUDIO to audios, and DOCUMENT
            // or UNKNOWN to files. Any other type, CONTACT included, maps to others rather than
            // contacts.
            targetPathBuilder = category == FileType.APK ? StringBuilders.of(targetPathBuilder.toString())
                    .append("apps") : category == FileType.IMAGE
                    ? StringBuilders.of(targetPathBuilder.toString()).append("pictures")
                    : category == FileType.VIDEO ? StringBuilders.of(targetPathBuilder.toString()).append("videos")
                    : category == FileType.AUDIO ? StringBuilders.of(targetPathBuilder.toString()).append("audios")
                    : category == FileType.DOCUMENT || category == FileType.UNKNOWN
                    ? StringBuilders.of(targetPathBuilder.toString()).append("files")
                    : StringBuilders.of(targetPathBuilder.toString()).append("others");

            // An APK target uses the task's display name instead of the name on disk.
            fileName = category == FileType.APK ? task.getDisplayName() : fileName;

            if (category == FileType.APK || !task.isGroupMember) {
                // 单个文件或APK文件,直接放指定目录
                targetBasePath = StringBuilders.appendPath(targetPathBuilder, File.separator, fileName);

            } else {
                // 单个文件夹或多选文件中的文件夹或单个文件夹里的文件的子目录
                if (category == FileType.DOCUMENT && task.fileCount == 0) {
                    // 文档文件夹特殊处理
                    String basePath = targetPathBuilder.append(File.separator).toString();
                    // Pattern.quote makes task.extra match literally, and Matcher.quoteReplacement
                    // stops "$" or "\" in the replacement from being read as group references.
                    // Only the first occurrence of extra in the absolute path is replaced by the
                    // files folder plus extra's last name, so the subpath below extra is kept.
                    targetBasePath = file.getAbsolutePath().replaceFirst(Pattern.quote(task.extra),
                            Matcher.quoteReplacement(StringBuilders.concat(basePath, new File(task.extra).getName()).append(File.separator).toString()));
                } else {
                    // Other group members go under the category folder, then the name of their
                    // immediate parent folder only, then the file name. A path with no parent
                    // throws a NullPointerException here.
                    String parent = new File(relativePath).getParentFile().getName();
                    String parentPath = StringBuilders.appendPath(StringBuilders.of(targetPathBuilder.toString()), File.separator, parent);
                    targetBasePath = StringBuilders.appendPath(StringBuilders.of(parentPath), File.separator, fileName);
                }
            }

            target.targetPath = targetBasePath;
        }

        return target;
    }

    /**
     * 根据完成进度获取百分比
     *
     * @param finishLength 已完成进度
     * @param totalLength  总进度
     * @return 百分比
     */
    public static int calculatePercent(long finishLength, long totalLength) {
        // Truncates toward zero, so 512 of 2048 gives 25 and 2047 of 2048 gives 99. A total of 0
        // gives 0 for a finish of 0 (NaN casts to 0) and Integer.MAX_VALUE for a positive finish.
        return (int) (((double) finishLength / (double) totalLength) * 100);
    }

}
