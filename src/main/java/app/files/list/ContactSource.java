/*
 * FileSource for contacts whose item list is public and is filled by other code.
 */
package app.files.list;

import app.share.model.ContactFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the contacts of the last load. Its item list starts empty and it never reports loaded.
 */
public class ContactSource implements FileSource {
    public List<ContactFileInfo> items = new ArrayList();

    @Override
    public boolean isLoaded() {
        return false;
    }
}
