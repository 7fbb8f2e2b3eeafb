/*
 * Drives the WifiApManager controller through hotspot creation and through joining a hotspot.
 * Robolectric runs the test, and the HotspotDevice shadow answers startLocalOnlyHotspot. setUp
 * clears the manager, TaskProcessor and event-forwarder singletons so that each test builds fresh
 * ones. tearDown releases the connection, closes any receiver the test started, and waits until
 * the TaskProcessor session is gone. The join tests queue a ChannelTask on the forwarder's
 * processor and observe the UI codes the controller posts to a SendPresenter handler. The last
 * test calls WifiStateBackup.restore directly.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.cache.task.ReceiveManager;
import app.loader.SendPresenter;
import app.loader.SendPresenterRef;
import app.recorder.callback.ProgressListener;
import app.transfer.core.SendManager;
import app.transfer.data.BaseTask;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.transfer.wifi.processor.TaskProcessor;
import app.transfer.wifi.processor.TaskProcessorChannel;
import app.util.AppUtils;
import app.wifi.callback.WifiResultCallback;
import app.veldano.listener.VeldanoEventForwarder;
import app.veldano.listener.api.VeldanoListener;
import app.wifi.channel.ChannelTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The controller's hotspot and join commands, as the receive and send screens queue them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiControllerTest.HotspotDevice.class)
public class WifiControllerTest {

    static {
        // Set in the static initializer, so the property is in place before the runner creates any
        // application class.
        System.setProperty("transfer.server.host", "127.0.0.1");
    }

    /**
     * The SSID and key that HotspotDevice reports. The tests expect them back from the controller
     * unchanged.
     */
    public static final String SSID = "DIRECT-hs-4821";
    public static final String KEY = "q7Vx2mPa";

    /**
     * Plays the phone's part that Robolectric has no shadow for: the system starts the local-only
     * hotspot and answers with its SSID and key.
     */
    @Implements(WifiManager.class)
    public static class HotspotDevice extends ShadowWifiManager {
        /**
         * The shadowed WifiManager itself, needed to create the inner LocalOnlyHotspotReservation
         * instance.
         */
        @RealObject
        WifiManager real;

        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            // Builds a WPA2 configuration from SSID and KEY, then calls onStarted right away on
            // the calling thread. The handler argument is ignored.
            SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid(SSID)
                    .setPassphrase(KEY, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
            callback.onStarted(real.new LocalOnlyHotspotReservation(config));
        }

        /**
         * The radio joins a network only when the test reports it joined.
         */
        @Implementation
        protected boolean reconnect() {
            // It reports success without changing any connection state, so each test decides the
            // link state through the connectivity shadows.
            return true;
        }
    }

    Application context;
    SendManager controller;
    /**
     * Holds the codes the controller posts to the send screen's handler. join tests wait for a
     * code here.
     */
    List<Integer> uiCodes = new CopyOnWriteArrayList<>();
    /**
     * Set only by the test that starts its own receiving TaskProcessor. tearDown closes its
     * manager when present.
     */
    TaskProcessor receiver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static application context is set before the controller is created below.
        AppUtils.appContext = context;
        // The singletons are cleared before getInstance, so no processor, forwarder or manager
        // survives from an earlier test.
        app.transfer.core.WifiApManager.instance = null;
        TaskProcessor.instance = null;
        VeldanoEventForwarder.instance = null;
        controller = app.transfer.core.WifiApManager.getInstance().initWifiAp(context);
    }

    @After
    public void tearDown() throws Exception {
        // Idling the main looper after the release lets any work it posted run before the receiver
        // is closed and the session is awaited.
        controller.releaseConnection();
        shadowOf(Looper.getMainLooper()).idle();
        if (receiver != null) {
            receiver.manager.close();
        }
        // Waits until the TaskProcessor singleton has no manager or the manager has no session.
        await(() -> TaskProcessor.instance.manager == null || TaskProcessor.instance.manager.getSession() == null);
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 45 seconds, polling every 10 ms, and idles the main looper on each pass so
        // that posted messages and handler callbacks run while the test waits.
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The send screen's presenter, whose UI handler records the codes the controller posts.
     */
    void attachSendScreen() {
        // The presenter is created with a null second argument, and only its uiHandler is
        // replaced.
        SendPresenter presenter = new SendPresenter(RuntimeEnvironment.getApplication(), null);
        presenter.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                uiCodes.add(msg.what);
            }
        };
        // The controller reaches the presenter through a SendPresenterRef.
        controller.clientHandler = new SendPresenterRef(presenter);
    }

    /**
     * Queues a command the way SendActivity.connectFromIntent queues its join (32).
     */
    void queue(int type, HotspotConfig config) {
        ChannelTask task = new ChannelTask();
        task.type = type;
        // The task's timestamp and the controller's sessionId get the same value, so the queued
        // task carries the controller's current session id.
        task.timestamp = controller.sessionId = System.currentTimeMillis();
        task.active = true;
        task.forwarder = controller.eventForwarder;
        task.config = config;
        // The task goes to the processor reached through the forwarder's processor channel.
        controller.eventForwarder.processorChannel.processor.submit(task);
    }

    void join(String ssid, String key) {
        attachSendScreen();
        HotspotConfig config = new HotspotConfig(ssid, 19);
        config.ssid = ssid;
        // title carries the key. In the hotspot test, title is also where the created config
        // returns KEY.
        config.title = key;
        queue(32, config);
    }

    @Test
    public void hotspotStartsTheServerAndGivesTheQrItsSsidAndKey() throws Exception {
        List<BaseTask> created = new CopyOnWriteArrayList<>();
        // onCreateFailed does nothing, so a failed hotspot shows up only as the await timing out.
        ReceiveManager.getInstance().startReceive(context, new ProgressListener() {
            @Override
            public void onHotspotCreated(BaseTask task) {
                created.add(task);
            }

            @Override
            public void onCreateFailed() {
            }
        });
        await(() -> !created.isEmpty());

        HotspotConfig hotspot = (HotspotConfig) created.get(0);
        // SSID and key are joined with a colon so that one assertion checks both and prints both
        // on failure.
        assertEquals(SSID + ":" + KEY, hotspot.ssid + ":" + hotspot.title);
        // The receiving engine listens on the port the sender will use.
        new Socket("127.0.0.1", TaskProcessor.SERVER_PORT).close();
        // The forwarder's transferManager must be the very object held by the TaskProcessor
        // singleton.
        assertEquals(controller.eventForwarder.transferManager, TaskProcessor.instance.manager);
    }

    @Test
    public void joinConnectsTheEngineOverLoopbackAndReportsConnected() throws Exception {
        receiver = new TaskProcessor(context, new TaskProcessorChannel());
        // The receiver's listener answers false to boolean callbacks and null to the rest, and
        // records nothing.
        receiver.channel.listener = (VeldanoListener) Proxy.newProxyInstance(VeldanoListener.class.getClassLoader(),
                new Class<?>[]{VeldanoListener.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        UserInfo local = new UserInfo();
        local.userId = 1;
        local.nickname = local.avatarUrl = "receiver";
        // flags carries the listening port, set to SERVER_PORT, which the joining side dials.
        local.flags = TaskProcessor.SERVER_PORT;
        assertTrue(receiver.startServer(7, local));
        // The phone joins the hotspot's network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form in which WifiInfo reports a UTF-8 SSID.
        shadowOf(info).setSSID("\"" + SSID + "\"");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Reports the Wi-Fi link as connected, so the join can proceed to the engine connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        join(SSID, KEY);
        await(() -> uiCodes.contains(106));

        // The remote peer's nickname shows that the handshake reached the receiver started above.
        assertEquals("receiver", controller.remotePeer.nickname);
        assertEquals(267, TaskProcessor.instance.state);
    }

    @Test
    public void joinThatNeverConnectsTimesOut() throws Exception {
        // The phone never joins: the Wi-Fi link stays disconnected.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        join(SSID, KEY);
        await(() -> uiCodes.contains(105));

        // The SSID of the attempt is still recorded, but no 106 is ever posted and the processor
        // state stays 0.
        assertEquals(SSID, TaskProcessor.instance.apManager.lastSsid);
        assertEquals(-1, uiCodes.indexOf(106));
        assertEquals(0, TaskProcessor.instance.state);
    }

    @Test
    public void restoreThatCannotReenableMobileDataReportsOnlyTheFailure() {
        // This is the app.wifi WifiApManager, built directly, not the app.transfer.core singleton
        // used by the other tests.
        WifiApManager manager = new WifiApManager(context);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The reservation carries only an SSID.
        manager.hotspotReservation = wifi.new LocalOnlyHotspotReservation(new SoftApConfiguration.Builder().setSsid(SSID).build());
        // Mobile data was on when the state was saved; here it cannot be switched back on.
        WifiApManager.WifiStateBackup backup = manager.new WifiStateBackup();
        backup.wasMobileDataEnabled = true;
        List<String> results = new CopyOnWriteArrayList<>();
        backup.restore(new WifiResultCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
        // Runs the callbacks posted to the main looper, so the result list is complete before the
        // assertion. Exactly one "failure" and no "success" must be recorded.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("failure"), results);
    }
}
