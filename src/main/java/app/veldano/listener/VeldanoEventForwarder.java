/*
 * Acts as one process-wide listener that writes a log line for most veldano events and then passes
 * each event, with its arguments unchanged, to a single delegate VeldanoListener. Callers get the
 * shared object through getInstance and assign delegate before events flow; every callback then
 * logs first and calls the delegate second. It implements VeldanoListener itself, so it can stand
 * where the delegate would. The context, connection, transferManager, processorChannel and
 * delegate fields are public and shared by every user of the singleton, and nothing here
 * synchronizes access to them. Forwarding adds no filtering or decision of its own.
 */
package app.veldano.listener;

import android.content.Context;

import app.veldano.listener.api.VeldanoListener;
import app.nio.message.MessageInfo;
import app.nio.message.type.NioMessage;
import app.transfer.data.BaseTask;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.transfer.session.TransferManager;
import app.transfer.wifi.processor.TaskProcessorChannel;
import app.wifi.channel.ChannelTask;

import java.util.Collection;
import java.util.List;

/**
 * Singleton that logs veldano events and forwards them to the delegate listener.
 */
public class VeldanoEventForwarder implements VeldanoListener {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object; without it another thread could see a non-null reference before the
     * constructor's writes are visible.
     */
    public static volatile VeldanoEventForwarder instance;

    public Context context;

    public ChannelTask connection;

    public TransferManager transferManager;

    /**
     * The queue of the hotspot and connect commands, and the channel whose listener this is.
     */
    public TaskProcessorChannel processorChannel;

    /**
     * Receives every forwarded event, including the boolean answer of onRequestSendFile. Each
     * override calls it with no null check, so it must be assigned before the first event arrives.
     */
    public VeldanoListener delegate;

    /**
     * Lazily creates the shared forwarder with double-checked locking. The outer null test skips
     * the lock once an instance exists. The inner test, made while holding the class lock, stops
     * two threads that both saw null from creating two forwarders. A fresh instance has every
     * field null, delegate included.
     */
    public static VeldanoEventForwarder getInstance() {
        if (null == instance) {
            synchronized (VeldanoEventForwarder.class) {
                if (null == instance) {
                    instance = new VeldanoEventForwarder();
                }
            }
        }
        return instance;
    }

    @Override
    public void onSearchShareFailed() {
        // Each override below keeps the same order, log then forward. Because the log line comes
        // first, it is written even if the delegate throws, and with a null delegate the
        // NullPointerException follows right after it.
        TransferLog.logError("AppVeldano: onSearchShareStateFailed");
        this.delegate.onSearchShareFailed();
    }

    @Override
    public void onApServerExitOk(long serverId) {
        // The AP server callbacks log under the "AppNearfiled -" prefix and with "State" in the
        // event text, so a log search must use that text rather than "AppVeldano" or the method
        // name.
        TransferLog.logError("AppNearfiled - onApServerStateExitOK");
        this.delegate.onApServerExitOk(serverId);
    }

    @Override
    public void onApClientExitOk(long clientId, int serverPort) {
        TransferLog.logError("AppVeldano: onApClientStateExitOK");
        this.delegate.onApClientExitOk(clientId, serverPort);
    }

    @Override
    public void onApClientAttached(long clientId, UserInfo ap) {
        // Forwarded without a log line, unlike the other AP client events.
        this.delegate.onApClientAttached(clientId, ap);
    }

    @Override
    public void onApServerStateOk(long serverId, BaseTask task) {
        TransferLog.logError("AppNearfiled - onApServerStateOK");
        this.delegate.onApServerStateOk(serverId, task);
    }

    @Override
    public void onAllReceiveFileCancelOk(UserInfo client) {
        TransferLog.logInfo("AppVeldano: onAllReceiveFileCancelOK");
        this.delegate.onAllReceiveFileCancelOk(client);
    }

    @Override
    public void onBeginReceiveFile(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onBeginReceiveFile");
        this.delegate.onBeginReceiveFile(client, message);
    }

