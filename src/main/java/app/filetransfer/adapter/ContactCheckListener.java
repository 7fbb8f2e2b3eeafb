package app.filetransfer.adapter;

import android.widget.CompoundButton;

import app.files.list.FileCatalog;
import app.filetransfer.stats.StatisticsQueue;
import app.share.model.ContactFileInfo;

/**
 * Adds the row's contact to FileCatalog when its box becomes checked and removes it when
 * unchecked. Only checking logs a "contacts" select event.
 */
public class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ContactFileInfo contact;

    public ContactCheckListener(ContactListAdapter adapter, ContactFileInfo contact) {
        this.contact = contact;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("select", "contacts", false);
            FileCatalog.getInstance().addItem(contact);
        } else {
            FileCatalog.getInstance().removeItem(contact);
        }
    }
}
