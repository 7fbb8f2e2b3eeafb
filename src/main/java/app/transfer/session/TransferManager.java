/*
 * Runs one file-and-message transfer session, either as a server or as a client, and forwards NIO
 * transfer events to the listener on processor.channel. startProcessor decides the role, saves the
 * local user in the database, and hands the matching NIO endpoint to the shared executor.
 * getSession then returns that endpoint's keyProcessor, and every callback and cancel method works
 * through it. localUserInfo must be set before startProcessor is called, and processor is used by
 * nearly every callback once startProcessor has stored it. close asks the endpoint's select loop
 * to stop, and the handler below later drops both endpoints and stops the processor.
 */
package app.transfer.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.db.DBOperator;
import app.nio.listener.MessageListener;
import app.nio.message.MessageInfo;
import app.nio.message.type.BroadcastMessage;
import app.nio.message.type.NioMessage;
import app.transfer.wifi.processor.TaskProcessor;
import app.transfer.wifi.processor.TaskProcessorChannel;
import app.util.AppUtils;

import java.util.List;

/**
 * 管理文件与消息传输会话的类。
 */
public class TransferManager implements MessageListener {

    /**
     * Equals 3 * 1024 * 1024 = 3,145,728 bytes; it is static, so every manager shares this one
     * value.
     */
    public static int bufferSize = 3 * 1024 * 1024;

    /**
     * 信息处理器对象，
     */
    public NioTransferServer socketServer;
    public NioTransferClient socketClient;
    /**
     * 上下文对象。
     */
    public Context context;

    /**
     * Set by startProcessor; getSession reads it to choose between socketServer and socketClient.
     */
    public boolean isServer;

    /**
     * 数据库对象，当前用户信息，客户端信息，数据处理器。
     */
    public DBOperator database;
    /**
     * clientUserInfo holds the last client passed to onRegisterNewClient.
     */
    public UserInfo localUserInfo, clientUserInfo;
    public TaskProcessor processor;
    /**
     * Becomes true only when startProcessor gets its endpoint onto the executor. close reads it to
     * choose between a full shutdown and only stopping the processor.
     */
    public boolean started = false;

    /**
     * 关闭完成后的回调，清除服务端与客户端对象并停止处理器。
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // close gives this handler to the endpoint it stops. A message whose what is 16 clears
        // both endpoint fields, so getSession returns null from then on, and stops the processor.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 16) {
                socketServer = null;
                socketClient = null;
                processor.stop();
            }
        }
    };

    /**
     * 构造函数，保存上下文对象。
     */
    public TransferManager(Context context) {
        this.context = context;
    }

    /**
     * 启动服务端或客户端。
     *
     * @return 启动成功返回 true。
     */
    public boolean startProcessor(int protocolType, TaskProcessor processor, boolean server) {
        // The protocolType argument is replaced on the next line by localUserInfo.flags, so the
        // passed value has no effect. localUserInfo must be non-null here.
        this.isServer = server;
        // 协议类型取自本地用户信息
        protocolType = localUserInfo.flags;
        this.processor = processor;
        database = DBOperator.getInstance(context);
        // Opens a writable database through a new helper, clears the stored registration info, and
        // then saves the local user, so registration starts again from that user.
        database.database = (database.dbHelper = database.new DatabaseHelper(database.context, "veldano", null, 1)).getWritableDatabase();
        database.clearRegisterInfo();
        TransferLog.logInfo("local remoteUserInfo : " + localUserInfo.userId);
        database.saveRegisterInfo(localUserInfo);

        boolean result = false;
        try {
            if (isServer) {
                socketServer = new NioTransferServer(localUserInfo, this);
                // A startServer result of 0 counts as failure: the database is closed, the server
                // is dropped, and false is returned while started stays false.
                if (socketServer.startServer(protocolType) == 0) {
                    database.database.close();
                    database.dbHelper.close();
                    socketServer = null;
                    return result;
                }
                // The server runs as a task on the shared executor. The client below is handed
                // over the same way, with no start check.
                AppUtils.getExecutor().execute(socketServer);
            } else {
                socketClient = new NioTransferClient(localUserInfo, this);
                AppUtils.getExecutor().execute(socketClient);
            }
            started = true;
            result = true;
        } catch (Throwable ex) {
            TransferLog.logError(Log.getStackTraceString(ex));
        }
        return result;
    }