    @Override
    public void onReceiveFileProgress(UserInfo client, MessageInfo message,
            int progress, float speed, long fileSize) {
        // Progress updates are forwarded without logging. progress, speed and fileSize pass
        // through untouched, so their units and ranges are whatever the caller reports.
        this.delegate.onReceiveFileProgress(client, message, progress, speed,
                fileSize);
    }

    @Override
    public void onReceiveFileThumbnail(UserInfo client, MessageInfo message,
            byte[] thumbnail) {
        TransferLog.logInfo("AppVeldano: onReceiveFileThumbnail");
        this.delegate.onReceiveFileThumbnail(client, message, thumbnail);
    }

    @Override
    public void onReceiveFileList(UserInfo client, List<MessageInfo> files) {
        // Logged under the "TaskProcessor:" prefix, not "AppVeldano:".
        TransferLog.logInfo("TaskProcessor: onReceiveFileList");
        this.delegate.onReceiveFileList(client, files);
    }

    @Override
    public void onMessageSendFailed(NioMessage message) {
        TransferLog.logError("AppVeldano: onMessageSendFailed");
        this.delegate.onMessageSendFailed(message);
    }

    @Override
    public void onHttpApStateOk(String httpServerAddress) {
        // Logged through logError although it reports success. The search, AP server, AP client
        // and HTTP AP events all use logError, while transfer and disconnect events use logInfo,
        // so an error-level filter shows the connection lifecycle but not file transfer steps.
        TransferLog.logError("AppVeldano: onHttpApStateOK");
        this.delegate.onHttpApStateOk(httpServerAddress);
    }

    @Override
    public void onSearchNewScanResult(Collection<HotspotConfig> result) {
        TransferLog.logError("AppVeldano: onSearchNewScanResult");
        this.delegate.onSearchNewScanResult(result);
    }

    @Override
    public void onReceivedByteMessage(byte[] message) {
        TransferLog.logInfo("AppVeldano: onReceivedByteMessage");
        // Only the array reference is passed on, so the delegate sees any later writes the caller
        // makes to that array.
        this.delegate.onReceivedByteMessage(message);
    }

    @Override
    public void onSearchShareOk() {
        TransferLog.logError("AppVeldano: onSearchShareStateOK");
        this.delegate.onSearchShareOk();
    }

    @Override
    public void onApServerExitFailed(long serverId) {
        TransferLog.logError("AppNearfiled - onApServerStateExitFailed");
        this.delegate.onApServerExitFailed(serverId);
    }

    @Override
    public void onApClientFailed(long clientId, int errorCode) {
        TransferLog.logError("AppVeldano: onApClientStateFailed");
        this.delegate.onApClientFailed(clientId, errorCode);
    }

    @Override
    public void onApClientStateOk(long clientId, UserInfo ap) {
        TransferLog.logError("AppVeldano: onApClientStateOK");
        this.delegate.onApClientStateOk(clientId, ap);
    }

    @Override
    public void onDisconnectByException(UserInfo user) {
        TransferLog.logInfo("AppVeldano: onDisconnectByException");
        this.delegate.onDisconnectByException(user);
    }

    @Override
    public void onBeginSendFile(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onBeginSendFile");
        this.delegate.onBeginSendFile(client, message);
    }

    @Override
    public void onSendFileProgress(UserInfo client, MessageInfo message,
            int progress, float speed, long fileSize) {
        this.delegate.onSendFileProgress(client, message, progress, speed,
                fileSize);
    }

    @Override
    public void onReceiveTextMessage(String message) {
        TransferLog.logInfo("AppVeldano: onReceiveTextMessage");
        this.delegate.onReceiveTextMessage(message);
    }

    @Override
    public void onSearchShareExitAbnormal() {
        TransferLog.logError("AppVeldano: onSearchShareStateExitAbnormal");
        this.delegate.onSearchShareExitAbnormal();
    }

    @Override
    public void onApServerExitAbnormal(long serverId) {
        TransferLog.logError("AppNearfiled - onApServerStateExitAbnormal");
        this.delegate.onApServerExitAbnormal(serverId);
    }

    @Override
    public void onRequestFileNotPermit(UserInfo user) {
        TransferLog.logInfo("AppVeldano: onRequestFileNotPermit");
        this.delegate.onRequestFileNotPermit(user);
    }

