/*
 * Drives the send path end to end. send() spawns ReceiverSide as a child JVM, waits for its ready
 * marker, joins it through a faked hotspot message, runs a ScanTask over a selection and reads
 * back the child's report. The other tests call SendSession, SendPresenter and the send engine
 * directly, without a second process. SendManager, WifiApManager, TaskProcessor and ReceiveManager
 * are singletons shared by every test in this JVM, so tests clear them or put back what they swap.
 * SenderSide also uses the static helpers here.
 */
package app.cache.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.collection.LongSparseArray;
import app.filetransfer.type.FileType;
import app.loader.SendPresenter;
import app.loader.SendPresenterRef;
import app.nio.message.MessageInfo;
import app.nio.message.type.NioMessage;
import app.share.model.AppFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.model.ShareResult;
import app.transfer.callback.TransferTask;
import app.transfer.core.WifiApManager;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.transfer.session.NioMessageChannel;
import app.transfer.session.NioTransferClient;
import app.transfer.session.TransferManager;
import app.transfer.wifi.processor.TaskProcessor;
import app.wifi.channel.ChannelTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.channels.CancelledKeyException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * This JVM is the sending app; ReceiverSide runs the receiving app in a second JVM, both on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTransferTest {

    static {
        // Set when the class loads, before any test method runs.
        System.setProperty("transfer.server.host", "127.0.0.1");
    }

    /**
     * Records the two callbacks the tests check; the fields are volatile because await polls them
     * while the send runs.
     */
    static class Ui implements TransferTask {
        volatile ShareResult end;
        volatile boolean cancelled;

        public void start() { }
        public void updateProgress(int index, long current, long total, float percent) { }
        public void transferChunk(FileInfo info, int percent, long current, long total) { }
        public void pause() { }
        public void setState(ShareResult result) { end = result; }
        public void cancel() { cancelled = true; }
        public void onSendFileStart(FileInfo info) { }
        public void onSendFileFailed(FileInfo info) { }
        public void onSendFileCancelled(FileInfo info) { }
        public void onSendFileFinish(FileInfo info) { }
    }

    Application app = RuntimeEnvironment.getApplication();
    Ui ui = new Ui();

    /**
     * Checks the condition first, then pumps the main looper and sleeps 5 ms each round. Past 60 s
     * it fails the test with "timed out".
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] data = new byte[size];
        // Every byte is the size cast to a byte: 30000 gives 48 and 1000 gives 232.
        Arrays.fill(data, (byte) size);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * size is taken as given rather than read from the file, so a folder can carry the sum of its
     * contents, such as 3000 for a.txt and b.txt. isDirectory is false for a path that does not
     * exist.
     */
    static FileInfo info(FileInfo info, long id, FileType type, File file, long size) {
        info.fileId = id;
        info.fileType = type;
        info.path = file.getPath();
        info.title = file.getName();
        info.size = size;
        info.isDirectory = file.isDirectory();
        return info;
    }

    /**
     * Joins the receiver as the app does once on its hotspot; ui then hears the send.
     */
    static void join(Application app, Ui ui) throws InterruptedException {
        SendManager sendManager = SendManager.getInstance();
        sendManager.clearSendData();
        sendManager.uiListeners.add(ui);
        app.transfer.core.SendManager controller = WifiApManager.getInstance().initWifiAp(app);
        // The device's part: the phone has joined the receiver's hotspot (259).
        TaskProcessor processor = TaskProcessor.getInstance(app);
        ChannelTask join = new ChannelTask();
        join.type = 32;
        // One millisecond value becomes the task's timestamp, the controller's sessionId and the
        // processor channel's sessionId, so all three name the same session.
        join.timestamp = controller.sessionId = System.currentTimeMillis();
        join.forwarder = controller.eventForwarder;
        join.config = new HotspotConfig("receiver", 17);
        processor.currentTask = join;
        processor.channel.sessionId = join.timestamp;
        // Cleared so that the wait below ends only when handling message 259 sets a peer again,
        // not on a peer left by an earlier join.
        controller.remotePeer = null;
        processor.sendEmptyMessage(259);
        await(() -> controller.remotePeer != null);
    }

    /**
     * Starts the receiving app, connects to it as the app does once on its hotspot, and sends the
     * selection. Returns the receiver's report lines.
     */
    List<String> send(boolean receiverFull, LongSparseArray selection) throws Exception {
        File out = new File(app.getCacheDir(), "receiver.txt");
        // Uses the same java binary and classpath as this run, with JUnitCore running
        // ReceiverSide. The -D values reach the child as system properties: receiver.full picks
        // the tiny free space, and receiver.out names the report file. inheritIO sends the child's
        // output to this process's console.
        Process receiver = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
                "-Dstats.report.url=" + System.getProperty("stats.report.url"), "-Dreceiver.full=" + receiverFull, "-Dreceiver.out=" + out,
                "org.junit.runner.JUnitCore", ReceiverSide.class.getName()).inheritIO().start();
        try {
            // Checking isAlive lets a receiver that died early end the wait without taking the
            // full 60 s.
            await(() -> new File(out + ".ready").exists() || !receiver.isAlive());
            // Joins only after the marker exists, because the marker is written once the
            // receiver's server is up.
            join(app, ui);
            new ScanTask(SendManager.getInstance(), selection).run();
            // The report appears only through a rename, so exists() means the report is complete.
            await(() -> out.exists() || !receiver.isAlive());
            return Files.readAllLines(out.toPath());
        } finally {
            // destroy and then waitFor, so no receiver JVM outlives the test, even when an await
            // fails.
            receiver.destroy();
            receiver.waitFor();
        }
    }

    @Test
    public void pictureFolderAndAppReachTheReceiversHistory() throws Exception {
        File outbox = new File(app.getFilesDir(), "outbox");
        // The sizes add up simply: 30000 + 3000 + 50000 = 83000 bytes.
        File picture = file(outbox, "beach.jpg", 30000);
        File folder = new File(outbox, "notes");
        file(folder, "a.txt", 1000);
        file(folder, "b.txt", 2000);
        File apk = file(outbox, "base.apk", 50000);
        LongSparseArray selection = new LongSparseArray();
        selection.put(FileType.IMAGE.ordinal(), new ArrayList<>(List.of(info(new FileInfo(), 11, FileType.IMAGE, picture, 30000))));
        selection.put(FileType.DOCUMENT.ordinal(), new ArrayList<>(List.of(info(new DocumentFileInfo(), 12, FileType.DOCUMENT, folder, 3000))));
        // This local named app hides the Application field for the rest of the method; send()
        // still reads the field.
        AppFileInfo app = new AppFileInfo(null, "Notes", "com.example.notes", 50000, apk.getPath(), null);
        selection.put(FileType.APK.ordinal(), new ArrayList<>(List.of(app)));

        List<String> report = send(false, selection);

        assertEquals("ended", report.get(0));
        ShareResult sent = ui.end;
        // The folder counts as one of the three files and adds the 3000 bytes it was given.
        assertEquals(83000, sent.totalBytes);
        assertEquals(3, sent.fileCount);
        assertTrue(sent.totalSpendTime > 0);
        String[] received = report.get(1).split(" ");
        // received[0] is the receiver's total bytes and received[1] its time; the later fields are
        // the content sums, which are not checked here.
        assertEquals(sent.totalBytes, Long.parseLong(received[0]));
        assertTrue(Long.parseLong(received[1]) > 0);
        List<String> rows = new ArrayList<>(report.subList(2, report.size()));
        // Sorted so that the check does not depend on the order of the history rows.
        rows.sort(null);
        assertEquals(Arrays.asList("APK 50000 true", "DOCUMENT 3000 true", "IMAGE 30000 true"), rows);
    }

    @Test
    public void fullReceiverAnswers105AndTheSenderStops() throws Exception {
        // 40000 bytes against the 2 blocks, 8 KiB in all, that the child reports as free when
        // receiver.full is true.
        File picture = file(new File(app.getFilesDir(), "outbox"), "big.jpg", 40000);
        LongSparseArray selection = new LongSparseArray();
        selection.put(FileType.IMAGE.ordinal(), new ArrayList<>(List.of(info(new FileInfo(), 21, FileType.IMAGE, picture, 40000))));

        List<String> report = send(true, selection);
        // The report can be complete before the sender hears the refusal, so the test waits for
        // cancel on ui separately.
        await(() -> ui.cancelled);

        assertEquals("refused", report.get(0));
        // Two lines mean no history rows, so nothing was received.
        assertEquals(2, report.size());
        assertFalse(SendManager.getInstance().isSending);
        assertNull(SendManager.getInstance().sendSession);
    }

    @Test
    public void finishedFolderThatCannotBeListedIsSkippedByTheMediaScan() {
        app.transfer.core.SendManager controller = WifiApManager.getInstance().initWifiAp(app);
        // Kept so that the line after the presenter is built can put it back.
        SendPresenterRef before = controller.clientHandler;
        SendPresenter presenter = new SendPresenter(app, null);
        // Only this call reaches the presenter.
        controller.clientHandler = before;
        SendManager.getInstance().uiListeners.remove(presenter);
        ReceiveManager.getInstance().listeners.remove(presenter);
        // The "removed" folder is never created, so info() reads isDirectory as false; the next
        // line forces it to true.
        FileInfo folder = info(new DocumentFileInfo(), 31, FileType.DOCUMENT, new File(app.getFilesDir(), "removed"), 0);
        folder.isDirectory = true;

        presenter.onReceiveFileFinish(folder);
        // the screen still hears that the folder is done
        assertTrue(presenter.uiHandler.hasMessages(202));
    }

    @Test
    public void cancelledAndFailedFilesWithoutATaskOrAScreenStillCount() {
        SendManager sendManager = SendManager.getInstance();
        sendManager.clearSendData();
        SendSession session = new SendSession(app);
        // Set directly: the two calls for gone.jpg run with ui listening, and the call for a.txt
        // runs with no listener.
        session.listeners = Arrays.asList(ui);
        // The send no longer holds a task for this file.
        MessageInfo gone = new MessageInfo();
        gone.tag = "gone.jpg";
        // No task matches gone.jpg, yet each of the two calls still raises sentCount, to 1 and
        // then 2.
        session.onFileCancelled(gone);
        session.onFileFailed(gone);
        // The last file of a folder fails while no screen listens.
        FileInfo folder = new FileInfo();
        folder.isDirectory = true;
        folder.fileCount = 1;
        // Stored under 31, the same number that is put in last.timeout below; fileCount 1 makes
        // a.txt the folder's only file.
        sendManager.fileInfos.put(31L, folder);
        MessageInfo last = new MessageInfo();
        last.tag = "a.txt";
        last.timeout = 31;
        session.listeners = null;
        session.onFileFailed(last);

        // Two calls for gone.jpg plus one for a.txt.
        assertEquals(3, session.sentCount);
        assertEquals(2, folder.sortOrder);
    }

    @Test
    public void aListTheConnectionCannotTakeStopsTheSend() throws Exception {
        SendManager sendManager = SendManager.getInstance();
        sendManager.clearSendData();
        // Starts as sending, so the assertion shows that sendNextBatch turned it off.
        sendManager.isSending = true;
        app.transfer.core.SendManager controller = WifiApManager.getInstance().initWifiAp(app);
        TransferManager engine = controller.eventForwarder.transferManager;
        // A throwaway engine whose channel throws on every sendMessage. It is swapped into the
        // shared eventForwarder, and the finally block swaps the original back.
        TransferManager broken = new TransferManager(app);
        broken.socketClient = new NioTransferClient(new UserInfo(), broken);
        // The null and false arguments only satisfy the constructor; sendMessage is the one method
        // this subclass changes.
        broken.socketClient.keyProcessor = new NioMessageChannel(null, null, false, null, null) {
            @Override
            public boolean sendMessage(NioMessage message) {
                // The receiver drops the connection as the list is queued.
                throw new CancelledKeyException();
            }
        };
        controller.eventForwarder.transferManager = broken;
        try {
            SendSession session = new SendSession(app);
            session.listeners = Arrays.asList(ui);
            MessageInfo file = new MessageInfo();
            file.tag = "beach.jpg";
            // One pending file is enough for sendNextBatch to try sending a list.
            session.pendingFiles.add(file);
            session.sendNextBatch();

            assertFalse(sendManager.isSending);
        } finally {
            controller.eventForwarder.transferManager = engine;
            // Closes the selector held by the throwaway client so that it does not outlive the
            // test.
            broken.socketClient.selector.close();
        }
    }
}
