/*
 * Robolectric tests of the receiving screens, with the hotspot shadowed by HotspotDevice and
 * native graphics turned on so the QR bitmap holds real pixels that QrDecoder can read. Each test
 * starts with storage and fine location granted and with Bluetooth and location on, and may switch
 * location off. tearDown stops ReceiveManager and waits until the receiving server's session is
 * gone, because the next test's hotspot binds the same port. The full transfer test runs the
 * sending app as SenderSide in a second JVM and controls its timing with a file; the other tests
 * cover location off, a QR screen destroyed mid-run and a port already taken.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import static app.cache.task.SessionTransferTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.CircleProgressBar;

import app.cache.task.ListenerStopTask;
import app.cache.task.ReceiveDataCenter;
import app.cache.task.ReceiveManager;
import app.cache.task.SenderSide;
import app.dialog.PermissionDialog;
import app.dialog.ResultDialog;
import app.filetransfer.util.FileTask;
import app.transfer.data.UserInfo;
import app.transfer.wifi.processor.TaskProcessor;
import app.util2.SizeFormatter;
import app.wifi.WifiControllerTest;
import qrcode.QrDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Receiving as the user sees it: Receive on the main screen, the prepare dialog, the QR code of
 * the hotspot (played by HotspotDevice), the incoming list and the result dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiControllerTest.HotspotDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveFlowTest {

    /**
     * JUnit makes a new test instance for each test, so these fields hold the current test's
     * application and its location service.
     */
    Application app = RuntimeEnvironment.getApplication();
    LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Turned on here so that only what a test switches off can block receiving.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(location).setLocationEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        // The next test's hotspot needs the receiving server's port free again.
        ReceiveManager.getInstance().stop();
        // Running what the stop posted to the main looper lets the server shut down before the
        // wait below.
        shadowOf(Looper.getMainLooper()).idle();
        awaitServerClosed();
    }

    static void awaitServerClosed() throws InterruptedException {
        // True as soon as there is no TaskProcessor, no manager or no session, any of which means
        // no receiving session is open.
        await(() -> TaskProcessor.instance == null || TaskProcessor.instance.manager == null
                || TaskProcessor.instance.manager.getSession() == null);
    }

    ReceiveQrcodeActivity openQr(Activity from) {
        // Built from the intent that the given screen launched, so the QR screen gets whatever
        // extras that screen passed.
        return Robolectric.buildActivity(ReceiveQrcodeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void receiveGoesThroughThePrepareDialogToTheQrOfTheHotspot() throws Exception {
        shadowOf(location).setLocationEnabled(false);
        ActivityController<TransferMainActivity> controller = Robolectric.buildActivity(TransferMainActivity.class).setup();
        TransferMainActivity main = controller.get();
        main.findViewById(R.id.file_receive).performClick();
        Dialog prepare = ShadowDialog.getLatestDialog();
        // The dialog's first row is the location check, which offers an open button while location
        // is off; Next step stays hidden until then.
        View row = ((ViewGroup) prepare.findViewById(R.id.dialog_recycler)).getChildAt(0);
        View open = row.findViewById(R.id.dialog_btn);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(View.GONE, prepare.findViewById(R.id.next_step).getVisibility());

        open.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The user turns location on and comes back.
        shadowOf(location).setLocationEnabled(true);
        // Pausing before the settings result arrives and resuming after it replays a return from
        // another screen, and the resumed dialog must then hide the open button.
        controller.pause();
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        controller.resume();
        assertEquals(View.INVISIBLE, open.getVisibility());
        prepare.findViewById(R.id.next_step).performClick();

        ReceiveQrcodeActivity qr = openQr(main);
        // The QR image is read only after the hotspot info has been set.
        await(() -> qr.hotpotInfo != null);
        String code = QrDecoder.decodeBitmap(((BitmapDrawable) qr.qrcodeImage.getDrawable()).getBitmap());
        // The QR carries the hotspot's name and key joined by a colon, the same format the sending
        // side scans.
        assertEquals(WifiControllerTest.SSID + ":" + WifiControllerTest.KEY, code);
    }

    @Test
    public void twoFilesFromASecondAppAreListedSavedAndSummedUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Block count, free blocks and available blocks are registered for the root both with and
        // without a trailing separator, so a free-space check on either form of the path finds
        // room.
        ShadowStatFs.registerStats(root, 51200, 25600, 25600);
        ShadowStatFs.registerStats(root + File.separator, 51200, 25600, 25600);
        TransferMainActivity main = Robolectric.buildActivity(TransferMainActivity.class).setup().get();
        main.findViewById(R.id.file_receive).performClick();
        ActivityController<ReceiveQrcodeActivity> qrScreen = Robolectric.buildActivity(ReceiveQrcodeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ReceiveQrcodeActivity qr = qrScreen.get();
        await(() -> qr.hotspotCreated);

        File go = new File(app.getCacheDir(), "sender.go");
        Process sender = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
                "-Dtransfer.server.host=127.0.0.1", "-Dstats.report.url=" + System.getProperty("stats.report.url"), "-Dsender.go=" + go,
                "org.junit.runner.JUnitCore", SenderSide.class.getName()).inheritIO().start();
        try {
            // Polls until the QR screen has started the list screen.
            await(() -> shadowOf(qr).peekNextStartedActivity() != null);
            ActivityController<ReceiveActivity> controller = Robolectric.buildActivity(ReceiveActivity.class,
                    shadowOf(qr).getNextStartedActivity()).setup();
            ReceiveActivity receive = controller.get();
            // The QR screen finished itself and goes once the list screen is up.
            qrScreen.pause().stop().destroy();
            // Created only after the list screen is set up and the QR screen destroyed, so the
            // sender's next step comes after both.
            go.createNewFile();
            await(() -> receive.shareResult != null);

            List<FileTask> files = new ArrayList<>(receive.adapter.transferItems);
            // Only type 2 rows, one per file, are checked; rows of other types are dropped.
            files.removeIf(row -> row.type != 2);
            assertEquals(2, files.size());
            for (FileTask row : files) {
                assertEquals(CircleProgressBar.Status.Finish, row.status);
                // Each file must end in Finish, with its length on disk equal to the size in its
                // row.
                assertEquals(row.item.size, new File(row.item.path).length());
            }

            receive.continueButton.performClick();
            // Continue must start an activity with start_main set to 0; -1 would mean the extra is
            // missing.
            assertEquals(0, shadowOf(receive).getNextStartedActivity().getIntExtra("start_main", -1));
            // The sending app ends and drops the connection; the user asks to reconnect.
            await(() -> !sender.isAlive() && receive.reconnectButton.getVisibility() == View.VISIBLE);
            receive.reconnectButton.performClick();
            // The hotspot is restarted a second later, once the old server has closed.
            awaitServerClosed();
            // idleFor moves the paused main looper's clock forward one second, so the delayed
            // restart posted by reconnect runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The password line appears once the new hotspot is up, and both lines are the string
            // resources filled in with the name and key.
            await(() -> receive.hotpotDialog.passwordText.getVisibility() == View.VISIBLE);
            assertEquals(receive.getString(R.string.hot_pot, WifiControllerTest.SSID), receive.hotpotDialog.hotpotText.getText().toString());
            assertEquals(receive.getString(R.string.passward, WifiControllerTest.KEY), receive.hotpotDialog.passwordText.getText().toString());

            receive.onBackPressed();
            // Disconnect in the dialog that back opens ends receiving, and destroying the screen
            // afterwards leaves the ResultDialog as the latest dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.diconncet_button).performClick();
            controller.pause().stop().destroy();
            ResultDialog result = (ResultDialog) ShadowDialog.getLatestDialog();
            assertEquals("2 files", result.filesCountText.getText().toString());
            // The two files total 50000 bytes, shown through the same formatter the dialog uses.
            assertEquals(SizeFormatter.formatSizeLocalized(50000), result.filesSizeText.getText().toString());
            result.historyButton.performClick();
            // The result dialog opens history from the main screen, so the intent is read from
            // main.
            assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Destroying the sender and waiting for it keeps it from outliving the test even when
            // an assertion fails.
            sender.destroy();
            sender.waitFor();
        }
    }

    @Test
    public void withLocationOffTheQrScreenAsksAgainAndMakesNoHotspot() {
        shadowOf(location).setLocationEnabled(false);
        // Built without an intent, the screen checks location itself and shows a PermissionDialog.
        ReceiveQrcodeActivity qr = Robolectric.buildActivity(ReceiveQrcodeActivity.class).setup().get();
        PermissionDialog ask = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertEquals(qr.getString(R.string.txt_location_permission_off), ask.descView.getText().toString());
        ask.confirmButton.performClick();
        // The user comes back from the location settings with location still off.
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        PermissionDialog again = (PermissionDialog) ShadowDialog.getLatestDialog();
        // A new dialog must appear after the cancelled return, rather than the one already
        // confirmed.
        assertNotSame(ask, again);
        assertTrue(again.isShowing());
        // Being absent from the hotspot's server listeners shows that no hotspot was set up for
        // this screen.
        assertFalse(ReceiveManager.getInstance().wifiAp.serverListeners.contains(qr));
    }

    @Test
    public void aQrScreenDestroyedWhileTheHotspotRunsHearsNoMoreOfIt() throws Exception {
        ActivityController<ReceiveQrcodeActivity> controller = Robolectric.buildActivity(ReceiveQrcodeActivity.class).setup();
        ReceiveQrcodeActivity qr = controller.get();
        await(() -> qr.hotspotCreated);
        // The system destroys the screen; receiving goes on, a sender connects, space runs out.
        controller.pause().stop().destroy();
        // These calls notify ReceiveManager's listeners the way a connection and a stop would, and
        // the destroyed screen must be missing from both lists.
        ReceiveManager.getInstance().onStart(new UserInfo());
        new ListenerStopTask(ReceiveDataCenter.getInstance()).stop();
        assertFalse(ReceiveManager.getInstance().listeners.contains(qr));
        assertFalse(ReceiveManager.getInstance().wifiAp.serverListeners.contains(qr));
    }

    @Test
    public void aHotspotWhoseServerCannotStartClosesTheQrScreenWithAToast() throws Exception {
        // Another app holds the receiving port.
        try (ServerSocket taken = new ServerSocket(TaskProcessor.SERVER_PORT)) {
            ReceiveQrcodeActivity qr = Robolectric.buildActivity(ReceiveQrcodeActivity.class).setup().get();
            // The server cannot bind the taken port, so the screen finishes itself; closing the
            // socket at the end frees the port for later tests.
            await(qr::isFinishing);
            assertEquals(qr.getString(R.string.txt_create_hotsopt_fail), ShadowToast.getTextOfLatestToast());
        }
    }
}
