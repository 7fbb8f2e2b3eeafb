package app.transfer.referrer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.lorvelio.sender.filetransfer.sharefile.app_data.manager.ActivityLifeManager;

import app.log.Logger;

import java.util.Iterator;

/**
 * Answers one notification-click broadcast by opening the app's launcher activity, unless the app
 * is already in the foreground. It finds the app's own package, asks the package manager for that
 * package's launcher activities, takes the first match and starts it by explicit component. It
 * goes through LauncherApps when the intent carries a profile UserHandle for a different user. Any
 * exception during the lookup or launch is swallowed, so a failed click does nothing.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null && TextUtils.equals("com.lorvelio.sender.filetransfer.sharefile.notification.demon.CLICK", intent.getAction())) {
            // In the foreground it returns at once, so no second launch is started.
            if (ActivityLifeManager.isForeground()) {
                Logger.info("NotificationClick", "app is run foreground");
                return;
            }
            try {
                // A missing package throws NameNotFoundException, which the catch below absorbs.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    PackageManager packageManager = context.getPackageManager();
                    Intent mainIntent = new Intent("android.intent.action.MAIN", null);
                    mainIntent.addCategory("android.intent.category.LAUNCHER");
                    mainIntent.setPackage(packageInfo.packageName);
                    Iterator<ResolveInfo> it = packageManager.queryIntentActivities(mainIntent, 0).iterator();
                    // Only the first resolved launcher activity is used, and an empty result
                    // launches nothing.
                    ResolveInfo resolveInfo = it.hasNext() ? it.next() : null;
                    if (resolveInfo != null) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        String activityName = resolveInfo.activityInfo.name;
                        Intent launchIntent = new Intent("android.intent.action.MAIN");
                        launchIntent.addCategory("android.intent.category.LAUNCHER");
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // receiver's context.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // An explicit component makes the intent open exactly the activity that
                        // was resolved.
                        launchIntent.setComponent(new ComponentName(packageName, activityName));
                        UserHandle userHandle = (UserHandle) launchIntent.getParcelableExtra("profile");
                        if (userHandle != null && !userHandle.equals(Process.myUserHandle())) {
                            ((LauncherApps) context.getSystemService("launcherapps")).startMainActivity(launchIntent.getComponent(), userHandle, launchIntent.getSourceBounds(), (Bundle) null);
                        } else {
                            context.startActivity(launchIntent);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
