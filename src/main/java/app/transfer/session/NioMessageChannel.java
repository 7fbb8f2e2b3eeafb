/*
 * Runs the message protocol for every connection on one selector. Outgoing messages are queued per
 * key and written when the key becomes writable. Incoming frames are read, deserialized and sent
 * by type to the listener or to the app-level listener. Registration files a peer's key in
 * keysByUser and in the file manager's send and receive maps under the session id, and closeKey
 * removes it from all of them. The receive side works through each session's offered file list one
 * request at a time, with bufferSize as each file's state, while FileTransferManager moves the
 * file bytes.
 */
package app.transfer.session;

import android.util.Log;

import app.nio.listener.MessageListener;
import app.nio.message.ChannelState;
import app.nio.message.MessageInfo;
import app.nio.message.type.BroadcastMessage;
import app.nio.message.type.BytesMessage;
import app.nio.message.type.HeaderMessage;
import app.nio.message.type.ListMessage;
import app.nio.message.type.NioMessage;
import app.nio.message.type.RawMessage;
import app.nio.message.type.StringMessage;
import app.nio.message.type.TargetMessage;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.util.AppUtils;
import app.util.CommonUtils;
import app.veldano.listener.api.VeldanoListener;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息通道：为一个选择器上的所有连接分帧、排队并分发消息。
 * Every frame starts with 6 bytes, a char tag and an int length: 'F' frames carry file data for
 * FileTransferManager, 'M' frames one serialized NioMessage.
 */
public class NioMessageChannel {

    /**
     * 接收端请求文件列表中的下一个文件
     */
    public static final int FILE_REQUEST = 4353;
    /**
     * 发送端已找到文件，准备发送
     */
    public static final int FILE_SEND_READY = 4354;
    /**
     * 发送端找不到请求的文件
     */
    public static final int FILE_NOT_FOUND = 4355;
    /**
     * 对方即将退出
     */
    public static final int QUIT = 4112;

    public Selector selector;
    public UserInfo localUser;
    public boolean isServer;
    public MessageListener listener;
    public SelectionKeyHandler keyHandler;
    /**
     * Handles 'F' frames and file sending. It is built with the same selector, user, listener and
     * handler. register and closeKey keep its sendKeys and receiveKeys maps in step.
     */
    public FileTransferManager fileRegistry;

    /**
     * Registered peers by user id. A client's key waits in pendingKeys, under the server's id,
     * until the server answers its registration.
     */
    public Map<Long, SelectionKey> keysByUser = new ConcurrentHashMap<>();
    /**
     * Filled by enqueueMessage when a HeaderMessage is queued. It is emptied by the 4129 reply or
     * by closeKey.
     */
    public Map<Long, SelectionKey> pendingKeys = new ConcurrentHashMap<>();

    /**
     * Messages waiting for their key to become writable.
     */
    public final HashMap<SelectionKey, LinkedList<NioMessage>> queues = new HashMap<>();

    /**
     * The files offered to this side, by session id. bufferSize is the state of each: 16 waiting,
     * 17 requested, 18 done.
     */
    public Map<Long, List<MessageInfo>> receiveLists = new ConcurrentHashMap<>();

    public NioMessageChannel(Selector selector, UserInfo localUser, boolean isServer, MessageListener listener, SelectionKeyHandler keyHandler) {
        this.selector = selector;
        this.localUser = localUser;
        this.isServer = isServer;
        this.listener = listener;
        this.keyHandler = keyHandler;
        this.fileRegistry = new FileTransferManager(selector, localUser, listener, keyHandler);
    }

    /**
     * Queues the message for its receiver. Returns false when no connection to it is known.
     */
    public boolean sendMessage(NioMessage message) {
        // A null receiver or an unknown user id gives a null key, and a key cancelled by closeKey
        // is invalid. In both cases onMessageSendFailed is called before false is returned.
        SelectionKey key = message.receiver == null ? null : keysByUser.get(message.receiver.userId);
        if (key == null || !key.isValid()) {
            listener.onMessageSendFailed(message);
            return false;
        }
        enqueueMessage(key, message);
        return true;
    }

