package app.log;

import java.security.InvalidParameterException;

/**
 * The log filter is used to filter some log depending on log instance.
 * <p>
 * The log filters are saved in a static list of the class
 * <tt>{@link Logger}</tt>.
 */
public abstract class LogFilter {

    /**
     * The level filter filters the log by the following rule: the log level is equal to or larger than the configured level will be processed, 
     * others are filter.
     */
    public static class LevelFilter extends LogFilter {

        /**
         * The level.
         */
        public Logger.Level level = null;

        /**
         * Creates a new instance.
         */
        public LevelFilter(final Logger.Level level) {
            // Rejected here so Logger can read level.priority without checking for null.
            if (level == null) {
                throw new InvalidParameterException("level is null or not valid.");
            }
            this.level = level;
        }

    }
}
