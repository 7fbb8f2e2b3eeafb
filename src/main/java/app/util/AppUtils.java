/*
 * Static helpers the rest of the app uses without an instance: the shared context, a lazily built
 * thread pool, storage and memory figures, permission and connectivity checks, stream and file
 * reading, MD5 digests, and reflection on hidden Wi-Fi configuration fields. Most methods read
 * appContext, so they work only after it has been set. Share-circle parsing depends on apConfig;
 * while it is null, only the local-only hotspot name is recognised. Failures mostly become empty,
 * null or zero results, but the reflection helpers pass their exceptions on to the caller.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import app.nio.message.MessageInfo;
import app.nio.message.type.NioMessage;
import app.nio.message.type.TargetMessage;
import app.transfer.data.TaskItem;
import app.transfer.data.UserInfo;
import app.util2.ByteRange;
import app.wifiap.model.ApConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通用工具: 应用上下文, 线程池, 存储, 权限, 文件与流, 摘要
 */
public class AppUtils {

    /**
     * The application context, set in TransferApplication.attachBaseContext.
     */
    public static Context appContext;

    /**
     * Single-thread executor for log writes; Logger creates it on first use.
     */
    public static ExecutorService sIoExecutor;

    /**
     * Built on the first getExecutor call; nothing in this class shuts it down.
     */
    private static ExecutorService executor;

    /**
     * The access point naming set up by WifiApManager.initWifiAp.
     */
    public static ApConfig apConfig;