    /**
     * Adds the message to the key's queue, creating the queue on first use, and turns on OP_WRITE
     * so the selector loop calls writeMessage for it.
     */
    public void enqueueMessage(SelectionKey key, NioMessage message) {
        if (message instanceof HeaderMessage) {
            // The key has to carry a ChannelState whose peer is already set, otherwise this throws
            // NullPointerException. The key stays parked under that peer id until the 4129 reply.
            pendingKeys.put(((ChannelState) key.attachment()).peer.userId, key);
        }
        synchronized (queues) {
            LinkedList<NioMessage> queue = queues.get(key);
            if (queue == null) {
                queues.put(key, queue = new LinkedList<>());
            }
            queue.add(message);
            // The interest change is made under the queues lock, so it cannot interleave with
            // writeMessage clearing OP_WRITE after finding the queue empty.
            key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
        }
        // wakeup makes a selector that is blocked in select see the new OP_WRITE interest now,
        // rather than after its next event.
        selector.wakeup();
    }

    /**
     * writeMessage calls this while already holding the queues lock. Java monitors are reentrant,
     * so the nested lock is allowed.
     */
    public boolean haveNextMessage(SelectionKey key) {
        synchronized (queues) {
            LinkedList<NioMessage> queue = queues.get(key);
            return queue != null && !queue.isEmpty();
        }
    }

    /**
     * Writes one queued message, or else one frame of the file being sent.
     */
    public void writeMessage(SelectionKey key) {
        ChannelState state = (ChannelState) key.attachment();
        NioMessage message;
        synchronized (queues) {
            LinkedList<NioMessage> queue = queues.get(key);
            // poll takes at most one message per writable event, so a long queue drains over
            // several calls.
            message = queue == null ? null : queue.poll();
        }
        try {
            if (message != null) {
                // Queued messages go first. While any message is waiting, no file frame is
                // written.
                writeFrame(key, 'M', CommonUtils.serialize(message));
            } else if (state.sendState == 258) {
                fileRegistry.sendFileData(key);
            }
        } catch (IOException e) {
            TransferLog.logError(Log.getStackTraceString(e));
            closeKey(key, true);
            return;
        }
        synchronized (queues) {
            // closeKey may have cancelled the key in the meantime, and interestOps on a cancelled
            // key throws CancelledKeyException.
            if (key.isValid()) {
                // OP_WRITE stays on only while messages are queued or sendState is 258. Otherwise
                // the key waits for reads only, and a socket that is always writable does not wake
                // the selector.
                key.interestOps(haveNextMessage(key) || state.sendState == 258 ? SelectionKey.OP_READ | SelectionKey.OP_WRITE : SelectionKey.OP_READ);
            }
        }
    }

    /**
     * Reads one frame header and hands the frame on; a partly read header waits for the next call.
     */
    public void readMessage(SelectionKey key) {
        ChannelState state = (ChannelState) key.attachment();
        SocketChannel channel = (SocketChannel) key.channel();
        try {
            // frameHeader keeps the bytes read so far between calls. A read of -1 means the peer
            // closed the connection.
            if (channel.read(state.frameHeader) < 0) {
                onChannelClosed(key);
                return;
            }
            if (state.frameHeader.hasRemaining()) {
                return;
            }
            // flip switches the buffer to reading, the tag and the length come out in write order,
            // and clear readies the buffer for the next header.
            state.frameHeader.flip();
            char tag = state.frameHeader.getChar();
            int length = state.frameHeader.getInt();
            state.frameHeader.clear();
            // File frames hand the body to the file manager, which reads the length bytes itself.
            // Any tag other than 'F' is treated as a message frame.
            if (tag == 'F') {
                fileRegistry.receiveFileData(key, length, this);
                return;
            }
            ByteBuffer body = state.messageBuffer;
            body.clear();
            // The body reuses the state's messageBuffer. A length larger than its capacity makes
            // limit throw IllegalArgumentException.
            body.limit(length);
            // Unlike the header, the body is read to the end here, so a message body is never
            // split across calls.
            while (body.hasRemaining()) {
                if (channel.read(body) < 0) {
                    onChannelClosed(key);
                    return;
                }
            }
            // Only the body's bytes go to deserialize. For example, length 120 copies the first
            // 120 bytes of the backing array.
            dispatch(key, state, (NioMessage) CommonUtils.deserialize(Arrays.copyOf(body.array(), length)));
        } catch (IOException e) {
            TransferLog.logError(Log.getStackTraceString(e));
            closeKey(key, true);
        }
    }

