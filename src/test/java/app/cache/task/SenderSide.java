/*
 * Mirrors SessionTransferTest from the other end of the link. It reuses that class's static join,
 * await, file and info helpers and its Ui listener.
 */
package app.cache.task;

import static app.cache.task.SessionTransferTest.await;
import static app.cache.task.SessionTransferTest.file;
import static app.cache.task.SessionTransferTest.info;

import android.app.Application;

import androidx.collection.LongSparseArray;
import app.filetransfer.type.FileType;
import app.share.model.AudioFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sending app of ReceiveFlowTest, run by it in a second JVM (not picked up on its own): it
 * joins the receiver's hotspot, waits for the file named by sender.go, sends two songs and ends
 * once the sender's side has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderSide {

    @Test
    public void send() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionTransferTest.Ui ui = new SessionTransferTest.Ui();
        SessionTransferTest.join(app, ui);
        // Joins first and then waits for the go marker, so the selection is sent only once the
        // other JVM signals it is ready.
        await(() -> new File(System.getProperty("sender.go")).exists());
        File outbox = new File(app.getFilesDir(), "outbox");
        LongSparseArray selection = new LongSparseArray();
        // Both songs go under the AUDIO ordinal key. Each file is filled with its size cast to a
        // byte: 32 for 20000 and 48 for 30000.
        selection.put(FileType.AUDIO.ordinal(), new ArrayList<>(List.of(
                info(new AudioFileInfo(), 31, FileType.AUDIO, file(outbox, "one.mp3", 20000), 20000),
                info(new AudioFileInfo(), 32, FileType.AUDIO, file(outbox, "two.mp3", 30000), 30000))));
        // run() is called directly, so the scan happens on this thread.
        new ScanTask(SendManager.getInstance(), selection).run();
        // The wait ends when setState on ui sets end; otherwise await fails after 60 s.
        await(() -> ui.end != null);
    }
}
