/*
 * Listens for incoming NIO connections and runs the selector loop that serves them, handing reads
 * and writes on each accepted channel to a NioMessageChannel built for the server side.
 * startServer() binds a non-blocking server socket and registers it for OP_ACCEPT. When run() sees
 * that key become acceptable, it calls acceptConnection(), which registers the new channel for
 * OP_READ with a fresh ChannelState. The selector, selectEnabled and state are shared with callers
 * on other threads, as in NioTransferClient. The numeric state codes drive the same quit sequence:
 * notify every key, then call shutdown() once no keys remain or 250 ms have passed at a state
 * check.
 */
package app.transfer.session;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import app.nio.listener.MessageListener;
import app.nio.message.ChannelState;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.util2.FileStorage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.Buffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NioTransferServer implements SelectionKeyHandler, Runnable
{
    /**
     * Opened in the constructor and left null if that fails; run() skips selecting while it is
     * null or closed.
     */
    public Selector selector;

    /**
     * Set by startServer() and closed there again when no port can be bound.
     */
    public ServerSocketChannel serverChannel;

    public NioMessageChannel keyProcessor;

    public List<SelectionKey> closedKeys;

    /**
     * Number of consecutive ports startServer() tries, starting at the requested one; 1 means only
     * that port is tried.
     */
    public int portRange = 1;

    public boolean stopped = false;

    public int state = 0;// 0 - 正常工作;1 - 通知客户端退出;2 - 等待客户端全退出;3 - 服务端退出

    public boolean selectEnabled = true; // for controlling access to selector

    /**
     * run() re-checks state at least every 10 s even with no traffic and no wakeup().
     */
    public int selectTimeout = 10000;// ms

    /**
     * shutdown() sends it message 16 without a null check, so it must be assigned before
     * shutdown() runs.
     */
    public Handler handler;

    public NioTransferServer(UserInfo user, MessageListener messageListener)
    {
        try
        {
            selector = Selector.open();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // Passes true where NioTransferClient passes false, and this server is given to the
        // channel as its SelectionKeyHandler.
        keyProcessor = new NioMessageChannel(selector, user, true, messageListener, this);
        closedKeys = new ArrayList<SelectionKey>();
    }

    /**
     * 启动本地服务端socket
     */
    @SuppressLint("WrongConstant")
    public int startServer(int port)
    {
        // Returns the bound port, or 0 when none of the portRange ports could be bound or an
        // IOException occurs.
        int InitialPort = port;
        try
        {// Create a non-blocking server socket channel

            serverChannel = ServerSocketChannel.open();
            TransferLog.logInfo("startNioServer --- 开始启动服务，获取 serverSocketChannel");
            // register() needs a non-blocking channel, and in this mode accept() does not wait for
            // a client.
            serverChannel.configureBlocking(false);

            // 平台可复用“不是由主动关闭、但仍未完全关闭的”套接字
            serverChannel.socket().setReuseAddress(true);

            // 设置serverSocket的缓存区大小
            ServerSocket serverSocket = serverChannel.socket();
            TransferLog.logError("getReceiveBufferSize: " + serverSocket.getReceiveBufferSize());
            // Set before bind(), because the receive buffer of a listening socket becomes the
            // default for the sockets it accepts. It is only raised, for example from 8192 to
            // 65536.
            if (serverSocket.getReceiveBufferSize() < 65536)
                serverSocket.setReceiveBufferSize(65536);
            TransferLog.logError("Set getReceiveBufferSize: " + serverSocket.getReceiveBufferSize());

            // Bind the server socket to the local host and port
            TransferLog.logInfo("startNioServer --- 开始绑定端口： " + port);
            boolean portOK = false;
            // Tries port, port + 1 and so on while fewer than portRange ports have been tried.
            // With port 8000 and portRange 3, it tries 8000, 8001 and 8002 in turn; with the
            // default portRange of 1, it tries only 8000.
            while (!portOK && (port - InitialPort) < portRange)
            {
                try
                {
                    serverSocket.bind(new InetSocketAddress(port));
                    portOK = true;
                } catch (Throwable e)
                {
                    // Any bind failure, such as a port already in use, moves on to the next port.
                    TransferLog.logError(Log.getStackTraceString(e));
                    port++;
                }
            }
            if (!portOK)
            {
                TransferLog.logInfo("startNioServer --- 绑定端口失败，关闭连接");
                // The unbound channel is closed, and no key is registered.
                serverChannel.close();
                return 0;
            } else
            {
                TransferLog.logInfo("startNioServer --- 绑定端口OK： " + port);
            }

            // run() stays out of select() while register() runs, because register() can block
            // while another thread is inside select() on this selector; the old flag value is then
            // restored.
            boolean selectAllowed = selectEnabled;
            selectEnabled = false;
            TransferLog.logInfo("startNioServer --- 注册serverSocketChannel，并开始监听");
            // Register with the selector
            selector.wakeup();
            // OP_ACCEPT makes run() call acceptConnection() whenever a connection is pending.
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
            selectEnabled = selectAllowed;
            return port;
        } catch (IOException e)
        {
            e.printStackTrace();
            // An IOException while opening, configuring or registering also returns 0.
            return 0;
        }
    }

    /**
     * 关闭所有网络连接，然后退出NioTransferServer
     */
    public final void shutdown()
    {
        // State 3 makes run() return at its next state check.
        state = 3;
        try
        {
            // Wakes a select() that is blocked in run() so it reaches that check.
            selector.wakeup();
            Set<SelectionKey> keys = selector.keys();
            if (keys.size() > 0)
            {
                for (SelectionKey key : keys)
                {
                    // Closes the listening channel and every accepted one; errors are logged
                    // inside closeKey().
                    closeKey(key);
                }
            }
            // The message channel is detached from this handler and dropped; keyProcessor is null
            // from here on.
            keyProcessor.keyHandler = null;
            keyProcessor = null;
            TransferLog.logInfo("关闭所有TransferServer中的连接");
            selector.close();
            TransferLog.logInfo("退出TransferServer.");
        } catch (Throwable e)
        {
            TransferLog.logError(Log.getStackTraceString(e));
        }
        // Runs even when closing failed, because the exceptions above are caught.
        handler.sendEmptyMessage(16);
        stopped = true;
    }

    /**
     * 关闭网络连接
     */
    public final void closeKey(SelectionKey selectionKey)
    {
        try
        {
            // Null or invalid keys are ignored, and so are keys already in closedKeys, so each key
            // is closed once.
            if (null != selectionKey && selectionKey.isValid())
            {
                boolean closed = isKeyClosed(selectionKey);
                if (!closed)
                {
                    TransferLog.logError("closeChannelSafely - 安全关闭SocketChannel. selectionKey=" + selectionKey);
                    ChannelState channelState = (ChannelState) selectionKey.attachment();
                    if (null != channelState)
                        channelState.releaseBuffers();
                    if (selectionKey.channel() instanceof ServerSocketChannel)
                    {
                        TransferLog.logDebug("closeChannelSafely ServerSocketChannel");
                        ServerSocketChannel serverChannel = (ServerSocketChannel) selectionKey.channel();
                        serverChannel.socket().close();
                        serverChannel.close();
                    } else if (selectionKey.channel() instanceof SocketChannel)
                    {
                        TransferLog.logDebug("closeChannelSafely SocketChannel");
                        SocketChannel channel = (SocketChannel) selectionKey.channel();
                        // Only a connected socket is flushed and closed through its Socket, but
                        // channel.close() runs in either case.
                        if (channel.socket().isConnected())
                        {
                            channel.socket().getOutputStream().flush();
                            channel.socket().close();
                        }
                        channel.close();
                    }
                    // The cancelled key still counts in selector.keys() until the next select().
                    selectionKey.cancel();
                    addClosedKey(selectionKey);
                }
            }
        } catch (Throwable e)
        {
            // Any failure is logged, not thrown; if it happens before addClosedKey(), the key is
            // not recorded as closed.
            TransferLog.logError(Log.getStackTraceString(e));
        }
    }

    @Override
    public void setEnabled(boolean value)
    {
        selectEnabled = value;
    }

    @Override
    public boolean isEnabled()
    {
        return selectEnabled;
    }

    /**
     * 判断连接是否已经关闭
     */
    @Override
    public boolean isKeyClosed(SelectionKey selectionKey)
    {
        // A linear search of the list; closeKey() asks it so that each key is closed once.
        boolean closed = closedKeys.contains(selectionKey);
        if (closed)
        {
            TransferLog.logDebug("selectionKey is closed");
        }
        return closed;
    }

    // 标记连接已经关闭
    @Override
    public void addClosedKey(SelectionKey key)
    {
        // Duplicates are not checked here; closeKey() adds a key only after isKeyClosed() has
        // returned false for it.
        closedKeys.add(key);
    }

    public final void acceptConnection(SelectionKey key)
    {
        // The flag value on entry is restored on success and after an IOException.
        boolean selectValue = selectEnabled;
        SelectionKey accptKey = null;
        try
        {// channel() returns either a ServerSocketChannel or SocketChannel,
            // depending upon which type of connection we are expecting. This
            // casting behavior is determined by the channel type used in the
            // registration process
            TransferLog.logInfo("有新的连接请求");
            // The key passed in is the OP_ACCEPT key that startServer() registered.
            SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
            channel.configureBlocking(false);

            // Cleared before wakeup(), so run() does not re-enter select() while the new channel
            // is registered and its state attached.
            selectEnabled = false;
            selector.wakeup();
            // Register with the selector
            accptKey = channel.register(selector, SelectionKey.OP_READ);
            TransferLog.logError("Server getSendBufferSize: " + channel.socket().getSendBufferSize());
            TransferLog.logError("Server getReceiveBufferSize: " + channel.socket().getReceiveBufferSize());
            // Buffers are only raised: 8192 becomes 65536, while 131072 stays as it is.
            if (channel.socket().getSendBufferSize() < 65536)
                channel.socket().setSendBufferSize(65536);
            if (channel.socket().getReceiveBufferSize() < 65536)
                channel.socket().setReceiveBufferSize(65536);
            TransferLog.logError("set getSendBufferSize: " + channel.socket().getSendBufferSize());
            TransferLog.logError("set getReceiveBufferSize: " + channel.socket().getReceiveBufferSize());

            ChannelState channelState = new ChannelState();
            channelState.allocateBuffers();
            // Set to true, where the client's connect() sets false; unlike there, no peer or
            // session id is set.
            channelState.closed = true;
            // receiveDir always ends with exactly one "/". For example, ".../cache" becomes
            // ".../cache/".
            String cacheDir = FileStorage.getCacheDir().getPath();
            String dir = cacheDir.substring(cacheDir.length() - 1, cacheDir.length());
            if (dir.equals("/"))
            {
                channelState.receiveDir = cacheDir;
            } else
            {
                channelState.receiveDir = cacheDir + "/";
            }

            ((Buffer) channelState.messageBuffer).clear();
            // Attached before selectEnabled is restored, so run() does not select this key before
            // it has a state.
            accptKey.attach(channelState);

            selectEnabled = selectValue;

        } catch (IOException e)
        {
            e.printStackTrace();
            // closeKey(null) does nothing, so a failure before register() only logs the error and
            // restores the flag.
            closeKey(accptKey);
            selectEnabled = selectValue;
        }

    }

    @Override
    public void run()
    {
        // Time the quit notice was sent; state 2 measures its 250 ms wait from it.
        long lastQuitNotificationTime = 0;

        TransferLog.logInfo("NioTransferServer Run");
        for (; ; )
        {// DOT NOT remove the for(;;), because code after the switch
            // statement below requires that this function stay in the infinite
            // loop
            if (!stopped && selectEnabled)
            {
                try
                {
                    if (selector != null && selector.isOpen())
                    {
                        // Returns after at most selectTimeout ms, on wakeup(), or when keys are
                        // ready; a result of 0 skips the dispatch.
                        int n = selector.select(selectTimeout);
                        if (n > 0)
                        {
                            Set<SelectionKey> selectedKeys = selector.selectedKeys();
                            for (Iterator<SelectionKey> it = selectedKeys.iterator(); it.hasNext(); )
                            {
                                SelectionKey key = (SelectionKey) it.next();
                                try
                                {
                                    if (null != key && key.isValid())
                                    {
                                        // The checks are independent, so one key can be accepted,
                                        // read and written in a single pass.
                                        if (key.isAcceptable())
                                        {
                                            acceptConnection(key);
                                        }
                                        if (key.isReadable())
                                        {
                                            keyProcessor.readMessage(key);
                                        }
                                        // acceptConnection() or readMessage() may have closed the
                                        // key, and isWritable() on a cancelled key throws
                                        // CancelledKeyException, so validity is checked again.
                                        if (key.isValid() && key.isWritable())
                                        {
                                            keyProcessor.writeMessage(key);
                                        }
                                    }
                                } catch (Throwable e)
                                {
                                    TransferLog.logError(Log.getStackTraceString(e));
                                }
                                // The selector does not clear its selected-key set itself, so each
                                // handled key is removed here; otherwise the next select() would
                                // report it again.
                                it.remove();
                            }
                        }
                    }
                } catch (Throwable e)
                {
                    // Errors from select() itself are logged, and the loop goes on to the state
                    // check.
                    TransferLog.logError(Log.getStackTraceString(e));
                }
            }
            // End of try catches runtime exception and logs it.
            switch (state)
            {
                case 0:
                    break;

                case 1:
                    // 通知所有客户端，本地即将退出
                    lastQuitNotificationTime = System.currentTimeMillis();
                    selector.wakeup();
                    Set<SelectionKey> keys = selector.keys();
                    for (SelectionKey key : keys)
                    {
                        try
                        {// 通知客户端
                            // Every registered key gets the quit command, the listening channel's
                            // key included; a failure on one key is logged and the others are
                            // still tried.
                            keyProcessor.sendQuitCommand(key);
                        } catch (Throwable e)
                        {
                            TransferLog.logError(Log.getStackTraceString(e));
                        }
                    }
                    TransferLog.logInfo("Notify all channels，Prepare to quit and start waiting for the exit response");
                    // The quit commands are sent once; later passes only wait.
                    state = 2;
                    break;

                case 2:
                    boolean canExit;
                    String logInforString = "";

                    // Cancelled keys stay in this set until a later select(), so channels that
                    // have already closed can still be counted here.
                    int remainingKeys = selector.keys().size();
                    if (remainingKeys > 0)
                    {
                        long currentTime = System.currentTimeMillis();
                        // A check 100 ms after the notice loops again, while one at 300 ms goes on
                        // to shutdown() even with keys still open. Because a pass may block in
                        // select(), that check can come later than 250 ms.
                        if (currentTime - lastQuitNotificationTime < 250L)// 250ms
                        {
                            break;
                        }
                        logInforString = "通知客户端退出，已经过250秒，退出TransferServer！";
                        TransferLog.logInfo(logInforString);
                        canExit = true;
                    } else
                    {
                        logInforString = "All channels have been closed, exit TransferServer";
                        TransferLog.logInfo(logInforString);
                        canExit = true;
                    }

                    if (canExit)
                    {
                        shutdown();
                        // The exit from run() after shutdown() has closed every channel and the
                        // selector; state 3 exits as well.
                        return;
                    }

                    break;

                // shutdown() was run by another thread
                case 3:
                    return;

                default:
                    break;
            }
        }
    }
}