    private void dispatch(SelectionKey key, ChannelState state, NioMessage message) {
        UserInfo from = message.sender;
        long sessionID = message.sequence;
        // info is set only for a TargetMessage. The file cases below read it, so they expect that
        // type.
        MessageInfo info = message instanceof TargetMessage ? ((TargetMessage) message).message : null;
        switch (message.type) {
            case 288:   // 服务端：客户端注册
                state.peer = from;
                // On the server, the client's message sequence becomes the session id, and
                // register files the key under it.
                state.sessionId = sessionID;
                register(key, state, from);
                listener.onRegisterNewClient(from);
                break;
            case 4129:  // 客户端：服务端已接受注册
                state.peer = from;
                // The key no longer waits, and values().remove drops it whichever peer id it was
                // parked under.
                pendingKeys.values().remove(key);
                register(key, state, from);
                listener.onRegisterOK(from, ((BroadcastMessage) message).recipients);
                break;
            case 368:
                app().onReceiveFileList(from, ((ListMessage) message).targets);
                break;
            case 352:
                app().onReceiveFileThumbnail(from, ((BytesMessage) message).target, ((BytesMessage) message).payload);
                break;
            case 528:
                app().onReceivedByteMessage(((RawMessage) message).data);
                break;
            case 336:
                listener.onReceiveTextMessage(((StringMessage) message).text);
                break;
            case FILE_REQUEST:  // 发送端
                // The reply goes back on the same key and carries info back. It is FILE_SEND_READY
                // when info.key names an existing file, and FILE_NOT_FOUND otherwise.
                int reply = new File(info.key).exists() ? FILE_SEND_READY : FILE_NOT_FOUND;
                enqueueMessage(key, AppUtils.createTaskInfo(sessionID, localUser, from, reply, info));
                break;
            case FILE_SEND_READY:
                listener.onPrepareReceiveFile(sessionID, from, info);
                break;
            case FILE_NOT_FOUND:
                listener.onRequestFileNotFound(sessionID, from, info);
                break;
            case 4358:  // 接收端已准备好，开始发送文件数据
                // A result of -1 from prepareSendFile is reported to the listener as a completed
                // cancel.
                if (fileRegistry.prepareSendFile(sessionID, from, info) == -1) {
                    listener.onSendFileCancelOK(sessionID, from, info);
                }
                break;
            // Casts the listener to TransferManager, so for this type the listener has to be one.
            case 4432:
                ((TransferManager) listener).cancelSendOneFile(sessionID, from, info);
                break;
            case 4433:
                listener.onReceiveFileCancel(sessionID, from, info);
                break;
            case 4436:
                listener.onAllRemoteSendFileCancelOK(sessionID, from);
                break;
            case 4437:
                app().onAllFileReceiveOk(from);
                break;
            case QUIT:
                // QUIT closes the key as a remote disconnect, not as an error.
                onChannelClosed(key);
                break;
            default:
                // Unknown types are only logged, and the connection stays open.
                TransferLog.logError("Unknown message type: " + message.type);
        }
    }

    /**
     * Files the key under the peer's user id and under the session id in both file maps.
     */
    private void register(SelectionKey key, ChannelState state, UserInfo user) {
        keysByUser.put(user.userId, key);
        // The string literal is interned, so every block that locks "CHANNEL_LIST" shares this one
        // lock with closeKey.
        synchronized ("CHANNEL_LIST") {
            fileRegistry.sendKeys.put(state.sessionId, key);
            fileRegistry.receiveKeys.put(state.sessionId, key);
        }
    }

    private VeldanoListener app() {
        // Reaches the app-level listener through TransferManager's processor channel. It works
        // only when listener is a TransferManager.
        return ((TransferManager) listener).processor.channel.listener;
    }

    private void writeFrame(SelectionKey key, char tag, byte[] data) throws IOException {
        // The frame is the tag, then the length, then the body. For example, 100 bytes of data
        // give a 106-byte frame whose length field is 100.
        ByteBuffer frame = ByteBuffer.allocate(6 + data.length);
        frame.putChar(tag).putInt(data.length).put(data).flip();
        // A non-blocking write may take only part of the buffer, so the write is repeated until
        // the frame has gone out.
        while (frame.hasRemaining()) {
            ((SocketChannel) key.channel()).write(frame);
        }
    }

    /**
     * Tells the peer of the key that this side quits. The listening key has no state and is
     * skipped.
     */
    public void sendQuitCommand(SelectionKey key) throws IOException {
        ChannelState state = (ChannelState) key.attachment();
        if (state != null && key.isValid()) {
            writeFrame(key, 'M', CommonUtils.serialize(AppUtils.createTaskInfo(state.sessionId, localUser, state.peer, QUIT, null)));
        }
    }

