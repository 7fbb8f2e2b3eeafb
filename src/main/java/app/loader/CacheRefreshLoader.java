package app.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.data.HotAppsProvider;
import app.explore.ui.AppListFragment;
import app.files.list.AppListManager;
import ui.base.BasePresenter;

import java.lang.ref.WeakReference;

public class CacheRefreshLoader extends BasePresenter {

    public static final int MSG_LOADED = 1;
    public ReloadHandler handler;
    public AppListFragment fragment;
    public AppListManager dataManager;

    public CacheRefreshLoader(Context context, AppListFragment fragment) {
        super();
        dataManager = AppListManager.getInstance();
        this.context = context;
        this.fragment = fragment;
        handler = new ReloadHandler(this.fragment);
    }

    /**
     * hotPackageNames is read on the calling thread before the worker starts. Each call starts a
     * new thread, so overlapping calls refresh concurrently.
     */
    @Override
    public void release() {
        dataManager.hotPackageNames = HotAppsProvider.getInstance().getHotApps();
        RefreshThread thread = new RefreshThread(this);
        thread.start();
    }

    public static class ReloadHandler extends Handler {

        public WeakReference<AppListFragment> fragmentRef;

        public ReloadHandler(AppListFragment fragment) {
            // super() binds to the constructing thread's Looper, so this must be built on a thread
            // that has one.
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final AppListFragment fragment = fragmentRef.get();
            // Drops the message if the fragment was collected, or if getActivity() is null or reports
            // isFinishing().
            if (null != fragment && null != fragment.getActivity() && !fragment.getActivity().isFinishing()) {
                switch (msg.what) {
                    case MSG_LOADED:
                        fragment.onPause();
                        break;
                }
            }
        }
    }
}
