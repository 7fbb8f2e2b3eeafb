package app.util2;

/**
 *
 * 全局开关
 *
 */

public class Flags {

    /**
     * Which process this is, set by TransferApplication at start; false until set, and nothing
     * here persists them.
     */
    public static boolean isMainProcess;
    public static boolean isServiceProcess;
}
