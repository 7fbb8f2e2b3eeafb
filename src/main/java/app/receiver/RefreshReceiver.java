/*
 * Broadcast receiver that calls onChanged() on each listener registered with the AppListManager
 * singleton, in list order. A null or empty list does nothing, and the intent's contents are never
 * examined.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.files.list.AppListManager;

import java.util.List;

public class RefreshReceiver extends BroadcastReceiver {

    public RefreshReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppListManager helper = AppListManager.getInstance();
        List<AppListManager.AppsListener> listeners = helper.listeners;
        if (listeners != null && !listeners.isEmpty()) {
            for (AppListManager.AppsListener listener : helper.listeners) {
                listener.onChanged();
            }
        }
    }
}