    /**
     * 获取当前连接的会话
     */
    public final NioMessageChannel getSession() {
        // Returns null when no endpoint has been created for the current role, or when the stop
        // handler has already cleared it.
        if (isServer) {
            if (null == socketServer) {
                return null;
            }
            return socketServer.keyProcessor;
        } else {
            if (null == socketClient) {
                return null;
            }
            return socketClient.keyProcessor;
        }
    }

    @Override
    public void close() {
        // started is cleared before any shutdown work, so a second close call takes the else
        // branch and only stops the processor.
        boolean wasOpen = started;
        started = false;
        if (wasOpen) {
            // The registration info is cleared only while the database is still open, and then the
            // database and its helper are closed.
            if (database != null && database.database.isOpen()) {
                database.clearRegisterInfo();
                database.database.close();
                database.dbHelper.close();
            }
            TransferLog.logInfo("closeProcessor");
            // 请求选择线程停止，结束后通过 handler 回调
            if (socketServer != null) {
                TransferLog.logError("准备停止TransferSocketServer.");
                // selectTimeout is shortened before wakeup so that the loop soon sees the stop
                // request.
                socketServer.selectTimeout = 100;
                socketServer.selector.wakeup();
                // Setting state to 1 and passing the handler makes the shutdown asynchronous: the
                // endpoint fields stay set until the handler gets a message with what 16.
                socketServer.state = 1;
                socketServer.handler = handler;
            } else if (socketClient != null) {
                TransferLog.logError("准备停止TransferClient.");
                socketClient.selectTimeout = 100;
                socketClient.selector.wakeup();
                socketClient.state = 1;
                socketClient.handler = handler;
            }
        } else {
            // A manager that never started has no endpoint to stop, so only the processor is
            // stopped.
            if (processor != null) {
                processor.stop();
            }
        }
    }

    @Override
    public void onReceiveFileCancelOK(long sessionID, UserInfo userInfo, MessageInfo transfer, int error) {
        // Only onPrepareReceiveFile passes 17, after a refused prepare. In that case the next file
        // is requested, or all-files-received is reported when none is left. The cancel paths pass
        // 16 and skip this step.
        if (error == 17) {
            try {
                NioMessageChannel session = getSession();
                if (!session.requestNextFile(sessionID, userInfo)) {
                    onAllFileReceiveOK(sessionID, userInfo);
                }
            } catch (Throwable ex) {
                TransferLog.logError(Log.getStackTraceString(ex));
            }
        }
        // transfer.offset acts as an error code here: 0 reports a clean receive cancel to the
        // listener, and any other value goes to processor.receiveFileFailed.
        if (transfer.offset == 0) {
            TransferLog.logInfo("TaskProcessor: onReceiveFileCancelOK");
            processor.channel.listener.onReceiveFileCancelOk(userInfo, transfer);
        } else {
            this.processor.receiveFileFailed(userInfo, transfer);
        }
    }

    @Override
    public void onReceiveProgress(long sessionID, UserInfo userInfo, MessageInfo transfer, int progress, float speed, long fileSize) {
        this.processor.channel.listener.onReceiveFileProgress(userInfo, transfer, progress, speed, fileSize);
    }

