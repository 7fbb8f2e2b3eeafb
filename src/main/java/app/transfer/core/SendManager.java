/*
 * Bridges a peer-to-peer file-transfer engine and the sending screen: it implements
 * VeldanoListener, receives connection, hotspot and per-file events, and fans them out to the
 * registered listener lists. Outgoing work goes the other way through eventForwarder, whose
 * transferManager supplies the message session and whose processorChannel runs connection
 * teardown. Hotspot and client-state events are filtered against sessionId, while connection
 * events track the active phone in connectedPeer and the addressee of outgoing messages in
 * remotePeer. Transfer speed and block-size figures come from the shared BlockSizeTracker
 * singleton, which both directions update.
 */
package app.transfer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.util.CommonUtils;

import app.filetransfer.type.TransferConfig;
import app.transfer.model.ResponseData;
import app.loader.SendPresenter;
import app.loader.SendPresenterRef;
import app.transfer.log.TransferLog;
import app.transfer.data.BaseTask;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.wifi.WifiApManager;
import app.veldano.listener.VeldanoEventForwarder;
import app.veldano.listener.api.VeldanoListener;
import app.wifi.channel.ChannelTask;
import app.transfer.wifi.processor.TaskProcessorChannel;
import app.transfer.session.NioMessageChannel;
import app.transfer.session.TransferManager;
import app.nio.message.MessageInfo;
import app.nio.message.ChannelState;
import app.nio.message.type.NioMessage;
import app.nio.message.type.RawMessage;
import app.recorder.callback.Pausable;
import app.recorder.callback.ProgressListener;
import app.recorder.callback.ReadyListener;
import app.recorder.callback.RecordListener;
import app.recorder.callback.ResultListener;
import app.recorder.callback.StateListener;
import app.recorder.callback.Stoppable;
import app.recorder.callback.TrackListener;
import app.util2.FileStorage;
import app.filetransfer.stats.StatisticsQueue;
import app.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 发送端消息管理类
 * 1. 连接等待移动设备连接
 * 2.文件分享
 */
public class SendManager implements VeldanoListener {

    /**
     * Kept so callers can reach the context this manager was built with.
     */
    public Context mContext;

    /**
     * The phone currently connected. It is set in onClientConnectIn and cleared by the disconnect
     * callbacks, and it decides whether a second phone is turned away.
     */
    public UserInfo connectedPeer = null;

    /**
     * 消息监听
     */
    public SendPresenterRef clientHandler = null;

    /**
     * tcp服务的sessionId
     */
    public long sessionId = 0L;

    /**
     * 文件发送进度监听
     */
    public List<TrackListener> sendListeners;
    /**
     * 文件接收进度监听
     */
    public List<RecordListener> receiveListeners;

    /**
     * Last speed reported by onReceiveFileProgress; it is overwritten on every progress event,
     * including those for the filtered configuration files.
     */
    public float receiveSpeed = 0.0f;
    public HotspotConfig apInfo;
    /**
     * Stopped on every hotspot or client exit event, whether the exit succeeded, failed or was
     * abnormal.
     */
    public Stoppable stateListener = null;
    /**
     * Told when a peer connects (onStart) or when the connected peer goes away (onStop).
     */
    public StateListener connectListener;
    public VeldanoEventForwarder eventForwarder;
    /**
     * Stored by stopSendFile and fired by onAllReceiveFileCancelOk, so it only completes if the
     * cancel round-trip finishes.
     */
    public ReadyListener cancelListener;
    // send/receive stats
    public BlockSizeTracker sendStats, receiveStats;

    /**
     * A copy-on-write list, so listeners may be added or removed while onReceivedByteMessage is
     * looping over it without a ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<ResultListener> byteMessageListeners;
    public ArrayList<ProgressListener> serverListeners;
    /**
     * Addressee of sendMessage and stopSendFile. It is set from the client that connects in or
     * from the server info of a successful client-state event, and the disconnect callbacks never
     * clear it.
     */
    public UserInfo remotePeer;

