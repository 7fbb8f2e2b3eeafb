/*
 * Handles the receiving side of a hotspot transfer. It turns connection, file and message
 * callbacks into updates on ReceiveDataCenter and its TransferCallback observers. One shared
 * instance registers itself in its constructor as receive listener, byte-message listener and
 * connect listener on the object from WifiApManager.initWifiAp. Connection start resets
 * statistics, and connection stop marks unfinished files paused. Per-file callbacks forward to the
 * data center and report both per-file and overall progress. onResult handles manifest, prepare
 * and end messages, and answers the prepare message with a free-space reply; startReceive sets up
 * a new SSID and key and queues the hotspot start, while stop releases the connection.
 */
package app.cache.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.cache.db.HistoryDbOperator;
import app.nio.message.MessageInfo;
import app.recorder.callback.ProgressListener;
import app.recorder.callback.RecordListener;
import app.recorder.callback.ResultListener;
import app.recorder.callback.StateListener;
import app.share.model.FileInfo;
import app.share.model.ShareResult;
import app.transfer.callback.TransferCallback;
import app.transfer.core.WifiApManager;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.transfer.model.ResponseData;
import app.util2.ByteRange;
import app.util2.FileStorage;
import app.wifi.channel.ChannelTask;
import app.transfer.wifi.processor.TaskProcessorChannel;
import app.veldano.listener.VeldanoEventForwarder;

import app.util.AppUtils;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import java.util.Vector;

import org.json.JSONObject;

public class ReceiveManager implements RecordListener, StateListener, ResultListener {
    /**
     * Shared instance built lazily by getInstance, which checks it twice and locks on
     * ReceiveDataCenter.class in between; volatile lets other threads see the finished object.
     */
    public static volatile ReceiveManager receiver;
    /**
     * Observers for per-file events. addObserver also hands this same Vector to ReceiveDataCenter,
     * so both sides notify one set of callbacks.
     */
    public Vector<TransferCallback> listeners = new Vector();
    public app.transfer.core.SendManager wifiAp;
    /**
     * Optional static hook that also gets onStart and onStop, after this class has done its own
     * work.
     */
    public static StateListener internalStateCallback;
    public static ReceiveManager getInstance() {
        if (receiver == null) {
            synchronized (ReceiveDataCenter.class) {
                if (receiver == null) {
                    receiver = new ReceiveManager();
                }
            }
        }
        return receiver;
    }

    public ReceiveManager() {
        register();
    }

    /**
     * Can run more than once: wifiAp is reused once set, the contains checks keep this object from
     * being added twice to either list, and connectListener is simply overwritten.
     */
    public void register() {
        if (wifiAp == null) {
            wifiAp = WifiApManager.getInstance().initWifiAp(TransferApplication.instance);
        }
        if (!wifiAp.receiveListeners.contains(this)) {
            wifiAp.receiveListeners.add(this);
        }
        if (!wifiAp.byteMessageListeners.contains(this)) {
            wifiAp.byteMessageListeners.add(this);
        }
        wifiAp.connectListener = this;
    }
    @Override
    public void onStart(UserInfo user) {
        // Statistics start over for each new connection before the hook is told.
        ReceiveDataCenter.getInstance().stats.reset();
        if (internalStateCallback != null) {
            internalStateCallback.onStart(user);
        }
    }

    @Override
    public void onStop(UserInfo user) {
        ReceiveDataCenter instance = ReceiveDataCenter.getInstance();
        // Files still at sortOrder 0 when the connection stops are set to 3 and reported as paused
        // to each observer; files with any other sortOrder are left as they are.
        for (FileInfo next : instance.infoById.values()) {
            if (next.sortOrder == 0) {
                next.sortOrder = 3;
                for (TransferCallback iReceiverCallback : listeners) {
                    iReceiverCallback.onTaskPaused(next);
                }
            }
        }
        if (internalStateCallback != null) {
            internalStateCallback.onStop(user);
        }
    }
    @Override
    public void onFileReceiveBegin(MessageInfo message)  {
        TransferLog.logDebug("callback onFileReceiveBegin =" + message.token);
        ReceiveDataCenter.getInstance().notifyFileStart(message);
    }