    @Override
    public void onRequestFileNotPermitted(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onRequestFileNotPermit");
        // 向下一个文件发出请求
        NioMessageChannel session = getSession();
        // Sets bufferSize to 18 on the receive file found for this session and creation time, as
        // onReceivedFileOK and onRequestFileNotFound do, before moving on to the next file.
        session.findReceiveFile(sessionID, transfer.creationTime).bufferSize = 18;
        try {
            // Completion is reported only when no file is left to request.
            if (!session.requestNextFile(sessionID, userInfo)) {
                onAllFileReceiveOK(sessionID, userInfo);
            }
        } catch (Throwable ex) {
            TransferLog.logError(Log.getStackTraceString(ex));
        }
        TransferLog.logInfo("TaskProcessor: onRequestFileNotPermit");
        processor.channel.listener.onRequestFileNotPermit(userInfo);
    }

    @Override
    public void onBeginSendFile(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onBeginSendFile");
        TransferLog.logInfo("TaskProcessor: onBeginSendFile");
        processor.channel.listener.onBeginSendFile(userInfo, transfer);
    }

    @Override
    public void onBeginReceiveFile(UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onBeginReceiveFile");
        this.processor.channel.listener.onBeginReceiveFile(userInfo, transfer);
    }

    @Override
    public void onSendFileOK(UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onSendFileOK");
        this.processor.channel.listener.onSendFileOk(userInfo, transfer);
    }

    @Override
    public void onSendFileFailed(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onSendFileFailed");
        this.processor.channel.listener.onSendFileFailed(userInfo, transfer);
    }

    @Override
    public void dispatchReceivedFileFailed(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onReceivedFileFailed");
        this.processor.receiveFileFailed(userInfo, transfer);
    }

    @Override
    public void onReceivedFileOK(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onReceivedFileOK");
        //接收文件后向下一个文件发出请求
        NioMessageChannel session = getSession();
        // The listener hears that this file finished before the next file is requested, so its
        // file-OK callback always comes before any all-files-received callback this call causes.
        session.findReceiveFile(sessionID, transfer.creationTime).bufferSize = 18;

        TransferLog.logInfo("TaskProcessor: onReceiveFileOK");
        processor.channel.listener.onReceiveFileOk(userInfo, transfer);
        try {
            if (!session.requestNextFile(sessionID, userInfo)) {
                onAllFileReceiveOK(sessionID, userInfo);
            }
        } catch (Throwable ex) {
            TransferLog.logError(Log.getStackTraceString(ex));
        }
    }

    /**
     * 文件发送取消成功的回调
     */
    @Override
    public void onSendFileCancelOK(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onSendFileCancelOK");
        try {
            NioMessageChannel session = getSession();
            // Sends the peer a 4433 task message for this transfer. If sending throws, it is only
            // logged, and the listener is still notified below.
            session.sendMessage(AppUtils.createTaskInfo(sessionID, localUserInfo, userInfo, 4433, transfer));
            TransferLog.logError(" -- onSendingFileCanceled -- 发送消息通知对方已经成功停止发送.");
        } catch (Throwable ex) {
            TransferLog.logError(Log.getStackTraceString(ex));
        }
        if (transfer.offset == 0) {
            TransferLog.logInfo("TaskProcessor: onSendFileCancelOK");
            processor.channel.listener.onSendFileCancelOk(userInfo, transfer);
        } else {
            // A nonzero offset is logged as the error code and reported as a send failure instead
            // of a cancel.
            TransferLog.logInfo("TaskProcessor: onSendFileFailed - errorcode: " + transfer.offset);
            processor.channel.listener.onSendFileFailed(userInfo, transfer);
        }
    }