    /**
     * Shared pool for the transfer server, client and task processor threads.
     */
    public static synchronized ExecutorService getExecutor() {
        // The method is synchronized, so two threads calling at once can't each build a pool. A
        // cached pool starts a thread for each waiting task and reuses idle ones, so a blocking
        // task never waits for a free thread.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * Builds the control message with the given type code, e.g. 4433 for "send cancelled",
     * carrying the file's MessageInfo (null for plain notices). The session id goes in sequence.
     */
    public static NioMessage createTaskInfo(long sessionId, UserInfo from, UserInfo to, int code, MessageInfo info) {
        // TargetMessage is the concrete type, and callers receive it as NioMessage.
        TargetMessage message = new TargetMessage();
        message.sequence = sessionId;
        message.sender = from;
        message.receiver = to;
        message.type = code;
        // info is stored as given, so a null info makes a message with no file details.
        message.message = info;
        return message;
    }

    /**
     * The external storage root, ending with a separator, e.g. /storage/emulated/0/.
     */
    public static String getStorageRootPath() {
        // Callers can append a relative name directly; CommonUtils.getStorageRoot gives the same
        // path without the separator.
        return getExternalStorageDir().getAbsolutePath() + File.separator;
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static long getExternalStorageTotal() {
        ByteRange status = getDeviceStorageStatus(getStorageRootPath());
        // An unreadable volume reports 0 instead of failing.
        return status == null ? 0 : status.end;
    }

    /**
     * start is the used and end the total size in bytes of the volume holding path; null when
     * the volume can't be read.
     */
    public static ByteRange getDeviceStorageStatus(String path) {
        try {
            StatFs statFs = new StatFs(path);
            // Used is total minus available. For example, 64,000,000,000 total and 20,000,000,000
            // available give start 44,000,000,000. Blocks reserved from the app count as used.
            long total = statFs.getTotalBytes();
            return new ByteRange(total - statFs.getAvailableBytes(), total);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Total RAM in MB.
     */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Integer division truncates: 4,294,967,296 bytes gives 4096, and 4,000,000,000 bytes
        // gives 3814.
        return info.totalMem / (1024 * 1024);
    }

    public static boolean hasPermission(String permission) {
        // The check is made for this process's own pid and uid, so the answer reflects what the
        // app itself has been granted.
        return appContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermissions() {
        // Both read and write must be granted; if either is missing the result is false.
        return hasPermission("android.permission.READ_EXTERNAL_STORAGE")
                && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions.
     */
    public static void openAppSettings(Activity activity) {
        // The package URI selects this app's details page rather than the general settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra data; all that matters is whether the lookup throws.
            appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider is enough; a missing service gives false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false. The network must be connected,
        // not just connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * yyyy-MM-dd, the form StatisticsReport parses back.
     */
    public static String formatDayString(Date date) {
        // A new formatter is made on each call because SimpleDateFormat isn't thread-safe.
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Security assert before reading a system file: the path must be absolute and must not
     * climb out with "..".
     */
    public static boolean isSafeAbsolutePath(String path) {
        // Null, empty and relative paths give false, and so does any path containing .. anywhere,
        // even inside a name such as a..b.
        return !TextUtils.isEmpty(path) && path.startsWith(File.separator) && !path.contains("..");
    }

    /**
     * Creates the parent folders and the file if missing.
     */
    public static File createLogFile(String path) throws IOException {
        File file = new File(path);
        // getParentFile is null for a bare file name, so no folders are made in that case.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            // An existing file is kept as it is, contents included.
            file.createNewFile();
        }
        return file;
    }

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Null is skipped and a failing close is swallowed, so this can sit in finally blocks without
     * hiding an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readStreamToString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at the end of the stream; each chunk of up to 4096 bytes is
            // copied as it is read.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // On a read error, the bytes gathered so far are dropped and the result is empty.
            return "";
        } finally {
            // The stream is closed on every path, so callers must not use it afterwards.
            closeQuietly(in);
        }
    }

    public static String readFileToString(File file) {
        try {
            // A missing or unreadable file makes the FileInputStream constructor throw, which
            // gives the same empty result as a failed read.
            return readStreamToString(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The line at the 1-based index, or null if the stream has fewer lines; closes the stream.
     */
    public static String readLineAt(InputStream in, int index) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line = null;
            // The loop reads index lines and keeps the last one: index 3 returns the third line,
            // while index 0 or below skips the loop and returns null.
            for (int i = 0; i < index; i++) {
                line = reader.readLine();
                if (line == null) {
                    // Stopping at the end leaves line null instead of reading past the end.
                    break;
                }
            }
            return line;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Every line of the file that starts with prefix; empty if the file can't be read.
     */
    public static List<String> readLinesStartingWith(String file, String prefix) {
        List<String> lines = new ArrayList<>();
        // reader stays null when opening fails, and closeQuietly accepts null.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            // Lines matched before an error are kept; the error only ends the scan.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // ignore
        } finally {
            closeQuietly(reader);
        }
        return lines;
    }

    /**
     * Hex MD5 of the string's UTF-8 bytes, lower case; "" if hashing fails.
     */
    public static String md5(String text) {
        try {
            // An unsupported encoding and a missing MD5 algorithm both fall into the empty result.
            return md5Hex(text.getBytes("UTF-8"), false);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A share circle's SSID is the app's prefix followed by its name. Count 1 marks the app's own
     * hotspot prefix, 2 the "AndroidShare" name that a local-only hotspot gets; any other SSID is
     * not a share circle and gives null.
     */
    public static TaskItem parseShareCircleSsid(String ssid) {
        if (ssid == null) {
            return null;
        }
        // Wi-Fi APIs return SSIDs wrapped in double quotes, so every quote is removed to make
        // quoted and bare forms parse alike. For example, the quoted form of AndroidShareAB12
        // gives count 2 and name AB12.
        ssid = ssid.replace("\"", "");
        TaskItem item = new TaskItem();
        // The app's own prefix is tested first, so it wins even when it also starts with
        // AndroidShare.
        if (apConfig != null && ssid.startsWith(apConfig.ssidPrefix)) {
            item.count = 1;
            item.name = ssid.substring(apConfig.ssidPrefix.length());
        } else if (ssid.startsWith("AndroidShare")) {
            item.count = 2;
            item.name = ssid.substring("AndroidShare".length());
        } else {
            return null;
        }
        return item;
    }

    /**
     * The WPA key both sides derive from the same circle name: the first 8 hex digits of its MD5.
     */
    public static String generateSharedKey(String source) {
        // Both sides get the same key because MD5 of the same name never changes and md5 always
        // writes lowercase.
        return md5(source).substring(0, 8);
    }

    public static String md5Hex(byte[] data, boolean upperCase) throws Exception {
        // MD5 produces 16 bytes, so the hex string is 32 characters long.
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff maps a negative byte into 0..255; for example, byte -16 becomes 240 and
            // prints as f0. %02x pads 5 to 05.
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Reads a system property through android.os.SystemProperties; "" when it is unset.
     */
    public static String getSystemProperty(String key) throws Exception {
        // The lookup uses reflection because SystemProperties isn't in the public SDK.
        Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
        return (String) get.invoke(null, key, "");
    }

    public static Object getFieldValue(Object obj, String name) throws Exception {
        // getField finds public fields only, including inherited ones.
        return obj.getClass().getField(name).get(obj);
    }

    public static Object getDeclaredFieldValue(Object obj, String name) throws Exception {
        // getDeclaredField searches only the object's exact runtime class, not its superclasses,
        // but finds fields of any access level.
        Field field = obj.getClass().getDeclaredField(name);
        // setAccessible lets a private field be read.
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * Adds a LinkAddress of address/prefixLength to the configuration's hidden linkProperties.
     */
    public static void addLinkAddress(InetAddress address, int prefixLength, WifiConfiguration config) throws Exception {
        // A missing field, class, constructor or method throws to the caller. Nothing is added
        // before the final invoke, so a failure leaves config unchanged.
        Object linkProperties = getFieldValue(config, "linkProperties");
        Class<?> linkAddressClass = Class.forName("android.net.LinkAddress");
        Object linkAddress = linkAddressClass.getConstructor(InetAddress.class, int.class).newInstance(address, prefixLength);
        // linkProperties is the object config itself holds, so adding to it changes config
        // directly.
        linkProperties.getClass().getMethod("addLinkAddress", linkAddressClass).invoke(linkProperties, linkAddress);
    }

    /**
     * Adds a default route through gateway to the configuration's hidden linkProperties.
     */
    public static void addRoute(InetAddress gateway, WifiConfiguration config) throws Exception {
        Object linkProperties = getFieldValue(config, "linkProperties");
        Class<?> routeInfoClass = Class.forName("android.net.RouteInfo");
        Object route = routeInfoClass.getConstructor(InetAddress.class).newInstance(gateway);
        linkProperties.getClass().getMethod("addRoute", routeInfoClass).invoke(linkProperties, route);
    }
}
