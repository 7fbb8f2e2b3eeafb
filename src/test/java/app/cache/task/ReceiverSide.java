/*
 * Plays the receiver's whole life in one method. It fakes the storage space, starts receiving,
 * fakes the hotspot callback, signals readiness with a marker file, and pumps the main looper
 * until the session ends. It then dumps the stats and history to a report file. It talks to the
 * other JVM only through files named from receiver.out: the .ready marker and the report, which is
 * written under .tmp and then renamed.
 */
package app.cache.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import app.cache.db.HistoryDbOperator;
import app.recorder.callback.ProgressListener;
import app.share.model.FileInfo;
import app.share.model.ShareResult;
import app.transfer.callback.TransferCallback;
import app.transfer.data.BaseTask;
import app.transfer.wifi.processor.TaskProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The receiving app of SessionTransferTest and SendFlowTest, run by them in a second JVM (not
 * picked up on its own): it starts receiving, plays the hotspot's "started" callback, and writes
 * what it received and recorded to the file named by receiver.out once the sender ends or is
 * refused. The totals line ends with a content hash of each received file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverSide {

    /**
     * Turns the callbacks into three flags that the polling loop reads; they are volatile so a
     * write from any thread is seen there.
     */
    static class Recorder implements TransferCallback, ProgressListener {
        volatile ShareResult end;
        volatile boolean refused, serving;

        public void onHotspotCreated(BaseTask task) { serving = true; }
        public void onCreateFailed() { }
        public void onReceiveFileFinish(FileInfo task) { }
        /**
         * Any state report counts as the end, because the loop stops as soon as end is non-null.
         */
        public void onStateChanged(ShareResult result) { end = result; }
        public void onProgress(int index, long current, long total, float percent) { }
        public void onReceiveFileStart(FileInfo task) { }
        public void onChunkProgress(FileInfo task, int percent, long current, long total) { }
        public void onTaskPaused(FileInfo task) { }
        public void onTaskCancelled(FileInfo task) { }
        public void onFinish() { refused = true; }
        public void onReset() { }
    }

    @Test
    public void receive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // 4 KiB blocks: 100 MiB free, or 8 KiB when the run asks for a full phone.
        int free = Boolean.getBoolean("receiver.full") ? 2 : 25600;
        // 51200 blocks of 4 KiB make 200 MiB in total. The path is registered both with and
        // without a trailing separator, so either form of the lookup finds these numbers.
        ShadowStatFs.registerStats(root, 51200, free, free);
        ShadowStatFs.registerStats(root + File.separator, 51200, free, free);

        Recorder recorder = new Recorder();
        ReceiveManager manager = ReceiveManager.getInstance();
        manager.addObserver(recorder);
        manager.startReceive(app, recorder);
        // Runs the work that startReceive posted to the main thread before the hotspot message is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The device's part: the local-only hotspot is up.
        TaskProcessor.getInstance(app).sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        if (!recorder.serving) {
            throw new AssertionError("server not started");
        }
        // Created only after the server check passes; SessionTransferTest.send waits for this
        // marker before it joins.
        new File(System.getProperty("receiver.out") + ".ready").createNewFile();

        long end = System.currentTimeMillis() + 60000;
        // Ends when the session reports a state, when onFinish fires, or after 60 s. On a timeout
        // the report is still written, with "ended" as its first line.
        while (recorder.end == null && !recorder.refused && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Thread.sleep(500);
        HistoryDbOperator history = HistoryDbOperator.getInstance();
        history.openDatabase();
        try (PrintWriter out = new PrintWriter(System.getProperty("receiver.out") + ".tmp")) {
            out.println(recorder.refused ? "refused" : "ended");
            ShareResult stats = ReceiveDataCenter.getInstance().stats;
            List<FileInfo> rows = history.queryHistory();
            StringBuilder sums = new StringBuilder();
            for (FileInfo row : rows) {
                if (new File(row.path).isFile()) {
                    // Arrays.hashCode of the file's bytes. Folders and missing paths add nothing,
                    // so there can be fewer sums than rows.
                    sums.append(' ').append(Arrays.hashCode(Files.readAllBytes(new File(row.path).toPath())));
                }
            }
            // The second line holds the total bytes, then the total time, then the sums, each
            // preceded by a space.
            out.println(stats.totalBytes + " " + stats.totalSpendTime + sums);
            for (FileInfo row : rows) {
                // Writes one line per history row, for example "IMAGE 30000 true"; the last field
                // says whether the file is on disk now.
                out.println(row.fileType + " " + row.size + " " + new File(row.path).exists());
            }
        }
        // The rename happens only after the writer is closed, so the parent, which waits for this
        // name, never reads a half-written report.
        new File(System.getProperty("receiver.out") + ".tmp").renameTo(new File(System.getProperty("receiver.out")));
    }
}
