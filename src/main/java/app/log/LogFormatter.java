package app.log;

import java.text.SimpleDateFormat;

/**
 * A formatter is used to format the messages which are logged.
 * <p>
 * Usually the {@link LogFormatter} instance is used as singleton instance.
 */
public abstract class LogFormatter {

    /**
     * This formatter prepends logging messages with a timestamp.
     */
    public static class TimestampFormatter extends LogFormatter {

        /**
         * The simple date format to format the date.
         */
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    }

}