    @Override
    public void onReceiveFileCancel(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onReceiveFileCancel - sessionID: " + sessionID);
        // 会话 ID 为 0 时按文件查找会话
        if (sessionID == 0) {
            TransferLog.logError(" -- cancelReceiveOneFile -- " + userInfo);
            NioMessageChannel session = getSession();
            if (session != null) {
                long foundSessionID = session.fileRegistry.cancelReceiveFile(transfer.creationTime);
                if (foundSessionID == 0 && session.cancelReceiveFileByUser(userInfo.userId, transfer.creationTime)) {
                    onReceiveFileCancelOK(foundSessionID, userInfo, transfer, 16);
                }
            }
        } else {
            TransferLog.logError(" -- cancelReceiveOneFile -- " + userInfo);
            NioMessageChannel session = getSession();
            // The cancel is attempted only when cancelReceiveFileById returns false for this file.
            if (session != null && !session.fileRegistry.cancelReceiveFileById(sessionID, transfer.creationTime)) {
                long userId = userInfo.userId;
                if (session.cancelReceiveFile(sessionID, transfer.creationTime)) {
                    onReceiveFileCancelOK(sessionID, userInfo, transfer, 16);
                }
            }
        }
    }

    @Override
    public void onDisconnectByException(UserInfo userInfo, boolean serverSide) {
        TransferLog.logInfo("CallBack: onDisconnectByException");
        TransferLog.logInfo("TaskProcessor: onDisconnectByException");
        processor.channel.listener.onDisconnectByException(userInfo);
    }

    @Override
    public void onAllFileReceiveOK(long sessionID, UserInfo userInfo) {
        TransferLog.logInfo("CallBack: onAllFileReceiveOK");
        NioMessageChannel session = getSession();
        if (session != null) {
            try {
                // Sends the peer a 4437 task message with no transfer. The listener below is
                // notified even when there is no session or the send throws.
                session.sendMessage(AppUtils.createTaskInfo(sessionID, localUserInfo, userInfo, 4437, null));
            } catch (Throwable ex) {
                TransferLog.logError(Log.getStackTraceString(ex));
            }
        }
        TransferLog.logError(" -- onAllFileReceiveOK -- 发送NIO_COMMAND_FILE_ALL_RECEIVE_OK.");
        TransferLog.logInfo("TaskProcessor: onAllFileReceiveOK");
        processor.channel.listener.onAllFileReceiveOk(userInfo);
    }

    @Override
    public void onSendProgress(long sessionID, UserInfo userInfo, MessageInfo transfer, int progress, float speed, long fileSize) {
        this.processor.channel.listener.onSendFileProgress(userInfo, transfer, progress, speed, fileSize);
    }

    @Override
    public void onAllRemoteSendFileCancelOK(long sessionID, UserInfo userInfo) {
        TransferLog.logInfo("CallBack: onAllRemoteSendFileCancelOK");
        TransferLog.logInfo("CallBack: onAllReceiveFileCancel");
        // Session ID 0 cancels receive files for the whole user. Any other ID marks that session's
        // files as waiting and cancels its registry entry, passing file ID 0.
        if (sessionID == 0) {
            NioMessageChannel session = getSession();
            if (null != session) {
                session.cancelReceiveFiles(userInfo);
                session.fileRegistry.cancelReceiveForUser(userInfo);
            }
        } else {
            NioMessageChannel session = getSession();
            if (null != session) {
                session.markFilesWaiting(sessionID);
                session.fileRegistry.cancelReceiveFileById(sessionID, 0);
            }
        }
        TransferLog.logInfo("CallBack: onAllReceiveFileCancelOK");
        TransferLog.logInfo("TaskProcessor: onAllReceiveFileCancelOK");
        processor.channel.listener.onAllReceiveFileCancelOk(userInfo);
    }

    @Override
    public void onDisconnectByRemote(UserInfo userInfo, boolean serverSide) {
        TransferLog.logInfo("CallBack: onDisconnectByRemote");
        TransferLog.logInfo("TaskProcessor: onDisconnectByRemote");
        processor.channel.listener.onDisconnectByRemote(userInfo);
    }

    @Override
    public void onReceiveTextMessage(String content) {
        TransferLog.logInfo("CallBack: onReceiveTextMessage － " + content.length());
        TransferLog.logInfo("CallBack: onReceiveTextMessage － " + content);
        TransferLog.logInfo("TaskProcessor: onBeginSendFile");
        processor.channel.listener.onReceiveTextMessage(content);
    }

