package app.transfer.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.prefs.PrefsUtil;
import app.util.AppUtils;
import app.wifiap.compat.ApCompat;
import app.wifiap.core.WifiApMonitor;
import app.wifiap.core.impl.WifiApImpl;
import app.wifiap.core.task.TaskManager;
import app.wifiap.core.task.TaskProcessor;
import app.wifiap.core.task.TaskProcessorRunnable;
import app.wifiap.log.ApLogger;
import app.wifiap.model.ApConfig;
import app.wifiap.model.ApProfile;
import app.transfer.data.UserInfo;
import app.wifiap.session.ApSession;

public class WifiApManager {
    public volatile static WifiApManager instance;

    public SendManager wifiAp;

    /**
     * The first call builds the SendManager and wires WifiApImpl, TaskManager, TaskProcessor and
     * the session. Later calls ignore ctx and only refresh nickname, avatarUrl and level.
     */
    public SendManager initWifiAp(Context ctx){
        if (wifiAp == null)
        {
            wifiAp = new SendManager(ctx);
            // The name falls back to Build.MODEL, then Build.BRAND.
            String name = PrefsUtil.getUserInfo("user_info").path;

            if (TextUtils.isEmpty(name)) {
                name = Build.MODEL;
                if (TextUtils.isEmpty(name)) {
                    name = Build.BRAND;
                }
            }
            ApLogger.debug("=============================WifiApImpl Init===================================");
            WifiApImpl apImpl = WifiApImpl.getInstance();
            wifiAp.wifiApImpl = apImpl;
            apImpl.context = wifiAp.context;
            ApConfig config = new ApConfig();
            config.ssidPrefix = "Share_";
            ApConfig.apMode = 1;
            config.appName = "FileShare";
            config.version = "1.0";
            AppUtils.apConfig = config;
            TaskManager taskManager = TaskManager.getInstance();
            apImpl.taskManager = taskManager;
            Context apContext = apImpl.context;
            TaskProcessor processor = TaskProcessor.getInstance(apContext);
            taskManager.processor = processor;
            // restart the processor if it was left in a non-idle state
            if (processor.status != 0) {
                ApLogger.warn("--- mTaskProcessorStatus : " + processor.status);
                // The task fields and callback are reset and status is set to 0 before
                // resubmitting, so the new runnable starts from a cleared state.
                processor.currentTask = null;
                processor.pendingTask = null;
                processor.callback = processor;
                processor.status = 0;
                AppUtils.getExecutor().execute(new TaskProcessorRunnable(processor));
            } else {
                ApLogger.debug("Task is running.");
            }
            new WifiApMonitor(apContext);
            // Becomes 2 only when ApCompat reports support.
            ApConfig.apMode = ApCompat.isSupported() ? 2 : 1;
            // The session comes from the processor, so taskManager.processor must be assigned
            // first.
            apImpl.session = apImpl.taskManager.processor.session;
            ApSession session = wifiAp.wifiApImpl.session;
            session.userInfo = new UserInfo();
            long currentTimeMillis = System.currentTimeMillis();
            UserInfo userInfo = session.userInfo;
            userInfo.createTime = currentTimeMillis;
            userInfo.nickname = name;
            userInfo.avatarUrl = name;
            userInfo.level = 0;
            userInfo.protocolVersion = 1317;
            String avatarUrl = wifiAp.wifiApImpl.session.userInfo.avatarUrl;
            // The profile is built from avatarUrl, which here equals the device name.
            ApProfile profile = new ApProfile(avatarUrl, 17);
            profile.type = 3;
            wifiAp.apProfile = profile;
            // The back-reference is set last, after apProfile is in place.
            wifiAp.wifiApImpl.sendManager = wifiAp;
        }else{
            String name = PrefsUtil.getUserInfo("user_info").path;

            if (TextUtils.isEmpty(name)) {
                name = Build.MODEL;
                if (TextUtils.isEmpty(name)) {
                    name = Build.BRAND;
                }
            }
            // Assumes the first call completed, so the session and its userInfo exist.
            UserInfo info = wifiAp.wifiApImpl.session.userInfo;
            info.nickname = name;
            info.avatarUrl = name;
            info.level = 0;
        }
        return wifiAp;
    }

    public static WifiApManager getInstance(){
        if (instance == null){
            synchronized (WifiApManager.class){
                if (instance == null){
                    instance = new WifiApManager();
                }
            }
        }
        return instance;
    }
}