    @Override
    public void onFileProgress(MessageInfo message, int progressInTenThousand, long progress, long fileSize, float speed)  {
        // Progress for any key ending in transfer.cfg, or for a closed message, is ignored
        // entirely, including the overall totals and peak speed.
        if (!message.key.endsWith("transfer.cfg") && !message.closed) {
            // The per-file part runs only when observers exist; the overall part below runs either
            // way.
            if (listeners.size() != 0) {
                FileInfo baseInfo = ReceiveDataCenter.getInstance().findInfo(message);
                if (baseInfo == null) {
                    TransferLog.logError("Receive baseInfo is null, will cause the UI to not update");
                } else if (!baseInfo.isDirectory) {
                    for (TransferCallback iReceiverCallback : listeners) {
                        iReceiverCallback.onChunkProgress(baseInfo, progressInTenThousand, progress, fileSize);
                    }
                    TransferLog.logDebug("222 filename=" + baseInfo.getDisplayName() + " progress=" + progressInTenThousand + " sent size=" + progress + " total size=" + fileSize);
                } else if (baseInfo.size > 0) {
                    int progressInFile = FileStorage.calculatePercent(baseInfo.lastModified + progress, baseInfo.size);
                    for (TransferCallback iReceiverCallback : listeners) {
                        iReceiverCallback.onChunkProgress(baseInfo, progressInFile, baseInfo.lastModified + progress, baseInfo.size);
                    }
                    TransferLog.logDebug("filename=" + baseInfo.getDisplayName() + " progress=" + progressInFile + " sent size=" + baseInfo.lastModified + " total size=" + baseInfo.size);
                }
            }
            ReceiveDataCenter instance = ReceiveDataCenter.getInstance();
            String key = message.key;
            long total = instance.stats.totalBytes;
            // A total of 0 or less is raised to 1, so calculatePercent always gets a positive
            // divisor.
            if (total <= 0) {
                total = 1;
            }
            if (instance.pendingPath == null || !instance.pendingPath.equals(key)) {
                instance.pendingPath = key;
            }
            // The overall position is the bytes already counted in receivedSize plus this file's
            // progress, e.g. 4000 + 1000 = 5000 of a total of 10000.
            long currentBytes = instance.receivedSize + progress;
            int progressOverall = FileStorage.calculatePercent(currentBytes, total);
            // These are the data center's listeners, which is the same Vector as this class's once
            // addObserver has run.
            Vector<TransferCallback> list = instance.listeners;
            if (list != null) {
                for (TransferCallback iReceiverCallback : list) {
                    iReceiverCallback.onProgress(progressOverall, currentBytes, total, speed);
                }
            }
            ShareResult stats = instance.stats;
            float f = (float)speed;
            // Keeps the highest speed seen for the final statistics.
            if (f > stats.maxSpeed) {
                stats.maxSpeed = f;
            }
        }
    }
    @Override
    public void onFileReceivePaused(MessageInfo message)  {
        // Pause and error both set sortOrder 2 but call different callbacks; nothing happens
        // without observers or a matching FileInfo.
        if (listeners.size() != 0) {
            FileInfo info = ReceiveDataCenter.getInstance().findInfo(message);
            if (info != null) {
                info.sortOrder = 2;
                for (TransferCallback iReceiverCallback : listeners) {
                    iReceiverCallback.onTaskPaused(info);
                }
            }
        }
    }

    @Override
    public void onFileReceiveError(MessageInfo message)  {
        if (listeners.size() != 0) {
            FileInfo info = ReceiveDataCenter.getInstance().findInfo(message);
            if (info != null) {
                info.sortOrder = 2;
                for (TransferCallback iReceiverCallback : listeners) {
                    iReceiverCallback.onTaskCancelled(info);
                }
            }
        }
    }

    @Override
    public void onFileReceived(MessageInfo message, long length) {
        TransferLog.logDebug("callback onFileReceived =" + message.token);
        ReceiveDataCenter.getInstance().handleFileReceived(message);
    }

    @Override
    public void onAllReceiveFinished() {
        TransferLog.logDebug("ReceiveManager onAllReceiveFinish");

        // A positive spendTime is taken as a start timestamp. The elapsed time is added to
        // totalSpendTime and spendTime is reset to 0, so a second finish without a new start adds
        // nothing.
        if (ReceiveDataCenter.getInstance().stats.spendTime > 0) {
            long spendTime = System.currentTimeMillis() - ReceiveDataCenter.getInstance().stats.spendTime;
            ReceiveDataCenter.getInstance().stats.spendTime = 0;
            ReceiveDataCenter.getInstance().stats.totalSpendTime += spendTime;
            ReceiveDataCenter.getInstance().stats.startShare = false;
        }
    }

    @Override
    public void onAllReceiveCancelled() {

    }

