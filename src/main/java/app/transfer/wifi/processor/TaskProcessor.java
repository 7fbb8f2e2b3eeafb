/*
 * Drives one transfer task at a time on the main looper. Submitted commands create a hotspot (16)
 * or join one (32). The result messages that follow start a TransferManager as server or client on
 * SERVER_PORT. The shared TaskProcessorChannel holds the session id, local user, hotspot settings
 * and connect state, and its listener receives every outcome. Each new create or join command
 * first calls release, so the previous task's hotspot, network watch and manager are torn down
 * before the next one starts.
 */
package app.transfer.wifi.processor;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.nio.message.MessageInfo;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.transfer.session.ConnectRetryTask;
import app.transfer.session.TransferManager;
import app.util.AppUtils;
import app.veldano.listener.api.ListenerTag;
import app.wifi.ConnectWaiter;
import app.wifi.HotspotCallback;
import app.wifi.RssiHandler;
import app.wifi.WifiApAdmin;
import app.wifi.WifiApManager;
import app.wifi.channel.ChannelTask;
import app.wifi.hotspot.WifiApConfigs;

/**
 * 传输任务处理器：创建 TransferManager，作为服务端或客户端启动，并把事件交给 channel.listener。
 */
public class TaskProcessor extends Handler implements ListenerTag {

    /**
     * Host of the receiving server. The system property transfer.server.host, e.g. 127.0.0.1,
     * replaces the hotspot address that WifiApAdmin looks up.
     */
    public static final String SERVER_HOST = System.getProperty("transfer.server.host");

    public Context context;
    public TaskProcessorChannel channel;
    /**
     * Replaced by every start call. The previous manager is closed only in release.
     */
    public TransferManager manager;

    /**
     * 267 once registered with the server.
     */
    public int state;

    public TaskProcessor(Context context, TaskProcessorChannel channel) {
        // Bound to the main looper, so handleMessage and every result message posted to this
        // handler run on the main thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.channel = channel;
    }

    /**
     * Starts the receiving server on the port in localUser.flags.
     */
    public boolean startServer(long sessionId, UserInfo localUser) {
        return start(sessionId, localUser, true);
    }

    /**
     * Connects to the server at server.flags; the host is picked here.
     */
    public boolean connect(long sessionId, UserInfo localUser, UserInfo server) {
        // The manager is created and started first. Only after that is the host chosen and the
        // retrying connect handed to the executor.
        if (!start(sessionId, localUser, false)) {
            return false;
        }
        // The host goes into server.account, next to the port already in server.flags.
        server.account = SERVER_HOST != null ? SERVER_HOST : WifiApAdmin.getLocalIpAddress();
        // 1 marks a connect in progress. stop and onConnectServerFailed set it back to 0.
        channel.connectState = 1;
        AppUtils.getExecutor().execute(new ConnectRetryTask(manager, server));
        return true;
    }

    private boolean start(long sessionId, UserInfo localUser, boolean server) {
        channel.sessionId = sessionId;
        manager = new TransferManager(context);
        manager.localUserInfo = localUser;
        // localUser.flags is the port passed to startProcessor, and server decides whether it
        // starts as server or client.
        return manager.startProcessor(localUser.flags, this, server);
    }

    /**
     * Called once the manager has closed its connections.
     */
    public void stop() {
        TransferLog.logInfo("TaskProcessor: stop");
        // 0 clears the registered mark (267) together with the connect state.
        state = 0;
        channel.connectState = 0;
    }

    public void receiveFileFailed(UserInfo userInfo, MessageInfo transfer) {
        channel.listener.onReceiveFileFailed(userInfo, transfer);
    }

    public void onConnectServerFailed(UserInfo server) {
        // Clears the in-progress mark, then reports the port the failed connect was aimed at.
        channel.connectState = 0;
        channel.listener.onApClientFailed(channel.sessionId, server.flags);
    }

    /**
     * Port of the receiving server; the sender connects to the same port.
     */
    public static final int SERVER_PORT = 28100;

    public static volatile TaskProcessor instance;

    /**
     * The Wi-Fi and hotspot controllers the commands drive.
     */
    public WifiApManager apManager;

    /**
     * The command in progress, null when idle.
     */
    public ChannelTask currentTask;

