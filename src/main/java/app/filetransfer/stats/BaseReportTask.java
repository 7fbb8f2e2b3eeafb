/*
 * Base for a report whose send returns true when delivery succeeded.
 */
package app.filetransfer.stats;

public abstract class BaseReportTask {
    public abstract boolean send();
}
