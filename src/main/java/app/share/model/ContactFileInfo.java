/*
 * Represents a contact for sharing, with the phone number kept in path and the account in
 * sourceName.
 */
package app.share.model;

import app.filetransfer.type.FileType;

public class ContactFileInfo extends FileInfo {
    public char initial;

    public ContactFileInfo() {
    }

    public ContactFileInfo(String phone, String account, String name) {
        this.title = name;
        this.sourceName = account;
        this.path = phone;
        this.fileType = FileType.CONTACT;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ContactFileInfo)) {
            return super.equals(o);
        }
        // This constructor leaves rowId at 0, so contacts built with it compare equal until rowId
        // is set.
        return rowId == ((ContactFileInfo) o).rowId;
    }
}
