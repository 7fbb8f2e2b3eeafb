/*
 * Declares the veldano callbacks as one contract. Events about a single server or client carry its
 * long id, and transfer events carry the peer's UserInfo together with the MessageInfo of the file
 * involved. Every method returns void except onRequestSendFile, which answers with a boolean.
 * VeldanoEventForwarder both implements this interface and relays each call to another
 * implementation, so a method added here must also be added and forwarded there.
 */
package app.veldano.listener.api;

import app.nio.message.MessageInfo;
import app.nio.message.type.NioMessage;
import app.transfer.data.BaseTask;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;

import java.util.Collection;
import java.util.List;

/**
 * Receiver for every veldano event: search and share, AP server, AP client, HTTP AP,
 * disconnects, and the prepare, begin, progress and end stages of each file send or receive. All
 * methods are abstract, so an implementation must provide a body for each event, even ones it
 * ignores.
 */
public interface VeldanoListener {

    /**
     * Takes the raw NioMessage rather than a MessageInfo, unlike the file transfer events.
     */
    public abstract void onMessageSendFailed(NioMessage message);

    public abstract void onSearchShareFailed();

    public abstract void onSearchShareExitFailed();

    public abstract void onSearchShareExitAbnormal();

    public abstract void onSearchShareOk();

    public abstract void onSearchShareExitOk();

    public abstract void onSearchNewScanResult(Collection<HotspotConfig> dataSet);

    public abstract void onApServerFailed(long serverId);

    public abstract void onApServerExitOk(long serverId);

    public abstract void onApServerExitFailed(long serverId);

    public abstract void onApServerExitAbnormal(long serverId);

    /**
     * The only AP server event that also carries a BaseTask, named mitmServerTask here, alongside
     * the server id.
     */
    public abstract void onApServerStateOk(long serverId, BaseTask mitmServerTask);

    public abstract void onApClientFailed(long clientId, int errorCode);

    /**
     * The client exit event reports an int server port together with the client id.
     */
    public abstract void onApClientExitOk(long clientId, int serverPort);

    public abstract void onApClientExitFailed(long clientId);

    public abstract void onApClientStateOk(long clientId, UserInfo client);

    /**
     * Has the same parameters as onApClientStateOk but is a separate event, so an implementation
     * must handle both.
     */
    public abstract void onApClientAttached(long clientId, UserInfo ap);

    public abstract void onHttpApOk();

    public abstract void onHttpApFailed();

    public abstract void onHttpApExitOk();

    public abstract void onHttpApExitFailed();

    public abstract void onHttpApStateOk(String serverAddress);

    /**
     * Carries bare bytes with no sender, unlike the UserInfo-based events.
     */
    public abstract void onReceivedByteMessage(byte[] message);

    public abstract void onDisconnectByLocal(UserInfo remote);

    public abstract void onDisconnectByRemote(UserInfo remote);

    public abstract void onDisconnectByException(UserInfo remote);

    public abstract void onRequestFileNotPermit(UserInfo user);

    public abstract void onRequestFileNotFound(UserInfo user);

    public abstract void onReceiveFileCancelOk(UserInfo client, MessageInfo message);

    public abstract void onSendFileCancelOk(UserInfo client, MessageInfo message);

    public abstract void onAllFileReceiveOk(UserInfo client);

    public abstract void onAllReceiveFileCancelOk(UserInfo client);

    public abstract void onClientConnectIn(UserInfo user);

    public abstract void onReceiveTextMessage(String message);

    public abstract void onReceiveFileThumbnail(UserInfo client, MessageInfo message, byte[] tx);

    public abstract void onReceiveFileList(UserInfo client, List<MessageInfo> listX);

    public abstract void onSendFileFailed(UserInfo client, MessageInfo message);

    public abstract void onReceiveFileFailed(UserInfo client, MessageInfo message);

    public abstract void onSendFileOk(UserInfo client, MessageInfo message);

    public abstract void onReceiveFileOk(UserInfo client, MessageInfo message);

    public abstract void onBeginSendFile(UserInfo client, MessageInfo message);

    /**
     * progress is an int, speed a float and fileSize a long. Nothing at this layer checks their
     * ranges.
     */
    public abstract void onSendFileProgress(UserInfo client, MessageInfo message, int sendProgress,
            float speed, long fileSize);

    public abstract void onPrepareSendFile(UserInfo client, MessageInfo message);

    public abstract void onPrepareReceiveFile(UserInfo client, MessageInfo message);

    public abstract void onBeginReceiveFile(UserInfo client, MessageInfo message);

    public abstract void onReceiveFileProgress(UserInfo client, MessageInfo message,
            int receiveProgress, float speed, long fileSize);

    /**
     * Its boolean is the only value any listener returns. VeldanoEventForwarder passes the
     * delegate's answer back as is.
     */
    public abstract boolean onRequestSendFile(UserInfo user, MessageInfo message);

}
