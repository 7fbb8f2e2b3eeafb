package app.transfer.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.prefs.PrefsUtil;
import app.util.AppUtils;
import app.wifiap.model.ApConfig;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.transfer.session.TransferManager;
import app.transfer.wifi.processor.TaskProcessor;
import app.transfer.wifi.processor.TaskProcessorChannel;
import app.veldano.listener.VeldanoEventForwarder;

public class WifiApManager {
    public volatile static WifiApManager instance;

    public SendManager wifiAp;

    /**
     * The first call builds the SendManager and wires the event forwarder, the task processor and
     * its channel. Later calls ignore ctx and only refresh nickname, avatarUrl and level.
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
            TransferLog.logDebug("=============================WifiApImpl Init===================================");
            VeldanoEventForwarder apImpl = VeldanoEventForwarder.getInstance();
            wifiAp.eventForwarder = apImpl;
            apImpl.context = wifiAp.mContext;
            ApConfig config = new ApConfig();
            config.ssidPrefix = "Share_";
            ApConfig.apMode = 1;
            config.appName = "FileShare";
            config.version = "1.0";
            AppUtils.apConfig = config;
            Context apContext = apImpl.context;
            TaskProcessor processor = TaskProcessor.getInstance(apContext);
            // An unstarted manager stands in until the first start replaces it, so a send or cancel
            // before any connection finds no session rather than no manager.
            apImpl.transferManager = new TransferManager(apContext);
            TaskProcessorChannel taskManager = processor.channel;
            apImpl.processorChannel = taskManager;
            // The processor's events go through the forwarder to the controller.
            taskManager.listener = apImpl;
            // reset the processor if it was left in a non-idle state
            if (processor.state != 0) {
                TransferLog.logError("--- mTaskProcessorStatus : " + processor.state);
                processor.currentTask = null;
                processor.state = 0;
            } else {
                TransferLog.logDebug("Task is running.");
            }
            // Becomes 2 where the local-only hotspot is available.
            ApConfig.apMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2 : 1;
            TaskProcessorChannel session = wifiAp.eventForwarder.processorChannel;
            session.userInfo = new UserInfo();
            long currentTimeMillis = System.currentTimeMillis();
            UserInfo userInfo = session.userInfo;
            userInfo.userId = currentTimeMillis;
            userInfo.nickname = name;
            userInfo.avatarUrl = name;
            userInfo.level = 0;
            userInfo.protocolVersion = 1317;
            String avatarUrl = wifiAp.eventForwarder.processorChannel.userInfo.avatarUrl;
            // The profile is built from avatarUrl, which here equals the device name.
            HotspotConfig profile = new HotspotConfig(avatarUrl, 17);
            profile.state = 3;
            wifiAp.apInfo = profile;
            // The back-reference is set last, after apInfo is in place.
            wifiAp.eventForwarder.delegate = wifiAp;
        }else{
            String name = PrefsUtil.getUserInfo("user_info").path;

            if (TextUtils.isEmpty(name)) {
                name = Build.MODEL;
                if (TextUtils.isEmpty(name)) {
                    name = Build.BRAND;
                }
            }
            // Assumes the first call completed, so the session and its userInfo exist.
            UserInfo info = wifiAp.eventForwarder.processorChannel.userInfo;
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
