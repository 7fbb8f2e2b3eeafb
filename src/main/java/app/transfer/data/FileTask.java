/*
 * Adds a File to BaseTask; the protected constructor passes a null path and channel 0.
 */
package app.transfer.data;

import java.io.File;

public class FileTask extends BaseTask {

    public File file;

    protected FileTask() {
        super(null, 0);
    }
}
