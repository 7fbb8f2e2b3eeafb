/*
 * Opens outgoing NIO connections and runs the selector loop that drives them, handing reads and
 * writes on each connected channel to a NioMessageChannel. connect() registers a non-blocking
 * channel for OP_CONNECT with a ChannelState attached. When run() sees that key become
 * connectable, it calls finishConnect(), which switches the key to OP_WRITE and queues a
 * HeaderMessage. The selector, selectEnabled and state are shared between run() and callers on
 * other threads, and selectEnabled keeps run() out of select() while a channel is registered.
 * Setting state to STATE_NOTIFY_SERVER makes run() send a quit command on every key, wait, and
 * then call shutdown(), which closes all keys and the selector.
 */
package app.transfer.session;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import app.nio.listener.MessageListener;
import app.nio.message.ChannelState;
import app.nio.message.type.HeaderMessage;
import app.nio.message.type.NioMessage;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.util2.FileStorage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 负责为nio的messageChannel建立连接，之后的消息交由MessageChannel来处理。
 */
public class NioTransferClient implements SelectionKeyHandler, Runnable
{
    /**
     * Opened in the constructor and left null if that fails; connect() and run() skip their work
     * when it is null or closed.
     */
    public Selector selector;

    /**
     * Read by run() before each select pass; connect() clears and restores it, and other code can
     * change it through setEnabled().
     */
    public boolean selectEnabled = true;

    /**
     * Handles reads, writes and the message queue of every key; shutdown() sets it to null, so
     * nothing may use it after that.
     */
    public NioMessageChannel keyProcessor;

    public MessageListener listener;

    /**
     * Keys already closed by closeKey(), consulted through isKeyClosed() so that each key is
     * closed once; closeKey() only adds to it.
     */
    public List<SelectionKey> closedKeys;

    /**
     * select() waits at most 10000 ms, so run() re-checks state at least every 10 s even with no
     * traffic and no wakeup().
     */
    public int selectTimeout = 10000;// ms

    /**
     * Holds one of the STATE_ values below and starts at STATE_RUNNING (0), the int default; run()
     * acts on it after every select pass.
     */
    public int state;

    private static final int STATE_RUNNING = 0;// 正常工作

    private static final int STATE_NOTIFY_SERVER = 1;// 通知服务器退出

    private static final int STATE_SHUTTING_DOWN = 2;// 等待所有连接结束

    private static final int STATE_STOPPED = 3;// 已经退出

    /**
     * Set to true at the very end of shutdown(); from then on run() no longer calls select().
     */
    public boolean stopped;

    public UserInfo localUser;

    /**
     * shutdown() sends it message 16 without a null check, so it must be assigned before
     * shutdown() runs.
     */
    public Handler handler;