    /**
     * Duplicates are ignored, and the data center is pointed at this same Vector on every call.
     */
    public void addObserver(TransferCallback taskCallback) {
        if (!listeners.contains(taskCallback)) {
            listeners.add(taskCallback);
        }
        ReceiveDataCenter.getInstance().listeners = listeners;
    }
    /**
     * Reinitialises wifiAp from the given context and adds the progress callback to
     * serverListeners only once.
     */
    public void startReceive(Context context, ProgressListener progressCallback) {
        wifiAp = WifiApManager.getInstance().initWifiAp(context);
        if (!wifiAp.serverListeners.contains(progressCallback)) {
            wifiAp.serverListeners.add(progressCallback);
        }
        // Build a fresh SSID and shared key, then queue the hotspot start command
        long startTime = wifiAp.sessionId = System.currentTimeMillis();
        VeldanoEventForwarder forwarder = wifiAp.eventForwarder;
        HotspotConfig config = wifiAp.apInfo;
        // The SSID is the app's prefix, then a four-digit number from 1000 to 9999. The factor lies
        // in [1, 10), so 1000 * 3.4567 truncates to 3456.
        StringBuilder builder = new StringBuilder().append(AppUtils.apConfig.ssidPrefix);
        double factor = Math.random() * 9.0 + 1.0;
        config.ssid = builder.append(String.valueOf((int) (Math.pow(10.0, 3) * factor))).toString();
        // Security type 17 gets an empty shared key; every other type derives it from path.
        config.title = config.securityType != 17 ? AppUtils.generateSharedKey(config.path) : "";
        TaskProcessorChannel channel = forwarder.processorChannel;
        // Command 16 is queued with the same timestamp that was just stored in wifiAp.sessionId.
        ChannelTask task = new ChannelTask();
        task.type = 16;
        task.timestamp = startTime;
        task.active = true;
        task.forwarder = forwarder;
        task.config = config;
        channel.processor.submit(task);
        // register() set connectListener on the wifiAp it had at the time; this sets it on the one
        // just obtained.
        wifiAp.connectListener = this;
    }

    /**
     * The data center is reset and the connection released only when wifiAp exists; the history
     * database is closed in every case.
     */
    public void stop() {
        if (this.wifiAp != null) {
            ReceiveDataCenter.getInstance().reset();
        }
        if (this.wifiAp != null) {
            wifiAp.releaseConnection();
            wifiAp.clientHandler = null;
        }
        HistoryDbOperator.getInstance().close();
    }
    @Override
    public void onResult(ResponseData data) {
        // Dispatches on type: 101 carries the manifest text, 100 the prepare JSON and 104 the end.
        // Other types and null are ignored.
        if (data != null && data.type == 101) {
            String manifest = (String)data.data;
            ReceiveDataCenter.getInstance().processManifest(manifest);
        } else if (data != null && data.type == 100) {
            TransferLog.logDebug("===========Receive Constants.TYPE_PREPARE");
            ReceiveDataCenter instance = ReceiveDataCenter.getInstance();
            // totalSize is cleared first, so an empty or unparsable prepare body leaves it at 0.
            instance.totalSize = 0;
            try {
                String json = (String)data.data;
                // An empty body sends no reply to the sender.
                if (!TextUtils.isEmpty(json)) {
                    JSONObject info = new JSONObject(json);
                    // prepareTime must be present, or getLong throws and the catch below skips the
                    // reply; its value is not used.
                    info.getLong("prepareTime");
                    instance.totalSize = info.getLong("totalSize");
                    ByteRange spaceUsage = AppUtils.getDeviceStorageStatus(AppUtils.getStorageRootPath());
                    // Free space is the range end minus start, or 0 when no storage status is
                    // returned.
                    long availableSize = spaceUsage != null ? spaceUsage.end - spaceUsage.start : 0;
                    Integer isEnough;
                    // Requires 5120 bytes beyond the announced size. With totalSize 10000, 15121
                    // free sends 106 (ready) and 15120 sends 105 (not enough space); SendManager
                    // reacts to both.
                    if (availableSize > instance.totalSize + 5120) {
                        isEnough = 1;
                    } else {
                        isEnough = null;
                    }
                    if (isEnough == null) {
                        WifiApManager.getInstance().initWifiAp(TransferApplication.instance).sendMessage(new ResponseData(105, null), new ListenerStopTask(instance));
                    } else {
                        WifiApManager.getInstance().initWifiAp(TransferApplication.instance).sendMessage(new ResponseData(106, null), new NoopStopTask(instance));
                    }
                }
            } catch (Throwable e) {
                // Any failure, including a missing JSON key or a non-String body, is only logged,
                // and no reply is sent.
                Log.e("Send", "PrepareMessage Received: JSON Exception->", e);
            }
        } else if (data != null && data.type == 104) {
            TransferLog.logDebug("===========Receive Constants.TYPE_END");
            ReceiveDataCenter instance = ReceiveDataCenter.getInstance();
            // The end message closes the history database and passes the final statistics to each
            // data-center listener.
            HistoryDbOperator.getInstance().close();
            Vector<TransferCallback> list = instance.listeners;
            if (list != null) {
                for (TransferCallback iReceiverCallback : list) {
                    iReceiverCallback.onStateChanged(instance.stats);
                }
            }
        }
    }
}
