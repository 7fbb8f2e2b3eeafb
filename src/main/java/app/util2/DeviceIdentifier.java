/*
 * Derives a persistent per-device ID and reports whether the CPU ABI is x86. getDeviceId returns
 * the static deviceId, then the value saved under "pre_uid" in PrefsUtil, and only if both are
 * empty builds a new ID. A new ID comes from ANDROID_ID, or a random UUID when that is empty, on
 * API 28 and up; below 28 it comes from a MAC address, ANDROID_ID and Build.SERIAL. Either way it
 * is followed by buildFingerprint's digits, MD5-hashed, then cached and saved. isX86Device reads
 * the ro.product.cpu.abi system property.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.Logger;
import app.prefs.PrefsUtil;
import app.text.StringBuilders;
import app.util.AppUtils;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import java.net.NetworkInterface;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class DeviceIdentifier {

    public static final String TAG = DeviceIdentifier.class.getSimpleName() + ":jdoe";

    /**
     * In-memory copy of the ID; while it is empty, getDeviceId goes to PrefsUtil and then to a
     * fresh build.
     */
    public static String deviceId;

    /**
     * 获取设备唯一标识(由多个因子生成)
     */
    public static String getDeviceId() {

        if (TextUtils.isEmpty(deviceId)) {
            // 从存储中读
            deviceId = PrefsUtil.getString("pre_uid", "");

            if (TextUtils.isEmpty(deviceId)) {

                Context context = TransferApplication.instance;
                String androidId = "";
                try {
                    // Any failure, such as a missing application instance, is swallowed and leaves
                    // androidId empty, so the fallbacks below take over.
                    androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Throwable e) {
                    // ignore
                }

                StringBuilder deviceIdSB;

                if (Build.VERSION.SDK_INT >= 28) {
                    // A random UUID differs on every build, so only the copy saved in prefs keeps
                    // the ID stable across launches.
                    deviceIdSB = StringBuilders.of(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);

                }else {
                    String mac = "";

                    try {
                        StringBuffer sb = new StringBuffer();
                        // eth1 is tried before wlan0. Each address byte is printed as two hex
                        // digits plus ":", with the last colon then removed; byte -1 prints "FF".
                        // A null hardware address throws inside the loop, is caught, and leaves
                        // mac empty.
                        NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
                        if (networkInterface == null) {
                            networkInterface = NetworkInterface.getByName("wlan0");
                        }
                        if (networkInterface != null) {
                            byte[] buf = networkInterface.getHardwareAddress();
                            for (byte b : buf) {
                                sb.append(String.format("%02X:", b));
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }

                            mac = sb.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //ignore exceptions
                    }

                    // An empty MAC or ANDROID_ID is each replaced by buildFingerprint's digits, so
                    // neither slot is ever blank.
                    deviceIdSB = StringBuilders
                            .concat(TextUtils.isEmpty(mac) ? buildFingerprint() : mac,
                                    TextUtils.isEmpty(androidId) ? buildFingerprint() : androidId);
                    deviceIdSB.append(Build.SERIAL);
                }

                String deviceId = deviceIdSB.append(buildFingerprint()).toString();

                // The ID is the hex MD5 of the UTF-8 bytes. If hashing throws, "" is stored, and
                // the next call sees an empty value and builds again.
                if (!TextUtils.isEmpty(deviceId)) {
                    String hashed = "";
                    try {
                        hashed = AppUtils.md5Hex(deviceId.getBytes("UTF-8"), false);
                    } catch (Throwable e) {
                        Logger.debug("d", e);
                    }
                    deviceId = hashed;
                }

                // The local variable shadows the field, so the class name is needed to update the
                // static cache.
                DeviceIdentifier.deviceId = deviceId;

                // 保存到本地存储
                PrefsUtil.putString("pre_uid", deviceId, null);
            }
        }

        return deviceId;
    }

    /**
     * 判断是否为x86架构
     *
     * @return true为x86设备
     */
    public static boolean isX86Device() {
        boolean x86 = false;

        try {
            String cpuPlatform = AppUtils.getSystemProperty("ro.product.cpu.abi");
            // Matching substrings covers values such as "x86" and "x86_64". A null property throws
            // inside the try, which is logged and leaves the result false.
            if(cpuPlatform.contains("x86")
                    || cpuPlatform.contains("x32")){
                x86 = true;
            }else{
                x86 = false;
            }

        }catch (Throwable e){
            Logger.warn(TAG, e.getMessage());
        }

        return x86;
    }

    public static String buildFingerprint() {
        // 依次拼接各Build字段长度的个位数
        StringBuilder deviceIdSB = new StringBuilder();
        // Each Build field adds the last digit of its length, giving a 13-digit string; a field of
        // length 12 adds "2".
        deviceIdSB.append(Build.BOARD.length() % 10);
        deviceIdSB.append(Build.BRAND.length() % 10);
        deviceIdSB.append(Build.CPU_ABI.length() % 10);
        deviceIdSB.append(Build.DEVICE.length() % 10);
        deviceIdSB.append(Build.DISPLAY.length() % 10);
        deviceIdSB.append(Build.HOST.length() % 10);
        deviceIdSB.append(Build.ID.length() % 10);
        deviceIdSB.append(Build.MANUFACTURER.length() % 10);
        deviceIdSB.append(Build.MODEL.length() % 10);
        deviceIdSB.append(Build.PRODUCT.length() % 10);
        deviceIdSB.append(Build.TAGS.length() % 10);
        deviceIdSB.append(Build.TYPE.length() % 10);
        deviceIdSB.append(Build.USER.length() % 10);
        return deviceIdSB.toString();
    }
}
