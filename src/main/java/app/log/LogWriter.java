/*
 * Wraps one message and a target path as a Runnable, so the Logger can hand file writes to the
 * single-thread executor in AppUtils instead of writing on the calling thread. Each run opens the
 * file, appends the message as one line, flushes and closes it.
 */
package app.log;

import app.util.AppUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Appends a message to a log file.
 */
public final class LogWriter implements Runnable {

    /**
     * The message.
     */
    public final String message;

    /**
     * The file path.
     */
    public final String filePath;

    /**
     * Creates a new instance.
     */
    public LogWriter(final String filePath, final String message) {
        this.filePath = filePath;
        this.message = message;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        PrintWriter writer = null;
        try {
            // The true flag opens the file in append mode, so earlier lines stay in place.
            writer = new PrintWriter(new BufferedWriter(
                    new FileWriter(AppUtils.createLogFile(filePath), true)));
            writer.println(message);
            writer.flush();

        } catch (Exception e) {
            // Any failure is only printed here, so the log call that queued this task never sees
            // it.
            e.printStackTrace();

        } finally {
            // The writer is still null here if opening the file threw.
            AppUtils.closeQuietly(writer);
        }
    }
}