    @Override
    public void onReceiveFileOk(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onReceiveFileOK");
        this.delegate.onReceiveFileOk(client, message);
    }

    @Override
    public void onSearchShareExitOk() {
        TransferLog.logError("AppVeldano: onSearchShareStateExitOK");
        this.delegate.onSearchShareExitOk();
    }

    @Override
    public void onApClientExitFailed(long clientId) {
        TransferLog.logError("AppVeldano: onApClientStateExitFailed");
        this.delegate.onApClientExitFailed(clientId);
    }

    @Override
    public void onDisconnectByLocal(UserInfo user) {
        TransferLog.logInfo("AppVeldano: onDisconnectByLocal");
        this.delegate.onDisconnectByLocal(user);
    }

    @Override
    public void onSendFileFailed(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onSendFileFailed");
        // Send failures are logged through logInfo, unlike onMessageSendFailed, which uses
        // logError.
        this.delegate.onSendFileFailed(client, message);
    }

    @Override
    public void onSearchShareExitFailed() {
        TransferLog.logError("AppVeldano: onSearchShareStateExitFailed");
        this.delegate.onSearchShareExitFailed();
    }

    @Override
    public void onApServerFailed(long serverId) {
        TransferLog.logError("AppNearfiled - onApServerStateFailed");
        this.delegate.onApServerFailed(serverId);
    }

    @Override
    public void onRequestFileNotFound(UserInfo user) {
        TransferLog.logInfo("AppVeldano: onRequestFileNotFound");
        this.delegate.onRequestFileNotFound(user);
    }

    @Override
    public void onSendFileOk(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onSendFileOK");
        this.delegate.onSendFileOk(client, message);
    }

    @Override
    public void onHttpApExitFailed() {
        TransferLog.logError("AppVeldano: onHttpApStateExitFailed");
        this.delegate.onHttpApExitFailed();
    }

    @Override
    public void onDisconnectByRemote(UserInfo user) {
        TransferLog.logInfo("AppVeldano: onDisconnectByRemote");
        this.delegate.onDisconnectByRemote(user);
    }

    @Override
    public void onReceiveFileFailed(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onReceiveFileFailed");
        this.delegate.onReceiveFileFailed(client, message);
    }

    @Override
    public void onClientConnectIn(UserInfo client) {
        TransferLog.logError("AppNearfiled - onClientConnectIn");
        this.delegate.onClientConnectIn(client);
    }

    @Override
    public void onSendFileCancelOk(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onSendFileCancelOK");
        this.delegate.onSendFileCancelOk(client, message);
    }

    @Override
    public void onHttpApOk() {
        TransferLog.logError("AppVeldano: onHttpApStateOK");
        this.delegate.onHttpApOk();
    }

    @Override
    public void onAllFileReceiveOk(UserInfo client) {
        TransferLog.logInfo("AppVeldano: onAllFileReceiveOK");
        this.delegate.onAllFileReceiveOk(client);
    }

    @Override
    public boolean onRequestSendFile(UserInfo user, MessageInfo message) {
        TransferLog.logError("AppVeldano: onRequestSendFile");
        return this.delegate.onRequestSendFile(user, message);
    }

    @Override
    public void onHttpApFailed() {
        TransferLog.logError("AppVeldano: onHttpApStateFailed");
        this.delegate.onHttpApFailed();
    }

    @Override
    public void onReceiveFileCancelOk(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onReceiveFileCancelOK");
        this.delegate.onReceiveFileCancelOk(client, message);
    }

    @Override
    public void onHttpApExitOk() {
        TransferLog.logError("AppVeldano: onHttpApStateExitOK");
        this.delegate.onHttpApExitOk();
    }

    @Override
    public void onPrepareReceiveFile(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onPrepareReceiveFile");
        this.delegate.onPrepareReceiveFile(client, message);
    }

    @Override
    public void onPrepareSendFile(UserInfo client, MessageInfo message) {
        TransferLog.logInfo("AppVeldano: onPrepareSendFile");
        this.delegate.onPrepareSendFile(client, message);
    }
}
