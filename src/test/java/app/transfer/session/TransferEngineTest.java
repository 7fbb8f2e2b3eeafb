/*
 * Runs two TaskProcessor instances in one JVM. One listens and the other connects over loopback.
 * Each is wrapped in a Side whose proxy listener records every callback name in arrival order.
 * startReceiver opens the receiver's server on a free port before each test, and most tests then
 * call connect, which waits for the sender's onApClientStateOk before offering files through
 * offer. The receiving listener accepts each offered list by calling receiveFileList. The tests
 * compare the copied bytes on external storage and the collapsed event sequences from steps(). A
 * few tests drive NioTransferClient and NioTransferServer directly, and close shuts down whichever
 * managers exist after every test.
 */
package app.transfer.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.nio.message.ChannelState;
import app.nio.message.MessageInfo;
import app.nio.message.type.ListMessage;
import app.transfer.data.UserInfo;
import app.transfer.wifi.processor.TaskProcessor;
import app.transfer.wifi.processor.TaskProcessorChannel;
import app.veldano.listener.api.VeldanoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.UnresolvedAddressException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A receiving and a sending engine in one JVM over 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferEngineTest {

    /**
     * One side's task processor with a listener that records the events in order and, like the
     * app, accepts every offered file list.
     */
    static class Side {
        /**
         * The listener callbacks write to this list while the test thread polls it in await, so it
         * uses a list that tolerates concurrent reads and writes.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final TaskProcessor processor;
        /**
         * Set by the onApClientStateOk callback. connect waits until it is non-null, and offer
         * then uses it as the list's receiver.
         */
        UserInfo peer;

        Side() {
            TaskProcessorChannel channel = new TaskProcessorChannel();
            // A dynamic proxy implements every VeldanoListener method at once, so new callbacks
            // need no change here and only the two handled in on() have side effects.
            channel.listener = (VeldanoListener) Proxy.newProxyInstance(VeldanoListener.class.getClassLoader(),
                    new Class<?>[]{VeldanoListener.class}, (proxy, method, args) -> {
                        // equals, hashCode and toString are answered by the Side itself rather
                        // than recorded as events.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        on(method, args);
                        // Every boolean-returning callback answers false and every other callback
                        // answers null.
                        return method.getReturnType() == boolean.class ? false : null;
                    });
            processor = new TaskProcessor(RuntimeEnvironment.getApplication(), channel);
        }

        @SuppressWarnings("unchecked")
        void on(Method method, Object[] args) {
            if (method.getName().equals("onReceiveFileList")) {
                // Accepts the offer the way the app does. It finds the offering client's selection
                // key by userId, reads the session id from the key's ChannelState attachment, and
                // passes a copy of the offered list.
                NioMessageChannel channel = processor.manager.getSession();
                UserInfo client = (UserInfo) args[0];
                long sessionId = ((ChannelState) channel.keysByUser.get(client.userId).attachment()).sessionId;
                channel.receiveFileList(sessionId, client, new ArrayList<>((List<MessageInfo>) args[1]), "");
            } else if (method.getName().equals("onApClientStateOk")) {
                // The second argument of onApClientStateOk is the remote user. connect polls for
                // this value.
                peer = (UserInfo) args[1];
            }
            // The name is recorded only after the handling above has returned.
            events.add(method.getName());
        }

        /**
         * The events without the repeats of one progress event.
         */
        List<String> steps() {
            // Collapses only consecutive repeats of a name ending in "Progress". For example,
            // [onBeginSendFile, onSendFileProgress, onSendFileProgress, onSendFileOk] becomes
            // [onBeginSendFile, onSendFileProgress, onSendFileOk], while two equal non-progress
            // names in a row both stay.
            List<String> steps = new ArrayList<>();
            for (String event : events) {
                if (steps.isEmpty() || !event.endsWith("Progress") || !steps.get(steps.size() - 1).equals(event)) {
                    steps.add(event);
                }
            }
            return steps;
        }
    }

    Side receiver, sender;
    File source;

    /**
     * flags carries the port. startReceiver starts the server with the port stored here, and
     * connect dials the receiver's localUserInfo.flags.
     */
    static UserInfo user(long id, String name, int port) {
        UserInfo user = new UserInfo();
        user.userId = id;
        user.nickname = name;
        user.avatarUrl = name;
        user.flags = port;
        return user;
    }

    /**
     * Polls every 5 ms for up to 20 seconds and fails the test with "timed out" if the condition
     * never becomes true.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Binding to port 0 makes the system choose an unused port. The socket is closed again, so the
     * number can be handed to the code under test.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void startReceiver() throws Exception {
        // Received files are read back from under Environment.getExternalStorageDirectory(), so
        // storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The sender reads its offered files from here: each MessageInfo.key is a path inside this
        // folder.
        source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "outbox");
        source.mkdirs();
        receiver = new Side();
        sender = new Side();
        assertTrue(receiver.processor.startServer(11, user(1, "receiver", freePort())));
    }

    void connect() throws Exception {
        // The target user has id 1, the receiver's userId, and carries the receiver's listening
        // port in flags. The sender's own port is 0.
        assertTrue(sender.processor.connect(22, user(2, "sender", 0), user(1, null, receiver.processor.manager.localUserInfo.flags)));
        await(() -> sender.peer != null);
        assertEquals(267, sender.processor.state);
    }

    @After
    public void close() {
        // The manager may be null when a test never used the sender processor, for example the
        // tests that build NioTransferClient directly.
        if (sender.processor.manager != null) {
            sender.processor.manager.close();
        }
        // The receiver is always started in startReceiver, so its manager is closed without a
        // check.
        receiver.processor.manager.close();
    }

    MessageInfo file(String name, int size, String folder) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable. Files of different sizes,
        // such as 200000 and 1500000 bytes, get different bytes.
        new Random(size).nextBytes(data);
        File file = new File(source, name);
        Files.write(file.toPath(), data);
        MessageInfo info = new MessageInfo();
        info.key = file.getPath();
        info.tag = name;
        info.length = size;
        // extra is the relative path the receiver writes to. For example, file("a.jpg", 200000,
        // "pictures") yields "Sender/FileShare/pictures/a.jpg", the same path that received()
        // resolves.
        info.extra = "Sender/FileShare/" + folder + "/" + name;
        return info;
    }

    void offer(MessageInfo... files) {
        ListMessage list = new ListMessage();
        list.sender = sender.processor.manager.localUserInfo;
        list.receiver = sender.peer;
        list.targets = new ArrayList<>(Arrays.asList(files));
        // The test fails at once if the session does not accept the list message.
        assertTrue(sender.processor.manager.getSession().sendMessage(list));
    }

    static File received(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void refusedConnectionIsReported() throws Exception {
        // Nothing listens on a fresh free port, so the connection is refused. The test then
        // expects onApClientFailed, a connectState of 0, and true from cancelSendFile for the
        // unreachable user.
        assertTrue(sender.processor.connect(33, user(2, "sender", 0), user(1, null, freePort())));
        await(() -> sender.events.contains("onApClientFailed"));
        assertEquals(0, sender.processor.channel.connectState);
        assertTrue(sender.processor.manager.cancelSendFile(user(1, null, 0), null));
    }

    @Test
    public void twoFilesArriveInTheirCategoryFolders() throws Exception {
        connect();
        offer(file("a.jpg", 200000, "pictures"), file("b.mp3", 1500000, "audios"));
        await(() -> sender.events.contains("onAllFileReceiveOk"));

        assertArrayEquals(Files.readAllBytes(new File(source, "a.jpg").toPath()),
                Files.readAllBytes(received("Sender/FileShare/pictures/a.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(source, "b.mp3").toPath()),
                Files.readAllBytes(received("Sender/FileShare/audios/b.mp3").toPath()));
        // The receiver's sequence for one file. It is appended once per offered file, and the
        // per-file progress repeats are collapsed by steps().
        List<String> oneFile = Arrays.asList("onPrepareReceiveFile", "onBeginReceiveFile", "onReceiveFileProgress", "onReceiveFileOk");
        List<String> expected = new ArrayList<>(Arrays.asList("onClientConnectIn", "onReceiveFileList"));
        expected.addAll(oneFile);
        expected.addAll(oneFile);
        expected.add("onAllFileReceiveOk");
        assertEquals(expected, receiver.steps());
        // The sender reports only its own send events, plus a closing onAllFileReceiveOk. It never
        // sees onReceiveFileList.
        assertEquals(Arrays.asList("onApClientStateOk", "onBeginSendFile", "onSendFileProgress", "onSendFileOk",
                "onBeginSendFile", "onSendFileProgress", "onSendFileOk", "onAllFileReceiveOk"), sender.steps());
    }

    @Test
    public void vanishedFileIsReportedNotFound() throws Exception {
        connect();
        MessageInfo gone = file("gone.txt", 1000, "files");
        // The file is deleted after its MessageInfo is built, so the offer names a path that no
        // longer exists. The receiver should report it and go on to the next file.
        new File(gone.key).delete();
        offer(gone, file("c.mp4", 5000, "videos"));
        await(() -> sender.events.contains("onAllFileReceiveOk"));

        assertEquals(Arrays.asList("onClientConnectIn", "onReceiveFileList", "onRequestFileNotFound", "onReceiveFileFailed",
                "onPrepareReceiveFile", "onBeginReceiveFile", "onReceiveFileProgress", "onReceiveFileOk", "onAllFileReceiveOk"),
                receiver.steps());
        assertFalse(received("Sender/FileShare/files/gone.txt").exists());
        assertTrue(received("Sender/FileShare/videos/c.mp4").exists());
    }

    @Test
    public void cancelInMidFileStopsBothSidesAndEngineStaysUsable() throws Exception {
        connect();
        // 16 << 20 is 16777216 bytes, so the transfer is still running when the cancel arrives.
        offer(file("big.bin", 16 << 20, "files"));
        FileTransferManager registry = receiver.processor.manager.getSession().fileRegistry;
        // Waits until the receiver holds a receive key whose ChannelState shows receivedBytes
        // above 0, that is, until it is part way through the file.
        await(() -> !registry.receiveKeys.isEmpty()
                && ((ChannelState) registry.receiveKeys.values().iterator().next().attachment()).receivedBytes > 0);
        assertTrue(sender.processor.manager.cancelAllTransfers(sender.peer));
        await(() -> sender.events.contains("onSendFileCancelOk") && receiver.events.contains("onReceiveFileCancelOk"));

        assertFalse(sender.events.contains("onSendFileOk"));
        assertFalse(received("Sender/FileShare/files/big.bin").exists());
        // Neither the final name nor the same name with a trailing underscore may remain after the
        // cancel.
        assertFalse(received("Sender/FileShare/files/big.bin_").exists());

        // A new offer on the same connection must still complete and arrive byte for byte.
        offer(file("after.png", 3000, "pictures"));
        await(() -> receiver.events.contains("onReceiveFileOk"));
        assertArrayEquals(Files.readAllBytes(new File(source, "after.png").toPath()),
                Files.readAllBytes(received("Sender/FileShare/pictures/after.png").toPath()));
    }

    @Test
    public void cancelsOfFilesNotStartedLeaveTheEngineUsable() throws Exception {
        connect();
        FileTransferManager receiving = receiver.processor.manager.getSession().fileRegistry;
        FileTransferManager sending = sender.processor.manager.getSession().fileRegistry;
        // Both registries must already hold a key after connect, or iterator().next() throws.
        // Cancelling by that id while no file is in progress must return false.
        assertFalse(receiving.cancelReceiveFileById(receiving.receiveKeys.keySet().iterator().next(), 5));
        assertFalse(sending.cancelSendFileById(sending.sendKeys.keySet().iterator().next(), 5));

        offer(file("d.png", 3000, "pictures"));
        await(() -> receiver.events.contains("onReceiveFileOk"));
        assertTrue(received("Sender/FileShare/pictures/d.png").exists());
    }

    @Test
    public void unresolvedHostLeavesNoOpenChannel() throws Exception {
        // The client is used on its own, without a processor. Its second constructor argument is
        // null.
        NioTransferClient client = new NioTransferClient(user(2, "sender", 0), null);
        UserInfo host = user(1, null, freePort());
        // A host under the reserved .invalid domain never resolves, so connect throws
        // UnresolvedAddressException.
        host.account = "receiver.invalid";
        try {
            client.connect(host);
            fail();
        } catch (UnresolvedAddressException expected) {
        }
        // After the failed connect, every channel still registered with the client's selector must
        // already be closed.
        for (SelectionKey key : client.selector.keys()) {
            assertFalse(key.channel().isOpen());
        }
        // The run loop was never started, so the test closes the selector itself.
        client.selector.close();
    }

    @Test
    public void shutdownFromAnotherThreadEndsTheRunLoops() throws Exception {
        NioTransferServer server = new NioTransferServer(user(3, "server", 0), null);
        // startServer must return a positive value for the free port before the loops are started.
        assertTrue(server.startServer(freePort()) > 0);
        NioTransferClient client = new NioTransferClient(user(4, "client", 0), null);
        Thread serverLoop = new Thread(server);
        Thread clientLoop = new Thread(client);
        serverLoop.start();
        clientLoop.start();
        // Both handlers are assigned only after the run loops have started, and the shutdown calls
        // come next.
        server.handler = client.handler = new Handler(Looper.getMainLooper());
        server.shutdown();
        client.shutdown();
        // Each join waits at most 5 seconds, and isAlive then shows whether each run loop really
        // ended.
        serverLoop.join(5000);
        clientLoop.join(5000);
        assertFalse(serverLoop.isAlive());
        assertFalse(clientLoop.isAlive());
    }
}
