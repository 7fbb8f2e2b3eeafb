package app.log;

import java.util.Comparator;

/**
 * Sorts log file names by their last 23 characters (the date and the extension).
 */
public class LogFileComparator implements Comparator {

    /**
     * Creates a new instance; the configuration is not used.
     */
    public LogFileComparator(LogConfig.RotatingLogConfig config) {
    }

    /**
     * Compare the two specified object.
     */
    public int compare(Object oLeftFn, Object oRightFn) {
        String lfs = (String) oLeftFn;
        String rfs = (String) oRightFn;
        // A name under 23 characters sorts after every full-length name; two such names compare
        // whole.
        if (lfs.length() < 23 || rfs.length() < 23) {
            if (lfs.length() < 23 && rfs.length() < 23) {
                return lfs.compareTo(rfs);
            }
            return lfs.length() < 23 ? 1 : -1;
        }
        // The 23-character tail is a yyyy-MM-dd-HH-mm-ss stamp (19) plus ".log" (4), so names sort
        // oldest first.
        lfs = lfs.substring(lfs.length() - 23);
        rfs = rfs.substring(rfs.length() - 23);
        return lfs.compareTo(rfs);
    }

}