    /**
     * Only the context is stored here; the listener lists start empty, while eventForwarder and
     * the callback fields must be assigned by the caller before any method that dereferences them
     * runs.
     */
    public SendManager(Context context) {
        mContext = context;
        new Handler(Looper.getMainLooper());
        new WifiApManager(mContext);

        byteMessageListeners = new CopyOnWriteArrayList<>();
        serverListeners = new ArrayList<ProgressListener>();
        sendListeners = new ArrayList<TrackListener>();
        receiveListeners = new ArrayList<RecordListener>();
    }

    /**
     * 停止发送文件
     */
    public void stopSendFile(ReadyListener cb) {
        // Must be stored before cancelling, because the cancel confirmation may arrive on another
        // thread and read cancelListener as soon as cancelAllTransfers returns.
        cancelListener = cb;
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "*** stopSendFile ****");
        }
        // Cancels every transfer to remotePeer; completion is reported later through
        // onAllReceiveFileCancelOk and onSendFileCancelOk rather than returned here.
        eventForwarder.transferManager.cancelAllTransfers(remotePeer);
    }

    public void sendMessage(ResponseData message, Pausable pausable) {

        // Serialized bytes may be null; the log line below reports length 0 in that case, and the
        // null array is still placed in the message.
        byte[] msg = CommonUtils.serialize(message);
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***sendMessage***>>> Msg Send Serialize:" + ((msg == null) ? 0 : msg.length));
        }
        VeldanoEventForwarder forwarder = eventForwarder;
        UserInfo localUser = forwarder.transferManager.localUserInfo;
        UserInfo receiver = remotePeer;
        // Sender is the local user from the transfer manager and receiver is remotePeer, so a
        // message sent before any peer is known has a null receiver.
        RawMessage rawMessage = new RawMessage();
        rawMessage.sender = localUser;
        rawMessage.data = msg;
        rawMessage.receiver = receiver;
        TransferManager manager = forwarder.transferManager;
        try {
            NioMessageChannel channel = manager.getSession();
            if (channel != null) {
                // sendMessage returns false when no channel is registered for the receiver; both
                // outcomes are only logged, and the caller gets no result.
                TransferLog.logInfo(channel.sendMessage(rawMessage) ? "nioprocessor: Send message OK."
                        : "nioprocessor: Send message failed, can not find channel by the userid.");
            }
        } catch (Throwable e) {
            TransferLog.logError(Log.getStackTraceString(e));
        }
        // The pausable is stopped after the attempt whether the send succeeded, failed, threw or
        // had no session.
        if (pausable != null) {
            pausable.stop();
        }
    }

    /**
     * 释放连接
     */
    public void releaseConnection() {
        VeldanoEventForwarder forwarder = eventForwarder;
        TaskProcessorChannel processorChannel = forwarder.processorChannel;
        // Teardown is queued on the processor instead of being run inline, so this returns before
        // the connection is actually released.
        ChannelTask command = new ChannelTask();
        command.type = 0;
        command.forwarder = forwarder;
        processorChannel.processor.submit(command);
    }

    @Override
    public void onApServerStateOk(long sessionId, BaseTask task) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApServerStateOK***[" + sessionId + ":" + this.sessionId);
        }
        // Events from any other session are dropped; since sessionId starts at 0, only session-0
        // events pass until the caller assigns it.
        if (sessionId != this.sessionId) {
            return;
        }
        if (serverListeners != null) {
            for (ProgressListener listener : serverListeners) {
                listener.onHotspotCreated(task);
            }
        }
    }

    @Override
    public void onApServerFailed(long sessionId) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApServerStateFailed***[" + sessionId + ":" + this.sessionId);
        }
        if (sessionId != this.sessionId) {
            return;
        }
        if (serverListeners != null) {
            // Loops over a snapshot, so a listener that edits serverListeners inside
            // onCreateFailed does not disturb the loop.
            for (ProgressListener listener : new ArrayList<>(serverListeners)) {
                listener.onCreateFailed();
            }
        }
    }

    @Override
    public void onApServerExitOk(long sessionId) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApServerStateExitOK***[" + sessionId + ":" + this.sessionId);
        }
        // Exit events are not filtered by session: any exit stops stateListener.
        if (null != stateListener) {
            stateListener.stop();
        }
    }

    @Override
    public void onApServerExitFailed(long sessionId) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApServerStateExitFailed***[" + sessionId + ":" + this.sessionId);
        }
        if (null != stateListener) {
            stateListener.stop();
        }
    }

    @Override
    public void onApServerExitAbnormal(long sessionId) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApServerStateExitAbnormal***[" + sessionId + ":" + this.sessionId);
        }
        if (null != stateListener) {
            stateListener.stop();
        }
    }

    @Override
    public boolean onRequestSendFile(UserInfo client, MessageInfo fileInfo) {
        // Always returns false for every request; the method only logs.
        boolean manual = false;
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onRequestSendFile***[" + System.currentTimeMillis());
        }
        return manual;
    }

    @Override
    public void onBeginSendFile(UserInfo client, MessageInfo fileInfo) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onBeginSendFile***" + fileInfo.key + "[" + System.currentTimeMillis());
        }
        BlockSizeTracker tracker = BlockSizeTracker.getInstance();
        // A zero startTime means no transfer has begun yet, so only the first file in either
        // direction stamps the shared tracker.
        if (tracker.startTime == 0L) {
            tracker.startTime = System.currentTimeMillis();
        }
        for (TrackListener l : this.sendListeners) {
            l.onFileStart(fileInfo);
        }
    }

    @Override
    public void onReceiveFileProgress(UserInfo client, MessageInfo fileInfo, int progress, float speed, long fileSize) {
        receiveSpeed = speed;

        // Logged at error level on every progress tick, not only in debug builds.
        TransferLog.logError("receive filename=" + fileInfo.tag + " progress=" + progress + " fileSize=" + fileSize);
        // 过滤文件传输配置文件
        if (!fileInfo.tag.endsWith("transfer.cfg")
                && !fileInfo.key.endsWith("transfer.prepare")) {

            if (receiveListeners != null) {
                // The singleton is fetched lazily and then cached in receiveStats.
                if (receiveStats == null) {
                    receiveStats = BlockSizeTracker.getInstance();
                }
                if (receiveStats.active) {
                    receiveStats.previewBlockSize(fileSize);
                    // The return value is discarded here; the call only keeps the tracker's
                    // figures current.
                    receiveStats.getClampedBlockSize();
                }
                for (RecordListener l : this.receiveListeners) {
                    // The byte count is progress percent times fileSize over 100 in long
                    // arithmetic, e.g. 40 and 2000000 give 800000; the total passed on is
                    // fileInfo.length, not fileSize.
                    l.onFileProgress(fileInfo, progress, progress * fileSize / 100, fileInfo.length, speed);
                }

            }
        }

    }

    @Override
    public void onReceivedByteMessage(byte[] msg) {
        // 单次消息
        Object recMsg = CommonUtils.deserialize(msg);
        if (TransferConfig.debugEnabled) {
            Log.e("Send", "****onReceiveByteMessage***【" + System.currentTimeMillis());
        }

        if (TransferConfig.debugEnabled) {
            Log.e("Send", ">>> recMsg byte array:" + ((msg == null) ? "NULL" : msg.length));
        }
        if (TransferConfig.debugEnabled) {
            Log.e("Send", ">>> recMsg unserialize Message :" + recMsg);
        }
        try {
            // A null result is skipped silently, while an object of another type throws
            // ClassCastException, which is caught and printed so no listener is called.
            ResponseData resultMessage = (ResponseData) recMsg;
            if (resultMessage != null) {
                for (ResultListener l : byteMessageListeners) {
                    l.onResult(resultMessage);
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAllFileReceiveOk(UserInfo client) {
        // Receive listeners hear about completion first, then send listeners are told that all
        // files ended.
        for (RecordListener l : this.receiveListeners) {
            l.onAllReceiveFinished();
        }
        for (TrackListener l : this.sendListeners) {
            l.onAllFilesEnd();
        }

    }

    @Override
    public void onAllReceiveFileCancelOk(UserInfo client) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onAllReceiveFileCancelOK***[" + System.currentTimeMillis());
        }
        // Fires the callback stored by stopSendFile before the receive listeners are told about
        // the cancellation.
        if (cancelListener != null) {
            cancelListener.onReady();
        }
        for (RecordListener l : this.receiveListeners) {
            l.onAllReceiveCancelled();
        }

    }

    @Override
    public void onSendFileProgress(UserInfo client, MessageInfo fileInfo, int progress, float speed, long fileSize) {
        // Without send listeners even the tracker update is skipped; also, sendStats is not
        // created lazily here as onSendFileOk does, so a null sendStats just skips the update.
        if (sendListeners.size() > 0) {
            if (sendStats != null && sendStats.active) {
                sendStats.previewBlockSize(fileSize);
                sendStats.getClampedBlockSize();
            }

            for (TrackListener l : this.sendListeners) {
                // Same derivation as on the receive side: for progress 25 and fileSize 400 the
                // sent-byte argument is 100.
                l.onBlockProgress(progress, progress * fileSize / 100, fileInfo.length, speed, fileInfo);
            }
        }
    }

    @Override
    public void onReceiveFileFailed(UserInfo client, MessageInfo fileInfo) {
        for (RecordListener l : this.receiveListeners) {
            l.onFileReceiveError(fileInfo);
        }

    }

    @Override
    public void onSendFileFailed(UserInfo client, MessageInfo fileInfo) {
        // 528: 发送方取消
        if (fileInfo.offset == 528) {
            TransferLog.logDebug("***onSendFileFailed onSendFileCancelOK***" + fileInfo.key + "[" + System.currentTimeMillis());
            for (TrackListener l : this.sendListeners) {
                l.onFileCancelled(fileInfo);
            }
        } else {
            TransferLog.logDebug("***onSendFileFailed ***" + fileInfo.key + "[" + System.currentTimeMillis());
            for (TrackListener l : this.sendListeners) {
                l.onFileFailed(fileInfo);
            }
        }
    }

    @Override
    public void onPrepareSendFile(UserInfo client, MessageInfo fileInfo) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "onPrepareSendFile fileInfo =>" + fileInfo.key + "【" + System.currentTimeMillis());
        }
        // The declared length is replaced by the size on disk before sending, e.g. a declared 1000
        // with 1024 bytes on disk becomes 1024; a missing file reads as length 0.
        File file = new File(fileInfo.key);
        if (fileInfo.length != file.length()) {
            fileInfo.length = file.length();
            if (TransferConfig.debugEnabled) {
                Log.e("Send", "Fix size");
            }
        }
        Log.d("Send", fileInfo.key + " =>NioFileInfo size:" + fileInfo.length + "; Actual size:" + file.length());
        // For .zpk files this only logs; nothing else happens here.
        if (fileInfo.key.endsWith(".zpk")) {
            if (TransferConfig.debugEnabled) {
                Log.w("Send", "应该打包开始》》");
            }

        }

    }

    @Override
    public void onSendFileOk(UserInfo client, MessageInfo fileInfo) {
        if (TransferConfig.debugEnabled) {
            Log.e("Send", "onSendFileOK sendPath =>"
                    + fileInfo.key + "|| recPath =>" + fileInfo.extra + "【" + System.currentTimeMillis());
        }

        if (sendStats == null) {
            sendStats = BlockSizeTracker.getInstance();
        }
        if (sendStats.active) {
            // Adds the finished file's whole length to the tracker rather than the last progress
            // figure.
            sendStats.consumeBytes(fileInfo.length);
            sendStats.getClampedBlockSize();
        }
        for (TrackListener l : this.sendListeners) {
            // Send listeners always get 0.0f here, unlike onReceiveFileOk, which passes the
            // tracker's value.
            l.onFileComplete(fileInfo, 0.0f);
        }

        // .zpk files are removed once sent; the delete result is ignored and any exception is
        // swallowed, so a failed delete goes unreported.
        if (fileInfo.key.endsWith(".zpk")) {
            try {
                File file = new File(fileInfo.key);
                if (TransferConfig.debugEnabled) {
                    Log.v("Send", "delete " + fileInfo.key + " !!");
                }
                file.delete();
            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onPrepareReceiveFile(UserInfo client, MessageInfo fileInfo) {

    }

    @Override
    public void onBeginReceiveFile(UserInfo client, MessageInfo fileInfo) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onBeginReceiveFile***" + fileInfo.key + "[" + System.currentTimeMillis());
        }

        // Shares the same startTime sentinel as onBeginSendFile, so whichever direction starts
        // first sets it.
        BlockSizeTracker tracker = BlockSizeTracker.getInstance();
        if (tracker.startTime == 0L) {
            tracker.startTime = System.currentTimeMillis();
        }

        for (RecordListener l : this.receiveListeners) {
            l.onFileReceiveBegin(fileInfo);
        }

    }

    @Override
    public void onReceiveFileOk(UserInfo client, MessageInfo fileInfo) {

        if (TransferConfig.debugEnabled) {
            Log.e("Send", "*** onReceiveFileOK>>>" + fileInfo.extra + "【" + System.currentTimeMillis());
        }

        if (receiveListeners.size() > 0) {
            // Speed stays 0 unless the tracker is active, in which case it is the clamped block
            // size after this file's bytes are consumed.
            long speed = 0L;
            if (receiveStats == null) {
                receiveStats = BlockSizeTracker.getInstance();
            }
            if (receiveStats.active) {
                receiveStats.consumeBytes(fileInfo.length);
                speed = receiveStats.getClampedBlockSize();
            }
            for (RecordListener l : this.receiveListeners) {
                l.onFileReceived(fileInfo, speed);
            }
        }

    }


    @Override
    public void onDisconnectByRemote(UserInfo client) {
        Log.e("Send", "****onDisconnectByRemote***【" + System.currentTimeMillis());
        // Only a disconnect of the peer we hold clears it and notifies listeners; a matching
        // userId is needed and a null client never matches.
        if (null != connectedPeer && client != null
                && connectedPeer.userId == client.userId) {
            connectedPeer = null;
            for (TrackListener l : this.sendListeners) {
                l.onSendStopped();
            }
            if (null != connectListener) {
                connectListener.onStop(client);
            }
        }
        // Runs regardless of whether the peer matched: posts code 104 to the presenter's UI
        // handler and queues teardown whenever a presenter is attached.
        if (null != clientHandler) {
            clientHandler.presenter.uiHandler.obtainMessage(104).sendToTarget();
            releaseConnection();
            connectedPeer = null;
        }
    }

    @Override
    public void onDisconnectByLocal(UserInfo client) {
        TransferLog.logError("****onDisconnectByLocal***【" + System.currentTimeMillis());
        // Same matching rule as a remote disconnect, so send and connect listeners hear only about
        // the peer we hold.
        if (null != connectedPeer && client != null
                && connectedPeer.userId == client.userId) {
            connectedPeer = null;
            for (TrackListener l : this.sendListeners) {
                l.onSendStopped();
            }
            if (null != connectListener) {
                connectListener.onStop(client);
            }
        }
        // As with a remote disconnect, the UI message and teardown do not depend on the peer
        // matching.
        if (null != clientHandler) {
            clientHandler.presenter.uiHandler.obtainMessage(104).sendToTarget();
            releaseConnection();
            connectedPeer = null;
        }
    }

    @Override
    public void onDisconnectByException(UserInfo client) {
        TransferLog.logError("****onDisconnectByException*** mClientCallBack=" + clientHandler);
        // Unlike the other disconnect paths, listeners are notified without checking which client
        // dropped, and no UI message is posted.
        for (TrackListener l : this.sendListeners) {
            l.onSendStopped();
        }
        if (null != connectListener) {
            connectListener.onStop(client);
        }
        if (null != clientHandler) {
            releaseConnection();
        }
        // Cleared unconditionally, even when no presenter is attached.
        connectedPeer = null;
    }

    @Override
    public void onClientConnectIn(UserInfo client) {
        Log.e("Send", "*** onClientConnectIn ***" + (null == client ? "client NULL" : client.avatarUrl));
        // A different phone connecting while one is held is turned away: the method returns with
        // connectedPeer and remotePeer unchanged. A reconnect by the same userId, or a null
        // client, falls through.
        if (null != connectedPeer && client != null
                && connectedPeer.userId != client.userId) {
            TransferManager manager = eventForwarder.transferManager;
            try {
                manager.getSession();
            } catch (Throwable e) {
                TransferLog.logError(Log.getStackTraceString(e));
            }
            try {
                manager.getSession();
            } catch (Throwable e) {
                TransferLog.logError(Log.getStackTraceString(e));
            }
            TransferLog.logInfo("There is another mobile phone connected during transmission" + client.nickname);
            return;
        }
        // Both fields are set to the same client, so later messages and cancels go to it.
        connectedPeer = client;
        remotePeer = client;
        if (null != connectListener) {
            connectListener.onStart(client);
        }

    }

    @Override
    public void onReceiveTextMessage(String message) {

    }

    @Override
    public void onApClientExitOk(long sessionId, int serverPort) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApClientStateExitOK***[" + sessionId + ":" + this.sessionId);
        }
        if (null != stateListener) {
            stateListener.stop();
        }

    }

    @Override
    public void onApClientExitFailed(long sessionId) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApClientStateExitFailed***[" + sessionId + ":" + this.sessionId);
        }
        if (null != stateListener) {
            stateListener.stop();
        }

    }

    @Override
    public void onApClientAttached(long sessionId, UserInfo serverInfo) {
        // For the matching session, attachment is reported to send listeners as the end of all
        // files.
        if (sessionId == this.sessionId) {
            for (TrackListener l : this.sendListeners) {
                l.onAllFilesEnd();
            }
        }
    }

    @Override
    public void onHttpApStateOk(String msg) {

    }

    @Override
    public void onApClientFailed(long sessionId, int errorCode) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApClientStateFailed***[" + sessionId + ":" + this.sessionId);
        }
        if (sessionId != this.sessionId) {
            return;
        }
        if (clientHandler != null) {
            Handler handler = clientHandler.presenter.uiHandler;
            // Posts code 105 carrying the boxed error code to the UI thread, then records a
            // failure statistic; both are skipped when no presenter is attached.
            handler.sendMessage(handler.obtainMessage(105, Integer.valueOf(errorCode)));
            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_connect_fail", false);
        }
    }


    @Override
    public void onApClientStateOk(long sessionId, UserInfo serverInfo) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApClientStateOK***[" + sessionId + ":" + this.sessionId + " username="
                    + serverInfo.avatarUrl);
        }
        if (sessionId != this.sessionId) {
            return;
        }
        // remotePeer is set before the presenter check, so messages can be addressed to the server
        // even when no presenter is attached.
        remotePeer = serverInfo;
        if (null != clientHandler) {
            SendPresenter presenter = clientHandler.presenter;
            // The presenter's currentPath takes the server's avatarUrl before code 106 is posted
            // to its UI handler.
            presenter.currentPath = serverInfo.avatarUrl;
            presenter.uiHandler.obtainMessage(106).sendToTarget();
            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_connect_success", false);
        }

    }

    @Override
    public void onMessageSendFailed(NioMessage message) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onMessageSendFailedb***[" + System.currentTimeMillis());
        }
    }

    @Override
    public void onReceiveFileList(UserInfo client, List<MessageInfo> fileList) {
        // Received files go to the cache directory; a slash is appended below if missing so the
        // engine gets a directory prefix.
        String path = FileStorage.getCacheDir().getPath();
        TransferManager manager = eventForwarder.transferManager;
        NioMessageChannel channel = manager.getSession();
        // The session id comes from the channel state attached to the client's selection key,
        // searched first among registered keys and then among pending ones.
        SelectionKey key = channel.keysByUser.get(client.userId);
        if (key == null) {
            key = channel.pendingKeys.get(client.userId);
        }
        long sessionId;
        if (key != null) {
            sessionId = ((ChannelState) key.attachment()).sessionId;
        } else {
            sessionId = 0L;
        }
        // Without a positive session id the list is dropped after logging, so the files are never
        // requested.
        if (sessionId <= 0) {
            TransferLog.logError("Get Session ID Error");
            return;
        }
        if (!path.substring(path.length() - 1, path.length()).equals("/")) {
            path += "/";
        }
        NioMessageChannel receiveChannel = manager.getSession();
        // The engine gets fresh copies rather than the caller's objects; each copy has direction
        // set to 16 and offset reset to 0, and every other field is copied as is.
        ArrayList<MessageInfo> copies = new ArrayList<>();
        for (MessageInfo info : fileList) {
            MessageInfo copy = new MessageInfo();
            copy.fileName = info.fileName;
            copy.fileType = info.fileType;
            copy.length = info.length;
            copy.address = info.address;
            copy.direction = 16;
            copy.createTime = info.createTime;
            copy.modifyTime = info.modifyTime;
            copy.creationTime = info.creationTime;
            copy.timeout = info.timeout;
            copy.extra = info.extra;
            copy.iconPath = info.iconPath;
            copy.packageName = info.packageName;
            copy.versionName = info.versionName;
            copy.mimeType = info.mimeType;
            copy.path = info.path;
            copy.key = info.key;
            copy.tag = info.tag;
            copy.md5 = info.md5;
            copy.offset = 0;
            copy.payload = info.payload;
            copies.add(copy);
        }
        // Hands the copied list, the session id and the slash-terminated cache path to the
        // channel.
        receiveChannel.receiveFileList(sessionId, client, copies, path);

    }

    @Override
    public void onSearchShareOk() {
    }

    @Override
    public void onSearchShareFailed() {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApSearchShareStateFailed***");
        }
    }

    @Override
    public void onSearchShareExitOk() {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApSearchShareStateExitOK***");
        }

    }

    @Override
    public void onSearchShareExitFailed() {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApSearchShareStateExitFailed***");
        }

    }

    @Override
    public void onSearchShareExitAbnormal() {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApSearchShareStateExitAbnormal***");
        }

    }

    @Override
    public void onSearchNewScanResult(Collection<HotspotConfig> tasks) {
        if (TransferConfig.debugEnabled) {
            Log.d("Send", "***onApSearchNewScanResult***");
        }

    }

    @Override
    public void onReceiveFileThumbnail(UserInfo client, MessageInfo fileInfo, byte[] fileContent) {
        Logger.info("janedoe", "onReceiveFileThumbnail=" + fileInfo.address);
        // Nothing is written unless the message names a relative path and carries bytes.
        if (!TextUtils.isEmpty(fileInfo.path) && fileContent != null) {
            File thumbnailsDir = new File(FileStorage.getThumbnailsDir(), "");
            File checkFile = new File(FileStorage.getThumbnailsDir(), fileInfo.path);
            // Rejects names such as ../x that resolve outside the thumbnails directory before any
            // file is opened.
            if (!isInsideDir(thumbnailsDir, checkFile)) {
                TransferLog.logError("Thumbnail path outside thumbnails dir: " + fileInfo.path);
                return;
            }
            // An existing thumbnail is never overwritten; the first copy received wins.
            if (!checkFile.exists()) {
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(checkFile, false));
                    bufferedOutputStream.write(fileContent);
                    bufferedOutputStream.flush();
                } catch (Throwable t) {
                    // Write errors are only logged; a partly written file may stay and will then
                    // block later writes because of the exists check.
                    Logger.log(Logger.Level.ERROR, "MGR", "writeJsonToFile Exception >>>", t);
                } finally {
                    try {
                        if (null != bufferedOutputStream)
                            bufferedOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended to the base so that /data/thumbs2/a does not pass as inside
     * /data/thumbs. The base itself also fails, since its path lacks the trailing separator, and
     * any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onRequestFileNotFound(UserInfo client) {

    }

    @Override
    public void onRequestFileNotPermit(UserInfo client) {

    }

    @Override
    public void onHttpApOk() {
    }

    @Override
    public void onHttpApExitOk() {

    }

    @Override
    public void onHttpApExitFailed() {

    }

    @Override
    public void onHttpApFailed() {

    }

    @Override
    public void onSendFileCancelOk(UserInfo client, MessageInfo info) {
        TransferLog.logDebug("***onSendFileCancelOK***" + info.key + "[" + System.currentTimeMillis());
        // Reports the cancel to send listeners in the same way as a failure with offset 528.
        for (TrackListener l : this.sendListeners) {
            l.onFileCancelled(info);
        }

    }

    @Override
    public void onReceiveFileCancelOk(UserInfo client, MessageInfo info) {
        // A per-file receive cancel is reported to receive listeners as a pause, not as an error.
        for (RecordListener l : this.receiveListeners) {
            l.onFileReceivePaused(info);
        }

    }
}
