package app.log;

import android.os.Environment;

import java.io.File;

/**
 * The basic log configuration.
 */
public abstract class LogConfig {

    /**
     * The cache path.
     */
    public String cachePath = null;

    /**
     * The file root directory.
     */
    public String rootDir = Environment.getExternalStorageDirectory().getPath();

    /**
     * The log directory.
     */
    public String logDir = rootDir + "/transfer/log";

    /**
     * The current file.
     */
    public File currentFile = null;

    /**
     * The file name prefix.
     */
    public String fileNamePrefix = "transfer";

    /**
     * The file extension.
     */
    public String fileExtension = ".log";

    /**
     * Checks if a new file is needed to create.
     */
    public abstract Boolean needsNewFile();

    /**
     * The rotation configuration.
     */
    public static class RotatingLogConfig extends LogConfig {

        /**
         * The maximum file size.
         */
        public int maxFileSize = 2 * 1024 * 1024;

        /**
         * The maximum file count.
         */
        public int maxFileCount = 5;

        /**
         * Checks if a new file is needed to create.
         */
        @Override
        public Boolean needsNewFile() {
            // With no current file, a new one is always needed.
            if (currentFile == null) {
                return true;
            }
            // Rotates when the file has been deleted or has reached maxFileSize, which is 2 * 1024
            // * 1024 = 2,097,152 bytes by default.
            return !currentFile.exists() || currentFile.length() >= maxFileSize;
        }

    }
}