    @Override
    public void onPrepareReceiveFile(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onPrepareReceiveFile");
        TransferLog.logInfo("TaskProcessor: onPrepareReceiveFile");
        // The listener hears about every prepare, including those the registry refuses just below.
        processor.channel.listener.onPrepareReceiveFile(userInfo, transfer);

        NioMessageChannel session = getSession();
        if (session == null) {
            TransferLog.logError("onRemoteSendFileReady messageHandler == null");
            return;
        }
        // A registry result of -1 turns into a receive cancel with error 17, which then moves on
        // to the next file. Any other result answers the peer with a 4358 task message for this
        // transfer.
        if (session.fileRegistry.prepareReceiveFile(sessionID, userInfo, transfer, session) == -1) {
            onReceiveFileCancelOK(sessionID, userInfo, transfer, 17);
        } else {
            try {
                session.sendMessage(AppUtils.createTaskInfo(sessionID, localUserInfo, userInfo, 4358, transfer));
                TransferLog.logInfo("Send message back －－－ NIO_COMMAND_FILE_RECEIVE_READY");
            } catch (Throwable ex) {
                TransferLog.logError(Log.getStackTraceString(ex));
            }
        }
    }

    @Override
    public void onRequestFileNotFound(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        TransferLog.logInfo("CallBack: onRequestFileNotFound");
        // 向下一个文件发出请求
        NioMessageChannel session = getSession();
        session.findReceiveFile(sessionID, transfer.creationTime).bufferSize = 18;
        try {
            if (!session.requestNextFile(sessionID, userInfo)) {
                onAllFileReceiveOK(sessionID, userInfo);
            }
        } catch (Throwable ex) {
            TransferLog.logError(Log.getStackTraceString(ex));
        }

        TransferLog.logInfo("TaskProcessor: onRequestFileNotFound");
        processor.channel.listener.onRequestFileNotFound(userInfo);
        // A file that is not found is reported twice: to the listener as not found, and to the
        // processor as a receive failure.
        this.processor.receiveFileFailed(userInfo, transfer);
    }

    @Override
    public void onMessageSendFailed(NioMessage message) {
        TransferLog.logInfo("CallBack: onMessageSendFailed");
        TransferLog.logInfo("TaskProcessor: onMessageSendFailed");
        processor.channel.listener.onMessageSendFailed(message);
    }

    @Override
    public void onRegisterNewClient(UserInfo userInfo) {
        // Logs the previous clientUserInfo, before the assignment on the next line replaces it.
        TransferLog.logInfo("onRegisterNewClient - clientUserID: " + clientUserInfo);
        clientUserInfo = userInfo;
        TransferLog.logInfo("onRegisterNewUser － " + userInfo.avatarUrl);
        database.saveRegisterInfo(userInfo);
        NioMessageChannel session = getSession();
        if (session != null) {
            try {
                UserInfo remoteUserInfo = localUserInfo;
                // The list is loaded after the new client was saved. The broadcast therefore sends
                // the new client every stored registration, with the local user as sender.
                List<UserInfo> userList = database.loadRegisterInfo();
                BroadcastMessage message = new BroadcastMessage();
                message.sender = remoteUserInfo;
                message.receiver = userInfo;
                message.recipients = userList;
                session.sendMessage(message);
            } catch (Throwable ex) {
                TransferLog.logError(Log.getStackTraceString(ex));
            }
        }
        TransferLog.logError("TaskProcessor: onRegisterNewClientOK");
        processor.channel.listener.onClientConnectIn(userInfo);
    }

