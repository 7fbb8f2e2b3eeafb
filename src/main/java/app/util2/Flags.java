package app.util2;

/**
 *
 * 全局开关
 *
 */

public class Flags {

    /**
     * Process-wide switches, false until set; nothing here persists them.
     */
    public static boolean debugEnabled;
    public static boolean traceEnabled;
}
