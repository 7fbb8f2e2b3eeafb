package app.log;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;
import app.util3.PreferencesProvider;
import app.util3.ProcessInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 名称：Logger.java
 * <p>
 * 描述：
 * 打印日志
 * 1.日志输出控制台可配置 {@link #consoleEnabled}
 * 2.日志输出本地文件可配置 {@link #fileEnabled}
 * <p>
 * 日志打印目标文件配置信息{@link #fileConfig}
 * 文件定义日志输出格式{@link #formatter}
 * 日志输出前信息过滤{@link #filters}添加
 */

public final class Logger {

    /**
     * The default tag.
     */
    public static String tag = "";

    /**
     * The flag to indicate if is possible to log the log.
     */
    public static boolean enabled = true;

    /**
     * the flag to define if logging the message to console(logcat).
     */
    public static boolean consoleEnabled = true;

    /**
     * The flag to indicate if enable to log the log to file.
     */
    public static boolean fileEnabled = false;

    /**
     * The log configuration.
     */
    public static LogConfig fileConfig = null;

    /**
     * The log formatter.
     */
    public static LogFormatter formatter = null;

    /**
     * The log filters.
     */
    public static List<LogFilter> filters = null;

    /**
     * The caller file name.
     */
    public static String callerFile = null;

    /**
     * The caller method name.
     */
    public static String callerMethod = null;

    /**
     * The caller line.
     */
    public static int callerLine;

    /**
     * Log level that specifies the priority of the log operation.
     * <p>
     * The following levels are defined:
     * <p>
     * <ul>
     * <li>{@link #VERBOSE} - the most detailed and verbose log level. This
     * should be used for fine-grained analysis of problems.</li>
     * <li>{@link #DEBUG} - the second most verbose log level. This is used
     * during development and diagnosis of problems.</li>
     * <li>{@link #INFO} - the third most verbose log level. This is the most
     * frequently used level that helps understand the application flow behavior.
     * </li>
     * <li>{@link #WARN} - the fourth most verbose log level. This is used for
     * reporting that are not critical, but may help developers find out if the
     * behaviors are exactly intended.</li>
     * <li>{@link #ERROR} - the second least verbose log level for catastrophic
     * failures and critical issues that prevents the application from working
     * correctly.</li>
     * <li>{@link #ASSERT} - used for issues of the operating system that should
     * never happen.</li>
     * </ul>
     */
    public enum Level {
        /**
         * Priorities equal the android.util.Log constants, VERBOSE=2 through ASSERT=7. The label
         * starts each line written to file.
         */
        VERBOSE(2, "V"), DEBUG(3, "D"), INFO(4, "I"), WARN(5, "W"), ERROR(6, "E"), ASSERT(7, "A");

        /**
         * The log priority.
         */
        public final int priority;

        /**
         * The short label of the level.
         */
        public final String label;

        /**
         * Creates a Level with the given priority and label. <br />
         */
        Level(final int priority, final String label) {
            this.priority = priority;
            this.label = label;
        }
    }

    /**
     * Logs the debug message with the given (Level.DEBUG).
     * 
     * @param message The message.
     */
    public static void debug(final String message) {
        log(Level.DEBUG, null, message, null);
    }

    /**
     * Logs the debug message with the given (Level.DEBUG).
     *
     * @param tag  The tag.
     * @param msg  The message.
     */
    public static void debug(final String tag, final Object... msg) {
        // Arguments are joined with " , ". For example, debug("T", "a", 1) logs "a , 1", while
        // error() below joins with a bare comma.
        log(Level.DEBUG, tag, TextUtils.join(" , ", msg), null);
    }

    /**
     * Logs the info message with the given (Level.INFO).
     * 
     * @param message The message.
     */
    public static void info(final String message) {
        log(Level.INFO, null, message, null);
    }

    /**
     * Logs the error message with the given (Level.ERROR).
     * 
     * @param tag The tag.
     * @param msg The message.
     */
    public static void error(final String tag, final Object... msg) {
        log(Level.ERROR, tag, TextUtils.join(",", msg), null);
    }

    /**
     * Logs the warning message with given (Level.WARN).
     * 
     * @param tag the tag.
     * @param msg the message.
     */
    public static void warn(final String tag, final String msg) {
        log(Level.WARN, tag, msg, null);
    }

    /**
     * Logs the debug message with the given throwable (Level.DEBUG).
     * 
     * @param msg the debug message.
     * @param t the throwable.
     */
    public static void debug(final String msg, Throwable t) {
        log(Level.DEBUG, null, msg, t);
    }

    /**
     * Logs the info message with the given (Level.INFO).
     * 
     * @param tag the tag.
     * @param msg the message.
     */
    public static void info(final String tag, final String msg) {
        log(Level.INFO, tag, msg, null);
    }

    /**
     * Logs the message with the given level, tag and throwable to the console and to the log file.
     */
    public static synchronized void log(final Level level, final String tag, final String msg, final Throwable t) {
        // Disabling stops both console and file output before any other work.
        if (!enabled) {
            return;
        }

        // Caller details are read at a fixed depth of this stack, so adding or removing a wrapper
        // method shifts which frame is reported.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // With fewer than six frames, the shared caller fields keep whatever the previous call
        // left in them.
        if (stack.length >= 6) {
            callerFile = stack[5].getFileName();
            callerMethod = stack[5].getMethodName();
            callerLine = stack[5].getLineNumber();
        }

        String ltag = tag;
        // Tag fallback order: the given tag, then the caller's file name, then Logger.tag, then
        // null.
        if (TextUtils.isEmpty(ltag)) {
            if (!TextUtils.isEmpty(callerFile)) {
                ltag = callerFile;
            }
            else if (!TextUtils.isEmpty(Logger.tag)) {
                ltag = Logger.tag;
            }
            else {
                ltag = null;
            }
        }

        /* Format the log message */
        StringBuffer sb = new StringBuffer();
        // Every message is prefixed with the caller, e.g. "[onCreate:42]started". Before any
        // caller has been found, this reads "[null:0]".
        sb.append("[" + callerMethod + ":" + callerLine + "]");
        sb.append(msg);
        String message = sb.toString();
        if (consoleEnabled) {
            switch (level) {
            	case VERBOSE:
	                if (t == null) {
	                    android.util.Log.v(ltag, message);
	                }
	                else {
	                    android.util.Log.v(ltag, message, t);
	                }
	                break;

	            case DEBUG:
	                if (t == null) {
	                    android.util.Log.d(ltag, message);
	                }
	                else {
	                    android.util.Log.d(ltag, message, t);
	                }
	                break;

	            case INFO:
	                if (t == null) {
	                    android.util.Log.i(ltag, message);
	                }
	                else {
	                    android.util.Log.i(ltag, message, t);
	                }
	                break;

	            case WARN:
	                if (t == null) {
	                    android.util.Log.w(ltag, message);
	                }
	                else if (TextUtils.isEmpty(message)) {
	                    android.util.Log.w(ltag, t);
	                }
	                else {
	                    android.util.Log.w(ltag, message, t);
	                }
	                break;

	            case ERROR:
	                if (t == null) {
	                    android.util.Log.e(ltag, message);
	                }
	                else {
	                    android.util.Log.e(ltag, message, t);
	                }
	                break;

            case ASSERT:
                if (t == null) {
                    android.util.Log.wtf(ltag, message);
                }
                else if (TextUtils.isEmpty(message)) {
                    android.util.Log.wtf(ltag, t);
                }
                else {
                    android.util.Log.wtf(ltag, message, t);
                }
                break;
            }
        }

        // Filters, rotation and file writes apply only here; console output above is never
        // filtered.
        if (fileEnabled && AppUtils.hasStoragePermissions()) {

            // Defaults are created on the first file write. Later code casts them to
            // RotatingLogConfig and TimestampFormatter, so any replacement must be of those types.
            if (fileConfig == null) {
                fileConfig = new LogConfig.RotatingLogConfig();
            }

            if (formatter == null) {
                formatter = new LogFormatter.TimestampFormatter();
            }

            /* Check if the logging message matches the filter */
            Integer matched = null;
            if (filters != null) {
                for (LogFilter lf : filters) {
                    LogFilter.LevelFilter levelFilter = (LogFilter.LevelFilter) lf;
                    // A message is dropped when its priority is below any filter's level. Every
                    // filter must be a LevelFilter, or the cast throws.
                    if (level.priority < levelFilter.level.priority) {
                        matched = 1;
                        break;
                    }
                }
            }

            /* Do nothing if the message is filtered out */
            if (matched != null) {
                return;
            }

            /* Create the log file */
            String path = null;
            // cachePath is refreshed only when rotation is due; otherwise the last path is reused.
            if (fileConfig.needsNewFile()) {
                LogConfig.RotatingLogConfig rlc = (LogConfig.RotatingLogConfig) fileConfig;

                // An empty logDir leaves cachePath null.
                if (TextUtils.isEmpty(rlc.logDir)) {
                    path = null;
                }
                else {
                    boolean createNewFile = false;
                    File log_directory = new File(rlc.logDir);
                    if (!log_directory.exists()) {
                        log_directory.mkdirs();
                    }
                    // The last file name is kept in preferences, so a restarted process keeps
                    // appending to the same file.
                    SharedPreferences sharedPreferences = PreferencesProvider.getPreferences(null);
                    String fileName = sharedPreferences.getString("shared_key_last_log_filename", "");
                    if (!TextUtils.isEmpty(fileName)) {
                        rlc.currentFile = new File(log_directory, fileName);
                        // createNewFile is true when the remembered file still exists and is under
                        // maxFileSize. Then it is reused, and no new name or pruning follows.
                        createNewFile = !rlc.needsNewFile();
                    }

                    if (!createNewFile) {
                        String dateStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                        String processName = ProcessInfo.getProcessName();
                        if (!TextUtils.isEmpty(processName)) {
                            // Keeps the part after the last ':' or else after the last '.'. For
                            // example, "com.example.app:remote" gives "remote" and
                            // "com.example.app" gives "app". A name with neither is dropped.
                            int index = processName.lastIndexOf(":");
                            if (index == -1) {
                                index = processName.lastIndexOf(".");
                            }
                            if (index != -1) {
                                processName = processName.substring(index + 1);
                            }
                            else {
                                processName = null;
                            }
                        }
                        StringBuffer nameBuffer = new StringBuffer();
                        nameBuffer.append(rlc.fileNamePrefix).append("-");
                        if (!TextUtils.isEmpty(processName)) {
                            nameBuffer.append(processName).append("-");
                        }
                        // The name is prefix-process-date plus extension, e.g. "transfer-remote-"
                        // followed by 19 date characters and ".log". The date and extension form
                        // the 23-character tail that LogFileComparator sorts on.
                        nameBuffer.append(dateStr);
                        nameBuffer.append(rlc.fileExtension);
                        rlc.currentFile = new File(log_directory, nameBuffer.toString());
                        if (!rlc.currentFile.exists()) {
                            try {
                                // A failed create is only printed; the write is still queued.
                                rlc.currentFile.createNewFile();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        String targetFileName = nameBuffer.toString();
                        SharedPreferences.Editor e = sharedPreferences.edit();
                        e.putString("shared_key_last_log_filename", targetFileName);
                        e.apply();
                        String[] files = log_directory.list();
                        List<String> fileNames = new ArrayList<String>();
                        if (files != null && files.length != 0) {
                            fileNames = Arrays.asList(files);
                        }
                        // Every file in the directory counts, including the one just created.
                        // After sorting oldest first, indices 0 to size-1-maxFileCount are
                        // deleted. For example, 7 files with a maximum of 5 delete indices 1 and
                        // 0, keeping the newest 5.
                        if (fileNames.size() > rlc.maxFileCount) {
                            Collections.sort(fileNames, new LogFileComparator(rlc));

                            for (int i = fileNames.size() - 1 - rlc.maxFileCount; i >= 0; i--) {
                                File toDelFile = new File(log_directory, fileNames.get(i));
                                toDelFile.delete();
                            }
                        }
                    }
                    path = rlc.currentFile.getAbsolutePath();
                }

                fileConfig.cachePath = path;
            }
            
            String filePath = fileConfig.cachePath;

            /* Format the message */
            LogFormatter.TimestampFormatter timestampFormatter = (LogFormatter.TimestampFormatter) formatter;
            String formattedMessage = "";
            // With no resolved tag or an empty message, an empty string is still queued and
            // written as a blank line.
            if (level != null && !TextUtils.isEmpty(ltag) && !TextUtils.isEmpty(message)) {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(level.label);
                logBuffer.append("\t");
                // The timestamp uses yyyy-MM-dd HH:mm:ss.SSSZ. Columns are tab-separated: label,
                // time, pid, tid, tag, message.
                logBuffer.append(timestampFormatter.dateFormat.format(System.currentTimeMillis()));
                logBuffer.append("\t");
                logBuffer.append(android.os.Process.myPid());
                logBuffer.append("\t");
                logBuffer.append(android.os.Process.myTid());
                logBuffer.append("\t");
                logBuffer.append(ltag);
                logBuffer.append("\t");
                logBuffer.append(message);
                if (t != null) {
                    // A throwable's stack trace follows on new lines.
                    logBuffer.append(System.getProperty("line.separator"));
                    logBuffer.append(Log.getStackTraceString(t));
                }
                formattedMessage = logBuffer.toString();
            }

            // One background thread writes all messages in the order they were queued.
            if (AppUtils.sIoExecutor == null){
                AppUtils.sIoExecutor = Executors.newSingleThreadExecutor();
            }
            if (AppUtils.sIoExecutor != null){
                AppUtils.sIoExecutor.execute(new LogWriter(filePath, formattedMessage));
            }
        }
    }
}