    public static TaskProcessor getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskProcessor.class) {
                if (instance == null) {
                    // The channel and the processor are built together and linked both ways. The
                    // Context of the first call is kept for the singleton's whole life.
                    TaskProcessorChannel channel = new TaskProcessorChannel();
                    instance = new TaskProcessor(context, channel);
                    channel.processor = instance;
                    instance.apManager = new WifiApManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Queues a command. Commands run in order on the main thread, where the hotspot and connect
     * results (2/3, 259/260/261) also arrive.
     */
    public void submit(ChannelTask task) {
        // task.type becomes msg.what, so 16 creates a hotspot and 32 joins one, and the task
        // itself travels in msg.obj.
        sendMessage(obtainMessage(task.type, task));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 16: // 创建热点
                // release first ends any earlier task and reports its exit before this task takes
                // currentTask.
                release();
                currentTask = (ChannelTask) msg.obj;
                // The task's timestamp becomes the session id that every callback for this task
                // carries.
                channel.sessionId = currentTask.timestamp;
                HotspotConfig config = currentTask.config;
                // Android O and later use a local-only hotspot and start the keep-alive thread
                // once. Earlier versions open the AP with the config's ssid, title and security
                // type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (apManager.keepAliveThread == null) {
                        apManager.keepAliveThread = apManager.new KeepAliveThread();
                        apManager.keepAliveThread.start();
                    }
                    // The system picks the SSID and key; HotspotCallback puts them in hotspotTask.
                    apManager.wifiManager.startLocalOnlyHotspot(new HotspotCallback(apManager, channel), this);
                } else {
                    // Before O the requested config is the one peers join, so it is stored as
                    // hotspotTask for onApServerStateOk.
                    channel.hotspotTask = config;
                    apManager.openApBySsid(config.ssid, config.title, config.securityType, false, this);
                }
                break;
            case 2: // 热点创建成功，启动接收服务
                // The server listens on SERVER_PORT through userInfo.flags, which start passes to
                // startProcessor.
                channel.userInfo.flags = SERVER_PORT;
                if (startServer(channel.sessionId, channel.userInfo)) {
                    // The task's forwarder receives the new manager only when the start succeeded.
                    currentTask.forwarder.transferManager = manager;
                    channel.listener.onApServerStateOk(channel.sessionId, channel.hotspotTask);
                } else {
                    channel.listener.onApServerFailed(channel.sessionId);
                }
                break;
            case 3: // 热点创建失败
                channel.listener.onApServerFailed(channel.sessionId);
                break;
            case 32: // 连接热点
                release();
                currentTask = (ChannelTask) msg.obj;
                channel.sessionId = currentTask.timestamp;
                join(currentTask.config);
                break;
            case 259: // 已连上热点，连接接收服务
                // A fresh UserInfo carries only the port, and connect fills in the host.
                UserInfo server = new UserInfo();
                server.flags = SERVER_PORT;
                if (connect(channel.sessionId, channel.userInfo, server)) {
                    currentTask.forwarder.transferManager = manager;
                } else {
                    // Reports 259 as the code when the client manager could not start.
                    channel.listener.onApClientFailed(channel.sessionId, msg.what);
                }
                break;
            case 260: // 连接失败
            case 261: // 连接超时
                // Passes 260 or 261 through, so the listener can tell a failure from a timeout.
                channel.listener.onApClientFailed(channel.sessionId, msg.what);
                break;
            case 0: // 释放
                release();
                break;
        }
    }

    /**
     * Adds and enables the hotspot's network. The RSSI receiver and a ConnectWaiter then report
     * 259 once it is joined, 260 on failure or 261 after 30 s.
     */
    private void join(HotspotConfig config) {
        // Builds the network entry from the config's ssid, title and security type.
        WifiConfiguration wifiConfig = WifiApConfigs.createConfiguration(config.ssid, config.title, config.securityType, "wt");
        int networkId = apManager.wifiManager.addNetwork(wifiConfig);
        apManager.lastSsid = config.ssid;
        apManager.connectFinished = false;
        // The handler gets this processor's looper and the processor itself, so its results reach
        // handleMessage on the main thread.
        apManager.registerRssiReceiver(new RssiHandler(apManager, getLooper(), this), config.ssid);
        apManager.wifiWrapper.enableNetwork(networkId);
        // ConnectWaiter polls on the executor, so the main thread is not held during the wait.
        AppUtils.getExecutor().execute(new ConnectWaiter(apManager, networkId, this));
    }

    /**
     * Ends the command in progress: the hotspot is closed, the watch on the joined network
     * dropped and the engine closed.
     */
    private void release() {
        // With no task there is nothing to release, so command 0 or a new command while idle does
        // nothing here.
        if (currentTask == null) {
            return;
        }
        // Taking the connect slot stops a ConnectWaiter still polling.
        apManager.tryStartConnect();
        apManager.unregisterRssiReceiver();
        apManager.closeAp(this);
        if (manager != null) {
            manager.close();
        }
        // The exit callback follows the task type: 16 reports a server exit, and anything else
        // reports a client exit with SERVER_PORT.
        if (currentTask.type == 16) {
            channel.listener.onApServerExitOk(channel.sessionId);
        } else {
            channel.listener.onApClientExitOk(channel.sessionId, SERVER_PORT);
        }
        // Cleared last, so that the type check above still sees the task that has just ended.
        currentTask = null;
    }
}
