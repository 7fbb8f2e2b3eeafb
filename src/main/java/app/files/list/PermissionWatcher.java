/*
 * Polls once a second on a background handler thread until the app may modify system settings,
 * then opens the permission transition screen. Below API 23 it opens the screen on the first poll
 * without checking. The watch ends once the screen has opened, after a minute, or when stop is
 * called. stop tears down the handler, its thread and the listener together.
 */
package app.files.list;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import app.ui.permission.PermissionCallback;
import app.ui.permission.PermissionTransitionHelper;
import app.util.AppUtils;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.permission.PermissionTransitionActivity;

public class PermissionWatcher {
    public PermissionCallback listener;
    public boolean watching;
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Must be set before the first poll. With the default 0, the first message sees 0 + 60000
     * already past and stops.
     */
    public long startTime = 0;

    /**
     * Clears watching first so a message already being handled returns early. It then drops
     * pending polls before quitting the thread.
     */
    public void stop() {
        watching = false;
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        listener = null;
    }

    public class WatchCallback implements Handler.Callback {

        private WatchCallback() {
        }

        @Override
        public boolean handleMessage(Message message) {
            if (!watching) {
                return false;
            }
            //60초间，사용자아직如果没有권한，直接결束
            if (startTime + 60000 < System.currentTimeMillis()) {
                if (listener != null) {
                    PermissionTransitionHelper helper = (PermissionTransitionHelper) listener;
                }
                stop();
            }
            if (watching) {
                if (message.what == 1) {
                    // Below API 23 there is no runtime grant to wait for, so the screen opens on
                    // the first poll.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (listener != null) {
                            // The listener must be a PermissionTransitionHelper, or this cast
                            // throws ClassCastException.
                            PermissionTransitionHelper helper = (PermissionTransitionHelper) listener;
                            Intent intent = new Intent();
                            intent.setClass(helper.activity, PermissionTransitionActivity.class);
                            // SINGLE_TOP with CLEAR_TOP brings an existing instance of the screen
                            // to the top instead of stacking another.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            helper.activity.startActivity(intent);
                        }
                    } else if (Settings.System.canWrite(AppUtils.appContext)) {
                        if (listener != null) {
                            PermissionTransitionHelper helper = (PermissionTransitionHelper) listener;
                            Intent intent = new Intent();
                            intent.setClass(helper.activity, PermissionTransitionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            helper.activity.startActivity(intent);
                        }
                    } else {
                        if (handler != null) {
                            // Not granted yet, so the next poll is scheduled one second later and
                            // watching stays on.
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                        return false;
                    }
                    // Reached only after the screen was started, so the watch ends here.
                    stop();
                }
            }
            return false;
        }
    }
}
