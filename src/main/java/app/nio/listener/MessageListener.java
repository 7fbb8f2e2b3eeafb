/*
 * Callback contract through which client registration, text messages, failed sends, disconnects
 * and each stage of incoming and outgoing file transfers are reported. Most transfer callbacks
 * carry a session id, the peer's UserInfo and the MessageInfo that describes the file, which lets
 * an implementer tell concurrent transfers apart.
 */
package app.nio.listener;

import app.nio.message.MessageInfo;
import app.nio.message.type.NioMessage;
import app.transfer.data.UserInfo;

import java.util.List;

/**
 * Events of the message channel and the file transfers, each with the session id of the
 * connection it comes from.
 */
public interface MessageListener {

    void close();

    void onRegisterNewClient(UserInfo userInfo);

    void onRegisterOK(UserInfo userInfo, List<UserInfo> userList);

    void onReceiveTextMessage(String content);

    void onMessageSendFailed(NioMessage message);

    void onDisconnectByRemote(UserInfo userInfo, boolean serverSide);

    /**
     * Takes the same arguments as onDisconnectByRemote, so the two can share one handling routine
     * and differ only in which callback fired.
     */
    void onDisconnectByException(UserInfo userInfo, boolean serverSide);

    void onPrepareReceiveFile(long sessionID, UserInfo userInfo, MessageInfo transfer);

    void onBeginReceiveFile(UserInfo userInfo, MessageInfo transfer);

    /**
     * Reports an int progress, a float speed and the file size together with the session, peer and
     * transfer; onSendProgress has the same shape for the sending side.
     */
    void onReceiveProgress(long sessionID, UserInfo userInfo, MessageInfo transfer, int progress, float speed, long fileSize);

    void onReceivedFileOK(long sessionID, UserInfo userInfo, MessageInfo transfer);

    void dispatchReceivedFileFailed(long sessionID, UserInfo userInfo, MessageInfo transfer);

    void onReceiveFileCancel(long sessionID, UserInfo userInfo, MessageInfo transfer);

    void onReceiveFileCancelOK(long sessionID, UserInfo userInfo, MessageInfo transfer, int error);

    void onRequestFileNotFound(long sessionID, UserInfo userInfo, MessageInfo transfer);

    void onRequestFileNotPermitted(long sessionID, UserInfo userInfo, MessageInfo transfer);

    void onAllFileReceiveOK(long sessionID, UserInfo userInfo);

    void onAllRemoteSendFileCancelOK(long sessionID, UserInfo userInfo);

    void onBeginSendFile(long sessionID, UserInfo userInfo, MessageInfo transfer);

    void onSendProgress(long sessionID, UserInfo userInfo, MessageInfo transfer, int progress, float speed, long fileSize);

    void onSendFileOK(UserInfo userInfo, MessageInfo transfer);

    void onSendFileFailed(long sessionID, UserInfo userInfo, MessageInfo transfer);

    void onSendFileCancelOK(long sessionID, UserInfo userInfo, MessageInfo transfer);
}
