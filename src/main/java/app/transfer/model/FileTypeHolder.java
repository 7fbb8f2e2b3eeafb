/*
 * Keeps only the FileType given to its constructor and does not store the other three arguments.
 */
package app.transfer.model;

import app.filetransfer.type.FileType;

public class FileTypeHolder {

    public final FileType fileType;

    public FileTypeHolder(String origin, String type, int resId, FileType fileType) {
        this.fileType = fileType;
    }
}
