/*
 * Drives the sending side: it holds the items to send, reacts to control messages from the
 * receiver and feeds files to a SendSession. The constructor registers messageListener for byte
 * messages from the hotspot. A 102 request, when no send is running, starts the UI tasks and, if
 * its body is requestSendData, builds the file queue from currentItem in assembleSendList and
 * starts the session. Message 106 resumes sending on the main thread through handler, and 105
 * cancels the UI tasks there. startSend only sends an item's manifest as a 101 message.
 * clearSendData resets queues, flags and statistics between sessions.
 */
package app.cache.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LongSparseArray;
import app.filetransfer.type.FileType;
import app.log.Logger;
import app.nio.message.MessageInfo;
import app.recorder.callback.ReadyListener;
import app.recorder.callback.ResultListener;
import app.share.model.AppFileInfo;
import app.share.model.FileInfo;
import app.share.model.ShareResult;
import app.transfer.callback.TransferTask;
import app.transfer.core.BlockSizeTracker;
import app.transfer.core.WifiApManager;
import app.transfer.log.TransferLog;
import app.transfer.model.FileScanner;
import app.transfer.model.ResponseData;
import app.util2.FileStorage;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendManager {
    public static volatile SendManager instance;

    public boolean ready = false;

    /**
     * Set when a 102 request is accepted and cleared only by clearSendData; while it is true,
     * further 102 requests are only logged.
     */
    public boolean isSending = false;

    /**
     * totalBytes here sizes the block tracker, and startShare/spendTime record when sending first
     * began.
     */
    public ShareResult statistics = new ShareResult();

    public List<FileInfo> pendingItems = new ArrayList();

    /**
     * Items waiting behind currentItem; popNextItem takes them in insertion order.
     */
    public List<FileScanner> sendQueue = new ArrayList();

    public HashMap<Long, FileInfo> fileInfos = new HashMap();

    // 待发送文件信息集合
    public HashMap<Long, FileScanner> sendItemsById = new HashMap();

    // 当前扫描的要发送的文件信息
    public FileScanner currentItem ;

    /**
     * UI tasks that are started on a 102 request, cancelled on 105, and handed to the session as
     * its listeners.
     */
    public List<TransferTask> uiListeners = new ArrayList();

    /**
     * Created lazily with the application instance by prepareSend or assembleSendList.
     */
    public SendSession sendSession = null;

    // 主线程中的Handler, 用于将某些操作线程切换到主线程执行
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 cancels every UI task and what 2 resumes sending; messageListener posts both,
            // so this work runs on the main thread.
            switch (msg.what) {
                case 1:
                    for (TransferTask next : uiListeners) {
                        next.cancel();
                    }
                    return;
                case 2:
                    sendItem(null);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Registers messageListener once on the hotspot so receiver replies reach this object.
     */
    public SendManager() {
        app.transfer.core.SendManager hotspot = WifiApManager.getInstance().initWifiAp(TransferApplication.instance);
        if (!hotspot.byteMessageListeners.contains(messageListener)) {
            hotspot.byteMessageListeners.add(messageListener);
        }
    }

        public ResultListener messageListener = new ResultListener() {

            @Override
            public void onResult(ResponseData data) {
                if (data != null) {
                    switch (data.type) {
                        case 105:
                            TransferLog.logDebug("MessageReceive TYPE_SPACE_NOT_ENOUGH");
                            handler.sendEmptyMessage(1);
                            break;

                        case 106:
                            TransferLog.logDebug("MessageReceive MSG_CLIENT_GET_READY");
                            handler.sendEmptyMessage(2);
                            break;
                    }
                    // 105 and 106 are only posted to handler above. Every message of any type then
                    // reaches this check, which logs an error while a send is in progress.
                    if (isSending) {
                        TransferLog.logError("isSending is true, not Sending file");
                    } else if (data.type == 102) {
                        TransferLog.logDebug("MessageReceive TYPE_REQUEST_SEND_DATA");
                        for (TransferTask listener : uiListeners) {
                            listener.start();
                        }
                        try {
                            // isSending is set before the body is checked, so it stays true even
                            // when the body is not requestSendData or is not a String, since the
                            // cast failure is ignored.
                            isSending = true;
                            if ("requestSendData".equals((String) data.data)) {
                                assembleSendList();
                            }
                        } catch (ClassCastException ignored) {
                        }
                    }
                }
            }
        };

    /**
     * A null argument resumes currentItem. An item whose manifest is empty has already been
     * sent, so the next queued item is taken first.
     */
    public synchronized void sendItem(FileScanner toSend) {
        String message = "synchronized void SendDataModel cVar:  cVar is ...............: " + toSend;
        // The message is logged only at log level 20 or above.
        if (TransferLog.logLevel >= 20) {
            Log.e("", message);
        }
        FileScanner item = toSend;

        if (toSend == null) {
            if (currentItem == null) {
                TransferLog.logVerbose("======================Current Send Item is empty");
                return;
            }
            if (TextUtils.isEmpty(currentItem.manifest)) {
                // With an empty queue, popNextItem leaves currentItem unchanged, so startSend then
                // sees the empty manifest and returns.
                popNextItem();
            }
            item = currentItem;
        }
        startSend(item);
    }

    /**
     * Takes the first queued item as currentItem and does nothing on an empty queue.
     */
    public final synchronized void popNextItem() {
        if (!sendQueue.isEmpty()) {
            FileScanner poll = sendQueue.get(0);
            currentItem = poll;
            sendQueue.remove(poll);
        }
    }

    /**
     * Resets all send state, makes sure a session exists, then asks its controller to stop the
     * file send with no ready callback.
     */
    public void prepareSend( ) {
        clearSendData();

        if (sendSession == null) {
            sendSession = new SendSession(TransferApplication.instance);
        }
        sendSession.controller.stopSendFile((ReadyListener) null);
    }

    /**
     * Only the manifest is sent, as a 101 message; the receiver processes it as the manifest.
     * An empty path sends nothing.
     */
    public void startSend(final FileScanner item) {
        String manifest = item.manifest;
        if (TextUtils.isEmpty(manifest)) {
            TransferLog.logError("Manifest File Is Empty!!!! Cancel Send.");
            return;
        }
        TransferApplication baseContext = TransferApplication.instance;
        ArrayList arrayList = new ArrayList();
        HashMap hashMap = new HashMap();

        app.transfer.core.SendManager hotspot = WifiApManager.getInstance().initWifiAp(baseContext);
        ResponseData manifestMessage = new ResponseData(101, manifest);
        // Without a hotspot the manifest is not sent, though the debug line below is still logged.
        if (hotspot != null) {
            hotspot.sendMessage(manifestMessage, null);
        }
        TransferLog.logDebug("===================sendManifestFile====================");
    }

    /**
     * Drops the session's listeners, removes it from its controller's send listeners and empties
     * its pending files, but keeps the session object for reuse.
     */
    public void clearSendData() {
        TransferLog.logError("#################################################clearSendData");
        currentItem = null;
        ready = false;
        pendingItems.clear();
        sendQueue.clear();
        sendItemsById.clear();
        fileInfos.clear();
        isSending = false;

        if (sendSession != null) {
            sendSession.listeners = null;
            sendSession.controller.sendListeners.remove(sendSession);
            List<MessageInfo> pendingFiles = sendSession.pendingFiles;
            if (pendingFiles != null) {
                pendingFiles.clear();
                System.gc();
            }
        }

        statistics.reset();
        BlockSizeTracker.getInstance().startTime = 0L;
    }

    /**
     * Turns currentItem's typed groups into one MessageInfo queue on the session and starts the
     * first batch; without a currentItem it does nothing.
     */
    public final void assembleSendList() {
        if (this.currentItem == null) {
            TransferLog.logVerbose("assembleSendList mCurrentToSendItem is null");
            return;
        }

        //发送的数据
        TransferLog.logError("================================assembleSendList==========================");
        BlockSizeTracker tracker = BlockSizeTracker.getInstance();
        long totalBytes = this.statistics.totalBytes;
        tracker.remainingBytes = totalBytes;
        tracker.totalBytes = totalBytes;
        // maxBlockSize is one 500th of the total, e.g. 1,000,000 bytes gives 2000; integer
        // division makes it 0 below 500 bytes.
        tracker.maxBlockSize = totalBytes / 500L;
        tracker.active = true;

        TransferApplication baseContext = TransferApplication.instance;
        if (sendSession == null) {
            sendSession = new SendSession(baseContext);
        }

        LongSparseArray groups = this.currentItem.entriesByType;
        // Each key of entriesByType is a FileType code and each value a list of FileInfo; null or
        // empty groups are skipped.
        for (int i = 0; i < groups.size(); i++) {
            List datas = (List) groups.valueAt(i);
            SendSession session = sendSession;
            FileType key = FileType.fromCode((int) groups.keyAt(i));
            if (datas != null && datas.size() != 0) {
                if (session.pendingFiles == null) {
                    session.pendingFiles = new ArrayList<>();
                }
                for (FileInfo fileInfo : (List<FileInfo>) datas) {
                    List<MessageInfo> queue = session.pendingFiles;
                    FileStorage.FileTarget paths = FileStorage.buildTargetPath(fileInfo);
                    // APKs are received under a folder named after the package, or as <name>.apk
                    if (paths != null && key == FileType.APK) {
                        AppFileInfo appInfo = (AppFileInfo) fileInfo;
                        Logger.debug("SendData",
                                new Object[]{"\u5e94\u7528\u53d1\u9001\u5730\u5740\uff1a" + paths.targetPath});
                        // Bound apps keep the file's own name inside a folder named after the
                        // package, e.g. dir/base.apk with package p becomes dir/p/base.apk. Others
                        // whose target path lacks the package name become displayName.apk in the
                        // same folder.
                        if (appInfo.appBound) {
                            File apkFile = new File(appInfo.path);
                            File target = new File(paths.targetPath);
                            // A target with no parent gives a path that starts with the separator.
                            paths.targetPath = (target.getParent() == null ? "" : target.getParent())
                                    + File.separator + appInfo.packageName + File.separator + apkFile.getName();
                        } else if (!paths.targetPath.contains(appInfo.packageName)) {
                            File target = new File(paths.targetPath);
                            paths.targetPath = (target.getParent() == null ? "" : target.getParent())
                                    + File.separator + appInfo.getDisplayName() + ".apk";
                            Logger.debug("SendData",
                                    new Object[]{"\u5185\u7f6e\u5e94\u7528\u4e0d\u4ee5\u5305\u540d\u547d\u540dAPK\uff1a\u4fee\u6539\u540e\u63a5\u6536\u5730\u5740-\u300b"
                                    + paths.targetPath});
                        }
                    }
                    // A null target skips the file without any log.
                    if (paths != null) {
                        File file = new File(paths.sourcePath);
                        // Missing files, directories and empty files are logged and left out of
                        // the queue.
                        if (file.exists() && !file.isDirectory() && file.length() != 0L) {
                            // fileType carries the FileType ordinal, not the code used as the
                            // group key.
                            int ordinal = key.ordinal();
                            File source = new File(paths.sourcePath);
                            MessageInfo message = new MessageInfo();
                            // The group id rides on timeout and a lone file's id on creationTime,
                            // which the engine and both sessions look files up by. Group members
                            // keep their own creationTime, as their ids can repeat.
                            message.timeout = fileInfo.groupFileId;
                            if (!fileInfo.isGroupMember) {
                                message.creationTime = fileInfo.fileId;
                            }
                            long dateModified = fileInfo.dateModified;
                            // The date is copied only when positive; otherwise the message keeps
                            // its own value.
                            if (dateModified > 0L) {
                                message.modifyTime = dateModified;
                            }
                            message.fileType = ordinal;
                            message.fileName = source.getName();
                            // key is the full source path and extra the computed target path.
                            message.key = source.getPath();
                            message.length = source.length();
                            message.extra = paths.targetPath;
                            message.tag = fileInfo.getDisplayName();
                            message.payload = fileInfo.extra;
                            queue.add(message);
                        } else {
                            TransferLog.logErrorWithTag("SendData",
                                    "********\u6709\u4e00\u4e2a\u65e0\u6548\u6587\u4ef6\uff1a" + file.getPath());
                        }
                    }
                }
                // pendingFiles accumulates across types, so after the loop totalCount is the size of
                // the whole queue.
                session.sentCount = 0;
                session.totalCount = session.pendingFiles.size();
            }
        }
        // Clearing manifest marks the item as consumed, so the next sendItem(null) pops a new
        // item.
        this.currentItem.manifest = "";
        this.currentItem.entriesByType.clear();
        System.gc();
        // Only the first assembled item records the start time; later items add nothing until
        // statistics are reset.
        if (!this.statistics.startShare) {
            ShareResult shareResult = this.statistics;
            shareResult.startShare = true;
            shareResult.spendTime = System.currentTimeMillis();
        }
        // The session gets the UI tasks as listeners before its first batch is sent.
        sendSession.listeners = this.uiListeners;
        sendSession.sendNextBatch();
    }

    /**
     * Built lazily, with a second null check inside the class lock so that only one instance is
     * created.
     */
    public static SendManager getInstance() {
        if (instance == null) {
            synchronized (SendManager.class) {
                if (instance == null) {
                    instance = new SendManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns the live map itself, not a copy.
     */
    public synchronized HashMap<Long, FileInfo> getFileInfos() {
        return this.fileInfos;
    }
}