    @Override
    public void onRegisterOK(UserInfo userInfo, List<UserInfo> userList) {
        TransferLog.logInfo("CallBack: onRegisterOK");
        TransferLog.logError("TaskProcessor: CONNECT_SERVICE_OK --- SessionID: " + processor.channel.sessionId);
        // Registration with the server sets the processor state to 267 and the channel's
        // connectState to 2, then gives the listener the channel's session ID.
        processor.state = 267;
        TaskProcessorChannel channel = processor.channel;
        channel.connectState = 2;
        channel.listener.onApClientStateOk(channel.sessionId, userInfo);
    }

    public void sendCancelNotice(long sessionID, UserInfo userInfo) {
        try {
            NioMessageChannel session = getSession();
            // Sends the peer a 4436 task message with no transfer. If there is no session or the
            // send throws, the throwable is only logged.
            session.sendMessage(AppUtils.createTaskInfo(sessionID, localUserInfo, userInfo, 4436, null));
            TransferLog.logError(" -- onSendingFileCanceled -- 发送消息通知对方已经成功停止发送.");
        } catch (Throwable ex) {
            TransferLog.logError(Log.getStackTraceString(ex));
        }
    }

    public boolean cancelSendFile(UserInfo userInfo, MessageInfo transfer) {
        // A null transfer becomes file ID 0, and in that case no cancel callback is raised.
        long fileID = transfer == null ? 0 : transfer.creationTime;
        NioMessageChannel session = getSession();
        TransferLog.logError(" -- cancelSendOneFile -- userID: " + userInfo.userId);
        if (session == null) {
            return false;
        }

        long sessionID = session.fileRegistry.cancelSendFile(fileID);

        // The cancel is reported at once only when cancelSendFile returns 0 for a given file. Any
        // other result returns true without a callback.
        if (sessionID == 0 && transfer != null) {
            onSendFileCancelOK(sessionID, userInfo, transfer);
        }
        return true;
    }

    public final boolean cancelSendOneFile(long sessionID, UserInfo userInfo, MessageInfo transfer) {
        // Returns false only when there is no session; the file ID is worked out the same way as
        // in cancelSendFile.
        long fileID = transfer == null ? 0 : transfer.creationTime;
        NioMessageChannel session = getSession();
        TransferLog.logError(" -- cancelSendOneFile -- sessionID: " + sessionID);
        if (session == null) {
            return false;
        }

        // The cancel is reported only when cancelSendFileById returns false for a given file. The
        // method returns true whenever a session exists.
        if (!session.fileRegistry.cancelSendFileById(sessionID, fileID) && transfer != null) {
            onSendFileCancelOK(sessionID, userInfo, transfer);
        }
        return true;
    }

    public final void cancelReceiveOneFile(long sessionID, UserInfo receiveUserInfo, MessageInfo transfer) {
        TransferLog.logError("NioProcessor: -- cancelReceiveOneFile -- sessionID: " + sessionID);
        String str;
        NioMessageChannel session = getSession();
        if (session != null) {
            try {
                // Sends a 4432 task message asking the sender to cancel. Local receive state is
                // not changed here, and the same text is logged when there is no session.
                session.sendMessage(AppUtils.createTaskInfo(sessionID, localUserInfo, receiveUserInfo, 4432, transfer));
                str = " -- onReceivingFileCanceled -- 发送消息通知对方取消发送.";
            } catch (Throwable ex) {
                str = Log.getStackTraceString(ex);
            }
        } else {
            str = " -- onReceivingFileCanceled -- 发送消息通知对方取消发送.";
        }
        TransferLog.logError(str);
    }

    public boolean cancelAllTransfers(UserInfo userInfo) {
        NioMessageChannel session = getSession();

        boolean canceledSomething = false;
        if (session != null) {
            // When no session exists or nothing was canceled, no notice is sent and false is
            // returned. When something was canceled, a notice is sent with session ID 0, covering
            // the whole user.
            canceledSomething = session.fileRegistry.cancelAnySendFile();
        }
        if (canceledSomething) {
            sendCancelNotice(0, userInfo);
        }
        return canceledSomething;
    }
}