    public void onChannelClosed(SelectionKey key) {
        closeKey(key, false);
    }

    private void closeKey(SelectionKey key, boolean byException) {
        // The handler's closed set makes closing idempotent. A second call for the same key, such
        // as a read failure after QUIT, returns here without reporting again.
        if (keyHandler.isKeyClosed(key)) {
            return;
        }
        ChannelState state = (ChannelState) key.attachment();
        // The key is removed from every map and queue before it is cancelled, so no later send or
        // file step finds it.
        keysByUser.values().remove(key);
        pendingKeys.values().remove(key);
        // The session's offered file list is dropped along with the connection.
        receiveLists.remove(state.sessionId);
        synchronized ("CHANNEL_LIST") {
            fileRegistry.sendKeys.values().remove(key);
            fileRegistry.receiveKeys.values().remove(key);
        }
        synchronized (queues) {
            queues.remove(key);
        }
        key.cancel();
        try {
            key.channel().close();
        } catch (IOException e) {
            TransferLog.logError(Log.getStackTraceString(e));
        }
        // The key is recorded as closed only after the cleanup. The listener is told last, and
        // byException picks which callback it gets.
        keyHandler.addClosedKey(key);
        if (byException) {
            listener.onDisconnectByException(state.peer, isServer);
        } else {
            listener.onDisconnectByRemote(state.peer, isServer);
        }
    }

    /**
     * Keeps the offered files of the session and asks the sender for the first one. dir is the
     * folder for files that name no target path.
     */
    public void receiveFileList(long sessionID, UserInfo user, ArrayList<MessageInfo> fileList, String dir) {
        // dir is stored only when the session's key is known. The list is kept and the first
        // request is sent either way.
        SelectionKey key = fileRegistry.receiveKeys.get(sessionID);
        if (key != null) {
            ((ChannelState) key.attachment()).receiveDir = dir;
        }
        receiveLists.put(sessionID, fileList);
        requestNextFile(sessionID, user);
    }

    /**
     * Asks the sender for the next waiting file. Returns false when none is left.
     */
    public boolean requestNextFile(long sessionID, UserInfo user) {
        List<MessageInfo> files = receiveLists.get(sessionID);
        if (files != null) {
            // Takes the first file still at 16 and marks it 17 before asking for it, so repeated
            // calls step through the list one file at a time. For example, states [18, 17, 16] ask
            // for the third file.
            for (MessageInfo info : files) {
                if (info.bufferSize == 16) {
                    info.bufferSize = 17;
                    sendMessage(AppUtils.createTaskInfo(sessionID, localUser, user, FILE_REQUEST, info));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches creationTime as the file id. The first match wins, and null means the session or the
     * file is unknown.
     */
    public MessageInfo findReceiveFile(long sessionID, long fileId) {
        List<MessageInfo> files = receiveLists.get(sessionID);
        if (files != null) {
            for (MessageInfo info : files) {
                if (info.creationTime == fileId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Drops a file that is offered but not yet done. Returns false when there is none.
     */
    public boolean cancelReceiveFile(long sessionID, long fileId) {
        MessageInfo info = findReceiveFile(sessionID, fileId);
        // A file already at 18 also returns false, so a second cancel of the same file returns
        // false.
        if (info == null || info.bufferSize == 18) {
            return false;
        }
        info.bufferSize = 18;
        return true;
    }

    public boolean cancelReceiveFileByUser(long userId, long fileId) {
        // Goes from user id to key to session id, and returns false when the user has no
        // registered key.
        SelectionKey key = keysByUser.get(userId);
        return key != null && cancelReceiveFile(((ChannelState) key.attachment()).sessionId, fileId);
    }

    public void cancelReceiveFiles(UserInfo user) {
        SelectionKey key = keysByUser.get(user.userId);
        if (key != null) {
            // Drops the whole offered list, so requestNextFile then returns false for that
            // session.
            receiveLists.remove(((ChannelState) key.attachment()).sessionId);
        }
    }

    /**
     * Puts every file of the session that is not done back to waiting.
     */
    public void markFilesWaiting(long sessionID) {
        List<MessageInfo> files = receiveLists.get(sessionID);
        if (files != null) {
            for (MessageInfo info : files) {
                // Requested files at 17 go back to 16 as well, so requestNextFile will ask for
                // them again. Files at 18 stay done.
                if (info.bufferSize != 18) {
                    info.bufferSize = 16;
                }
            }
        }
    }
}
