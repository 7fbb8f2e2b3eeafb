/*
 * Robolectric tests of sending. Files are written with known content and picked into FileCatalog,
 * Send on the main screen opens ScanActivity, a decoded QR opens SendActivity, and the transfer
 * goes to a ReceiverSide process in a second JVM. wifi() sets what the shadowed WifiManager and
 * ConnectivityManager report, so each test decides whether the join succeeds. Content hashes
 * collected in sums are compared with the receiver's report; other tests cover a QR from another
 * network and a join that never connects, followed by a rescan.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import static app.cache.task.SessionTransferTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import app.cache.task.ReceiverSide;
import app.dialog.ConfirmDialog;
import app.dialog.ResultDialog;
import app.filetransfer.type.FileType;
import app.filetransfer.util.FileTask;
import app.files.list.FileCatalog;
import app.share.model.AudioFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.model.ImageFileInfo;
import app.transfer.core.WifiApManager;
import app.wifi.WifiControllerTest;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.CircleProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sending as the user does it: files picked on the main screen, Send, the scan, the send screen.
 * The phone's radio joins a network only when a test reports it joined (HotspotDevice).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiControllerTest.HotspotDevice.class)
public class SendFlowTest {
    /**
     * The network name before the colon matches the SSID that wifi() reports, so this code is
     * accepted as the joined hotspot's.
     */
    static final String QR = "AndroidShare_4821:q7Vx2mPa";

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Arrays.hashCode of each written file's bytes, as a decimal string, in pick order.
     */
    List<String> sums = new ArrayList<>();

    /**
     * The phone's part: its Wi-Fi is connected, or not; connected, it has joined the hotspot over
     * the loopback address.
     */
    void wifi(NetworkInfo.State state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The quotes are part of the value, as Android reports SSIDs.
        shadowOf(info).setSSID("\"AndroidShare_4821\"");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // DetailedState is looked up by the State's name, so CONNECTED maps to
        // DetailedState.CONNECTED and DISCONNECTED to DISCONNECTED.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    FileInfo file(FileInfo info, String name, FileType type, int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The content depends on the size, so files of different sizes differ; for size 4000,
            // byte 1 is (byte) 4031, which is -65.
            data[i] = (byte) (i * 31 + size);
        }
        sums.add(String.valueOf(Arrays.hashCode(data)));
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), data);
        info.fileType = type;
        info.path = file.getPath();
        info.title = name;
        info.size = size;
        return info;
    }

    /**
     * The main screen with the files picked, Send tapped, and the scan screen it opens.
     */
    ScanActivity scanFromMain(TransferMainActivity main, FileInfo... picked) {
        FileCatalog.getInstance().addItems(Arrays.asList(picked));
        main.findViewById(R.id.send_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The scan screen is built from the intent that Send started, after idling so the work the
        // click posted has run.
        return Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    TransferMainActivity main() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        return Robolectric.buildActivity(TransferMainActivity.class).setup().get();
    }

    /**
     * The camera decodes the text; returns what the scan screen starts.
     */
    static Intent decode(ScanActivity scan, String text) {
        // Calls the decode callback as the camera would and idles the looper; a null return means
        // the scan screen started nothing.
        scan.zxingView.onDecoded(text);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void threePickedFilesReachTheReceiverAndTheResultDialogShowsThem() throws Exception {
        File out = new File(app.getCacheDir(), "receiver.txt");
        // The receiver JVM runs ReceiverSide with JUnitCore and writes its report to the
        // receiver.out path; the test waits for a .ready file beside that path, and no server host
        // is passed here.
        Process receiver = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
                "-Dstats.report.url=" + System.getProperty("stats.report.url"), "-Dreceiver.out=" + out, "org.junit.runner.JUnitCore", ReceiverSide.class.getName()).inheritIO().start();
        try {
            TransferMainActivity main = main();
            ScanActivity scan = scanFromMain(main, file(new ImageFileInfo(), "beach.jpg", FileType.IMAGE, 30000),
                    file(new DocumentFileInfo(), "notes.txt", FileType.DOCUMENT, 4000), file(new AudioFileInfo(), "song.mp3", FileType.AUDIO, 20000));
            await(() -> new File(out + ".ready").exists() || !receiver.isAlive());
            // The wait also ends if the receiver dies, and this assertion then reports that
            // instead of carrying on.
            assertTrue("receiver serving", receiver.isAlive());
            wifi(NetworkInfo.State.CONNECTED);
            // Wi-Fi is reported connected before decoding, so SendActivity can join at once.
            ActivityController<SendActivity> screen = Robolectric.buildActivity(SendActivity.class, decode(scan, QR)).setup();
            SendActivity send = screen.get();
            await(() -> send.shareResult != null);
            // the receiver is still connected: no peer-disconnect toast, Continue stays offered
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowToast.showedToast(app.getString(R.string.disconnect)));
            assertEquals(View.GONE, send.reconnectButton.getVisibility());
            await(() -> out.exists() || !receiver.isAlive());

            List<String> report = Files.readAllLines(out.toPath());
            assertEquals("ended", report.get(0));
            // Words 2 to 4 of the second report line are the three received hashes; both lists are
            // sorted because the arrival order may differ from the pick order.
            List<String> received = new ArrayList<>(Arrays.asList(report.get(1).split(" ")).subList(2, 5));
            received.sort(null);
            sums.sort(null);
            // the receiver has each file byte for byte
            assertEquals(sums, received);
            for (FileTask row : send.fileListAdapter.transferItems) {
                // file rows end Finish, picture rows with no remaining progress
                assertTrue(row.type < 2 || row.status == CircleProgressBar.Status.Finish || row.type == 3 && row.maxProgress == 0);
            }
            // Six rows for three files; the loop above checks the rows of type 2 and above.
            assertEquals(6, send.fileListAdapter.transferItems.size());

            send.onBackPressed();
            ((ConfirmDialog) ShadowDialog.getLatestDialog()).disconnectButton.performClick();
            // Disconnect must finish the send screen, and destroying it then shows the
            // ResultDialog.
            assertTrue(send.isFinishing());
            screen.pause().stop().destroy();
            ResultDialog result = (ResultDialog) ShadowDialog.getLatestDialog();
            assertEquals("3 files", result.filesCountText.getText().toString());
            // 30000 + 4000 + 20000 = 54000 bytes, and 54000 / 1024 ≈ 52.73, shown as 52.7 KB.
            assertEquals("52.7 KB", result.filesSizeText.getText().toString());
        } finally {
            receiver.destroy();
            receiver.waitFor();
        }
    }

    @Test
    public void qrCodeOfAnotherNetworkIsTurnedAway() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A code from another network starts nothing, so decode returns null.
        assertNull(decode(scan, "HomeWifi:secret"));
        assertEquals(app.getString(R.string.txt_qrcode_not_correct), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        // the scanner is armed again for the next code
        assertTrue(scan.zxingView.mSpotAble);
    }

    @Test
    public void joinThatNeverConnectsFailsAndOffersReconnectThroughTheScanner() throws Exception {
        // Disconnected Wi-Fi keeps the join from ever completing.
        wifi(NetworkInfo.State.DISCONNECTED);
        ScanActivity scan = scanFromMain(main(), file(new ImageFileInfo(), "beach.jpg", FileType.IMAGE, 30000));
        ActivityController<SendActivity> screen = Robolectric.buildActivity(SendActivity.class, decode(scan, QR)).setup();
        // the join times out after 30 s
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(app.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());

        ((ConfirmDialog) ShadowDialog.getLatestDialog()).continueButton.performClick();
        Intent rescan = shadowOf(screen.get()).getNextStartedActivity();
        // The rescan intent carries scan_type 1; a result of 0 here would mean the extra is
        // missing.
        assertEquals(1, rescan.getIntExtra("scan_type", 0));
        // The session id of the current join attempt, read through initWifiAp, is kept so the test
        // can show that the rescan starts a newer one.
        long firstJoin = WifiApManager.getInstance().initWifiAp(app).sessionId;
        Intent again = decode(Robolectric.buildActivity(ScanActivity.class, rescan).setup().get(), QR);
        // The rescanned result is delivered to the existing send screen through newIntent instead
        // of opening another screen.
        screen.newIntent(again);
        assertTrue(screen.get().connector.isSending);
        // A larger session id shows that a new join began rather than the failed one resuming.
        assertTrue(WifiApManager.getInstance().initWifiAp(app).sessionId > firstJoin);

        // the user gives up: back, then disconnect
        screen.get().onBackPressed();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).disconnectButton.performClick();
        assertTrue(screen.get().isFinishing());
    }
}
