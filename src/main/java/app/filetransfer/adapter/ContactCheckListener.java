package app.filetransfer.adapter;

import android.widget.CompoundButton;

import app.filetransfer.stats.StatisticsQueue;

/**
 * Logs a "contacts" select event only when a box becomes checked; unchecking logs nothing.
 */
public class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
    public ContactCheckListener(ContactListAdapter adapter) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("select", "contacts", false);
        }
    }
}