    public NioTransferClient(UserInfo userInfo, MessageListener listener)
    {
        this.localUser = userInfo;
        try
        {
            // On failure the error is only printed and selector stays null, and the
            // NioMessageChannel below is then built with null.
            selector = Selector.open();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        this.listener = listener;
        // Passes false where NioTransferServer passes true, and this object is given to the
        // channel as its SelectionKeyHandler.
        this.keyProcessor = new NioMessageChannel(selector, localUser, false, listener, this);
        closedKeys = new ArrayList<SelectionKey>();
    }

    /**
     * 启动与服务端的连接
     *
     * @param user 用于网络连接的信息
     */
    @SuppressLint("WrongConstant")
    public void connect(UserInfo user)
    {
        // With a null or closed selector the call does nothing and no connection is started.
        if (selector != null && selector.isOpen())
        {
            SocketChannel socketChannel = null;
            try
            {// Create a non-blocking socket channel
                socketChannel = SocketChannel.open();
                // register() needs a non-blocking channel, and in this mode connect() below
                // returns at once; the connection is completed later in finishConnect().
                socketChannel.configureBlocking(false);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            // The old flag value is saved and restored once the key is set up. Clearing the flag
            // and waking the selector keeps run() out of select(), because register() can block
            // while another thread is inside select() on the same selector.
            boolean selectValue = selectEnabled;
            selectEnabled = false;
            selector.wakeup();
            // Register with the selector
            SelectionKey selectionKey = null;
            try
            {
                // OP_CONNECT makes run() call finishConnect() once the connection attempt succeeds
                // or fails.
                selectionKey = socketChannel.register(selector, SelectionKey.OP_CONNECT);
            } catch (ClosedChannelException e)
            {
                e.printStackTrace();
            } finally
            {
                // No key: the exception that follows goes to the caller, so the flag is restored.
                if (selectionKey == null)
                    selectEnabled = selectValue;
            }

            // Each connection gets its own ChannelState, attached to the key below, so
            // finishConnect() and the message channel can find the peer, buffers and session id.
            ChannelState channelState = new ChannelState();
            channelState.allocateBuffers();
            channelState.peer = user;
            channelState.closed = false;
            // The connect start time serves as the session id. finishConnect() sends it
            // as the sequence of the first HeaderMessage.
            channelState.sessionId = System.currentTimeMillis();

            // receiveDir always ends with exactly one "/". For example, ".../cache" becomes
            // ".../cache/", and ".../cache/" is kept as is.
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
            // run() does not select while the flag is cleared, so this key cannot be dispatched
            // before its state is attached.
            selectionKey.attach(channelState);
            // The buffer sizes are logged before and after the change below; a SocketException
            // leaves a log line without a number.
            StringBuilder builder = new StringBuilder();
            builder.append("getSendBufferSize: ");
            try
            {
                builder.append(socketChannel.socket().getSendBufferSize());
            } catch (SocketException e)
            {
                e.printStackTrace();
            }
            TransferLog.logError(builder.toString());
            builder = new StringBuilder();
            builder.append("getReceiveBufferSize: ");
            try
            {
                builder.append(socketChannel.socket().getReceiveBufferSize());
            } catch (SocketException e)
            {
                e.printStackTrace();
            }
            TransferLog.logError(builder.toString());
            try
            {
                // 1 * 60 * 1000 = 60000 ms, one minute.
                socketChannel.socket().setSoTimeout(1 * 60 * 1000);
            } catch (SocketException e)
            {
                e.printStackTrace();
            }
            try
            {
                // Buffers are only raised, never lowered: a reported 8192 becomes 65536, while
                // 131072 stays as it is. The size is a hint to the platform, so the value logged
                // afterwards can differ from it.
                if (socketChannel.socket().getSendBufferSize() < 65536)
                    socketChannel.socket().setSendBufferSize(65536);
            } catch (SocketException e)
            {
                e.printStackTrace();
            }
            try
            {
                if (socketChannel.socket().getReceiveBufferSize() < 65536)
                    socketChannel.socket().setReceiveBufferSize(65536);
            } catch (SocketException e)
            {
                e.printStackTrace();
            }
            builder = new StringBuilder();
            builder.append("set getSendBufferSize: ");
            try
            {
                builder.append(socketChannel.socket().getSendBufferSize());
            } catch (SocketException e)
            {
                e.printStackTrace();
            }
            TransferLog.logError(builder.toString());
            builder = new StringBuilder();
            builder.append("set getReceiveBufferSize: ");
            try
            {
                builder.append(socketChannel.socket().getReceiveBufferSize());
            } catch (SocketException e)
            {
                e.printStackTrace();
            }
            TransferLog.logError(builder.toString());

            // Restored before connect() is called, so run() selects again and can see the key
            // become connectable.
            selectEnabled = selectValue;

            try
            {
                // user.account is used as the host and user.flags as the port. On a non-blocking
                // channel this returns at once, and the key becomes connectable later. An
                // IOException here is only printed, and the key stays registered.
                socketChannel.connect(new InetSocketAddress(user.account, user.flags));
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (RuntimeException e)
            {
                // For example an unresolved host: the key is closed before the caller retries.
                closeKey(selectionKey);
                throw e;
            }

            TransferLog.logInfo("Connect to : " + user.account + " : " + user.flags);
        }
    }

    /**
     * Returns true for any valid key, including one whose connect is still pending (its interest
     * then stays OP_CONNECT). Returns false, closing the key, when finishConnect() throws. On
     * success the registration HeaderMessage is queued before anything else.
     */
    @SuppressLint("WrongConstant")
    public final boolean finishConnect(SelectionKey key)
    {
        // Only used on the refusal path and the NullPointerException path; the other paths return
        // directly.
        int state = 0;
        try
        {
            if (key != null && key.isValid())
            {
                ChannelState channelState = (ChannelState) key.attachment();
                // Records the time of the last activity on this key. A key without a ChannelState
                // throws NullPointerException here, which is handled by the catch at the end.
                channelState.lastTime = System.currentTimeMillis();
                SocketChannel channel = (SocketChannel) key.channel();
                // If no connect is pending, for example because the channel is already connected,
                // nothing is done and true is returned.
                if (channel != null && channel.isConnectionPending())
                {
                    try
                    {
                        // false means the connection is still in progress: the key keeps
                        // OP_CONNECT, and run() calls this again on the next connectable event.
                        if (channel.finishConnect())
                        {
                            TransferLog.logInfo(" ");
                            // Replacing OP_CONNECT with OP_WRITE makes run() call writeMessage()
                            // for this key, so the queued registration message can be sent.
                            key.interestOps(SelectionKey.OP_WRITE);
                            TransferLog.logInfo("The normal message connection is successfully established and enters the OP_WRITE state");

                            if (listener != null)
                                TransferLog.logInfo("CallBack: onConnectServerOK");

                            // 连接建立后先发送注册信息
                            NioMessage msg = new HeaderMessage();
                            msg.sender = localUser;
                            msg.receiver = null;
                            msg.sequence = channelState.sessionId;
                            keyProcessor.enqueueMessage(key, msg);
                            TransferLog.logInfo("Send a message －－－ TYPE_REGISTER_INFO");

                        }
                    } catch (Throwable e)
                    {
                        // A refused connection: the key is closed and the processor told.
                        TransferLog.logError(Log.getStackTraceString(e));
                        TransferLog.logInfo("Connection creation is abnormal and will be closed!");
                        closeKey(key);
                        ((TransferManager) listener).processor.onConnectServerFailed(channelState.peer);
                        state = 0;
                        return state != 0;
                    }
                }
                return true;
            }
        } catch (NullPointerException e)
        {
            // Reached for example when the key has no ChannelState; true is returned only if the
            // key has become invalid in the meantime, and false otherwise.
            if (!key.isValid())
                state = 1;
        }
        return state != 0;
    }

    /**
     * 关闭网络连接
     */
    public final void closeKey(SelectionKey selectionKey)
    {
        try
        {
            // Null or invalid keys are ignored, and so are keys already in closedKeys, so a second
            // call for the same key does nothing.
            if (null != selectionKey && selectionKey.isValid())
            {
                boolean closed = isKeyClosed(selectionKey);
                if (!closed)
                {
                    TransferLog.logError("closeChannelSafely - 安全关闭SocketChannel.");
                    ChannelState channelState = (ChannelState) selectionKey.attachment();
                    // Buffers are released before the socket is closed; a key without a
                    // ChannelState skips this step.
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
                        // channel.close() runs in either case, so a pending connect is closed too.
                        if (channel.socket().isConnected())
                        {
                            channel.socket().getOutputStream().flush();
                            channel.socket().close();
                        }
                        channel.close();
                    }
                    // cancel() removes the key from the selector only at its next select(); until
                    // then the key still counts in selector.keys().
                    selectionKey.cancel();
                    addClosedKey(selectionKey);
                }
            }
        } catch (Throwable e)
        {
            // Any failure is logged, not thrown, so loops over many keys keep going; if it happens
            // before addClosedKey(), the key is not recorded as closed.
            TransferLog.logError(Log.getStackTraceString(e));
        }
    }

    /**
     * 关闭所有网络连接，然后退出NioTransferClient
     */
    public final void shutdown()
    {
        // Set first, so that run() returns at its next state check instead of carrying on.
        state = STATE_STOPPED;
        try
        {
            // Wakes a select() that is blocked in run() so it reaches that check.
            selector.wakeup();
            Set<SelectionKey> keys = selector.keys();
            if (keys.size() > 0)
            {
                for (SelectionKey key : keys)
                {
                    // Closes every registered key, including pending connects; errors are logged
                    // inside closeKey().
                    closeKey(key);
                }
            }
            // The message channel is detached from this handler and dropped; keyProcessor is null
            // from here on.
            keyProcessor.keyHandler = null;
            keyProcessor = null;
            TransferLog.logInfo("关闭所有TransferClient中的连接");
            selector.close();
            TransferLog.logInfo("退出TransferClient.");
        } catch (Throwable e)
        {
            TransferLog.logError(Log.getStackTraceString(e));
        }
        // Runs even when closing failed, because the exceptions above are caught.
        handler.sendEmptyMessage(16);
        stopped = true;
    }

    /**
     * Lets other code pause and resume select() in run() in the same way connect() does.
     */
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

    @Override
    public void run()
    {
        // Time the quit notice was sent; STATE_SHUTTING_DOWN measures its 250 ms wait from it.
        long lastQuitNotificationTime = 0;
        TransferLog.logInfo("NioTransferClient Run");
        for (; ; )
        {// DOT NOT remove the for(;;), because code after the switch
            // statement below requires that this function stay in the infinite
            // loop
            if (!stopped && selectEnabled)
            {
                // While selectEnabled is false, the loop skips select() and goes straight to the
                // state check, repeating without any pause until the flag is restored.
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
                                SelectionKey selectionKey = (SelectionKey) it.next();
                                try
                                {
                                    if (selectionKey != null && selectionKey.isValid())
                                    {
                                        // The three checks are independent, so one key can be
                                        // finished, read and written in a single pass.
                                        if (selectionKey.isConnectable())
                                        {
                                            finishConnect(selectionKey);
                                        }
                                        if (selectionKey.isReadable())
                                        {
                                            keyProcessor.readMessage(selectionKey);
                                        }
                                        // finishConnect() or readMessage() may have closed the
                                        // key, and isWritable() on a cancelled key throws
                                        // CancelledKeyException, so validity is checked again.
                                        if (selectionKey.isValid() && selectionKey.isWritable())
                                        {
                                            keyProcessor.writeMessage(selectionKey);
                                        }
                                    }
                                } catch (Throwable e)
                                {
                                    // A failure on one key is logged, and the remaining selected
                                    // keys are still handled.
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
                    // Errors from select() itself, for example on a closed selector, are logged,
                    // and the loop goes on to the state check.
                    TransferLog.logError(Log.getStackTraceString(e));
                }
            }
            // End of try catches runtime exception and logs it.
            switch (state)
            {
                case STATE_RUNNING:
                    break;

                case STATE_NOTIFY_SERVER:

                    // 通知服务端，本地即将退出
                    lastQuitNotificationTime = System.currentTimeMillis();
                    selector.wakeup();
                    Set<SelectionKey> keys = selector.keys();
                    for (SelectionKey key : keys)
                    {
                        try
                        {
                            TransferLog.logInfo("通知服务端，notifyRemoteToQuit");
                            // Every registered key gets the quit command, including any still
                            // connecting; a failure on one key is logged and the others are still
                            // tried.
                            keyProcessor.sendQuitCommand(key);
                        } catch (Throwable e)
                        {
                            TransferLog.logError(Log.getStackTraceString(e));
                        }
                    }
                    TransferLog.logInfo("Notification server，Ready to quit");

                    // The quit commands are sent once; later passes only wait.
                    state = STATE_SHUTTING_DOWN;
                    break;

                case STATE_SHUTTING_DOWN:
                    boolean canExit;

                    // Cancelled keys stay in this set until a later select(), so channels that
                    // have already closed can still be counted here.
                    int remainingKeys = selector.keys().size();
                    if (remainingKeys > 0)
                    {
                        String logInforString = "";
                        long currentTime = System.currentTimeMillis();
                        // A check 100 ms after the notice breaks out and loops again. A check at
                        // 300 ms goes on to shutdown() even with keys still open; since a pass may
                        // block in select(), that check can come much later than 250 ms.
                        if (currentTime - lastQuitNotificationTime < 250L)// 250ms
                        {
                            break;
                        }
                        logInforString = "Notification server，Already" + 250 + "second，drop out\nTransferClient！";

                        TransferLog.logInfo(logInforString);
                        canExit = true;
                    } else
                    {
                        String logInforString = "";
                        TransferLog.logInfo("all" + logInforString + "channelIt has been closed\n，drop outTransferClient");
                        canExit = true;
                    }

                    if (canExit)
                    {
                        // Closes all keys and the selector and sets state to STATE_STOPPED.
                        shutdown();
                        // The way out of run() after shutdown() has closed the selector;
                        // STATE_STOPPED leaves as well.
                        return;
                    }

                    break;


                // shutdown() was run by another thread
                case STATE_STOPPED:
                    return;

                default:
                    break;
            }
        }
    }

}
