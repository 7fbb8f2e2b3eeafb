/*
 * Worker thread for CacheRefreshLoader. It loads the app list off the calling thread, then sends
 * MSG_LOADED to the loader's handler so the result is handled on that handler's thread.
 */
package app.loader;

import android.os.Message;

public class RefreshThread extends Thread {

    public final CacheRefreshLoader owner;

    public RefreshThread(CacheRefreshLoader presenter) {
        this.owner = presenter;
    }

    @Override
    public void run() {
        owner.dataManager.loadApps();
        Message msg = Message.obtain();
        msg.what = CacheRefreshLoader.MSG_LOADED;
        owner.handler.sendMessage(msg);
    }
}
