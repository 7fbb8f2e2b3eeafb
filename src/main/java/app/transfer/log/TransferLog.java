package app.transfer.log;

import android.util.Log;

/**
 * Filters log output by the static logLevel, and every method writes through Log.e.
 */
public class TransferLog {
    /**
     * At the default 19, every method logs. Errors need at least 16, logVerbose 17, logInfo 18,
     * and logDebug and logVerboseWithTag 19. At 17, logInfo and logDebug stay silent.
     */
    public static int logLevel = 19;

    public static void logError(String message) {
        if (logLevel >= 16) {
            Log.e("TransferLog", message);
        }
    }

    public static void logErrorWithTag(String tag, String message) {
        if (logLevel >= 16) {
            Log.e(tag, message);
        }
    }

    public static void logVerbose(String message) {
        if (logLevel >= 17) {
            Log.e("TransferLog", message);
        }
    }

    public static void logVerboseWithTag(String tag, String message) {
        if (logLevel >= 19) {
            Log.e(tag, message);
        }
    }

    public static void logInfo(String message) {
        if (logLevel >= 18) {
            Log.e("TransferLog", message);
        }
    }

    public static void logDebug(String message) {
        if (logLevel >= 19) {
            Log.e("TransferLog", message);
        }
    }
}
