/*
 * Builds WifiConfiguration objects from an SSID, a secret and a numeric security type, and offers
 * helpers for IPv4 address text, a device check and local address lookup. createConfiguration
 * takes one of two paths on mDirection. "wt" wraps the SSID and key in quotes and may pin a static
 * address whose prefix getIpPrefix derives from the SSID. Any other value uses them raw and, on
 * devices matched by isHtcDevice, also copies the settings into a hidden profile object through
 * applyApProfile or applyOpenApProfile. stateMap is filled once when the class loads.
 */
package app.wifi.hotspot;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import app.transfer.data.TaskItem;
import app.transfer.log.TransferLog;
import app.util.AppUtils;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

public final class WifiApConfigs {
    /**
     * Maps integer state codes to ApState, with two keys per state: 0 to 4, and the same order
     * offset by 10. So 3 and 13 both read as ENABLED, and codes outside these ten return null from
     * get.
     */
    public static final SparseArray<ApState> stateMap = new SparseArray<>();

    /**
     * Index i holds the centre frequency in MHz of 2.4 GHz channel i, with 0 filling index 0. So
     * channel 1 maps to 2412 and channel 14 to 2484.
     */
    private static final ArrayList<Integer> channels = new ArrayList<Integer>(Arrays.asList(
            0, 2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484));

    public WifiApConfigs() {
    }

    public enum ApState {
        ENABLING, ENABLED, DISABLING, DISABLED, UNKNOWN
    }

    static {
        stateMap.put(10, ApState.DISABLING);
        stateMap.put(0, ApState.DISABLING);

        stateMap.put(11, ApState.DISABLED);
        stateMap.put(1, ApState.DISABLED);

        stateMap.put(12, ApState.ENABLING);
        stateMap.put(2, ApState.ENABLING);

        stateMap.put(13, ApState.ENABLED);
        stateMap.put(3, ApState.ENABLED);

        stateMap.put(14, ApState.UNKNOWN);
        stateMap.put(4, ApState.UNKNOWN);
    }

    public static WifiConfiguration createConfiguration(String ssid, String secret, int secretType, String mDirection) {
        WifiConfiguration configuration = new WifiConfiguration();

        Log.e("-- new interface", "SSID: " + ssid + " - secretType: " + secretType + " - type: " + mDirection);
        // Every bit set is cleared first, so the configuration carries only the flags of the
        // chosen security type.
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();

        // Only the exact string "wt" takes the quoted path, and a null mDirection throws here.
        if (mDirection.equals("wt")) {

            // On this path the SSID and every key are wrapped in double quotes. Type 17 and any
            // unknown type leave the network open, 18 stores the secret as WEP key 0 with shared
            // authentication, and 19 uses it as a WPA pre-shared key.
            configuration.SSID = "\"" + ssid + "\"";
            //配置hostapd的加密方案

            if (secretType == 17) {
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            } else if (secretType == 18) {
                configuration.hiddenSSID = true;
                configuration.wepKeys[0] = "\"" + secret + "\"";
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);


            } else if (secretType == 19) {
                configuration.preSharedKey = "\"" + secret + "\"";
                configuration.hiddenSSID = true;
                configuration.status = WifiConfiguration.Status.ENABLED;
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else {
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            {
                //ip fixo start
                String ip = getIpPrefix(ssid);
                // A "DHCP" prefix means no static address is set, and the configuration is
                // returned as built so far.
                if (ip.equals("DHCP")) return configuration;

                double gateWay = Math.random();
                // Math.random is below 1, so route runs from 2 to 254. With prefix "192.168.43."
                // and route 100, the address is 192.168.43.100.
                int route = (int) (gateWay * 253) + 2;
                ip += route;
                TransferLog.logError("----- Static IP: " + ip);
                try {
                    InetAddress inetAddress = InetAddress.getByName(ip);

                    final byte[] addr = inetAddress.getAddress();
                    if (addr.length != 4) {
                        throw new IllegalArgumentException("Not an IPv4 address");
                    }

                    final int mAddr = (addr[0] & 0xFF)
                            | (addr[1] & 0xFF) << 8
                            | (addr[2] & 0xFF) << 16
                            | (addr[3] & 0xFF) << 24;

                    // gateway/DNS: os três primeiros octetos do endereço, com o último igual a 1
                    final int mNetmask = 0x00FFFFFF;
                    final int mSubnet = mNetmask & mAddr;
                    String mDns1 = (mSubnet & 0xFF) + "." + ((mSubnet >> 8) & 0xFF) + "." + ((mSubnet >> 16) & 0xFF) + ".1";

                    try {
                        // The ipAssignment field is looked up by name and set to its enum constant
                        // STATIC through reflection. If the field is absent, the stack trace is
                        // printed and the remaining steps still run.
                        Class<?> ipAssignment = configuration.getClass().getField("ipAssignment").getType();
                        Field setIpAssignment = configuration.getClass().getField("ipAssignment");
                        setIpAssignment.set(configuration, Enum.valueOf((Class<Enum>) ipAssignment, "STATIC"));
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    // The prefix length 24 matches the three-octet mask above, and the same ".1"
                    // address is passed as the route.
                    AppUtils.addLinkAddress(inetAddress, 24, configuration);
                    AppUtils.addRoute(InetAddress.getByName(mDns1), configuration);

                    {
                        InetAddress inetAddress2 = InetAddress.getByName(mDns1);
                        // Without a linkProperties value, the DNS list is left untouched.
                        Object mLinkProperties = AppUtils.getFieldValue(configuration, "linkProperties");
                        if (mLinkProperties != null) {
                            ArrayList mDnses = (ArrayList) AppUtils.getDeclaredFieldValue(mLinkProperties, "mDnses");
                            mDnses.clear(); //replace the DNS list with the gateway address
                            mDnses.add(inetAddress2);
                        }
                    }
                    TransferLog.logError("----- Static IP: " + ip + " --- DNS: " + mDns1);

                } catch (Throwable e) {
                    // Any failure, from address parsing through the reflective writes, is logged,
                    // and the partly filled configuration is still returned.
                    TransferLog.logError(Log.getStackTraceString(e));
                }
            }

            //ip fixo end

        } else {
            // This path uses the SSID and secret unquoted. Type 17 and unknown types set WEP key 0
            // to empty and leave the network open, 18 uses the secret as WEP key 0, and 19 uses it
            // as a WPA/RSN pre-shared key.
            configuration.SSID = ssid;


            if (secretType == 17) {
                configuration.wepKeys[0] = "";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;
                // On matching devices the same values are also written into the hidden profile.
                // Errors there are only logged, so the configuration is still returned.
                if (isHtcDevice()) {
                    try {
                        applyOpenApProfile(configuration);
                    } catch (Throwable e) {
                        TransferLog.logError(Log.getStackTraceString(e));
                    }
                }


            } else if (secretType == 18) {
                configuration.hiddenSSID = true;
                configuration.wepKeys[0] = secret;
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);


            } else if (secretType == 19) {
                configuration.preSharedKey = secret;
                configuration.status = WifiConfiguration.Status.ENABLED;
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                // Type 19 is the only one that writes the key and "wpa2-psk" into the hidden
                // profile.
                if (isHtcDevice()) {
                    try {
                        applyApProfile(configuration);
                    } catch (Throwable e) {
                        TransferLog.logError(Log.getStackTraceString(e));
                    }
                }
            } else {
                configuration.wepKeys[0] = "";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;

                if (isHtcDevice()) {
                    try {
                        applyOpenApProfile(configuration);
                    } catch (Throwable e) {
                        TransferLog.logError(Log.getStackTraceString(e));
                    }
                }
            }
        }

        return configuration;
    }

    public static String ipToString(long hostAddress) {
        byte[] addressBytes = {(byte)(0xff &(hostAddress)),(byte)(0xff &(hostAddress>>8)),(byte)(0xff &(hostAddress>>16)),(byte)(0xff &(hostAddress>>24))};

        try {
            return InetAddress.getByAddress(addressBytes).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the first three octets with a trailing dot, for the caller to append a host number.
     * Count 1 gives "192.168.43." and count 2 gives "192.168.1."; an unparsed SSID or any other
     * count gives "DHCP".
     */
    public static String getIpPrefix(String ssid) {
        TaskItem taskItem = AppUtils.parseShareCircleSsid(ssid);
        if (taskItem == null) {
            return "DHCP";
        }

        if (taskItem.count == 1) {
            return "192.168.43.";
        }
        if (taskItem.count == 2) {
            return "192.168.1.";
        }
        return "DHCP";
    }

    /**
     * Aplica hack para configurar SSID, BSSID, segurança secureType, senha key dhcpEnable
     * no telefone HTC.
     *
     * @param config configuração corrente
     */
    public static void applyApProfile(WifiConfiguration config) {
        if (isHtcDevice()) { // HTC
            try {
                // Access is turned on only around the read of the profile, and a null profile
                // skips every write.
                Field fApProfile = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
                fApProfile.setAccessible(true);
                Object oApProfile = fApProfile.get(config);
                fApProfile.setAccessible(false);

                if (oApProfile != null) {
                    Field f = oApProfile.getClass().getDeclaredField("SSID");
                    f.setAccessible(true);
                    f.set(oApProfile, config.SSID);
                    f.setAccessible(false);

                    f = oApProfile.getClass().getDeclaredField("BSSID");
                    f.setAccessible(true);
                    f.set(oApProfile, config.BSSID);
                    f.setAccessible(false);

                    // secureType is always "wpa2-psk" here, and key takes preSharedKey. Fields are
                    // written in order, so a missing field stops the writes after it and the error
                    // is logged.
                    f = oApProfile.getClass().getDeclaredField("secureType");
                    f.setAccessible(true);
                    f.set(oApProfile, "wpa2-psk");
                    f.setAccessible(false);

                    f = oApProfile.getClass().getDeclaredField("key");
                    f.setAccessible(true);
                    f.set(oApProfile, config.preSharedKey);
                    f.setAccessible(false);

                    f = oApProfile.getClass().getDeclaredField("dhcpEnable");
                    f.setAccessible(true);
                    f.setInt(oApProfile, 1);
                    f.setAccessible(false);
                }

            } catch (Throwable e) {
                TransferLog.logError(Log.getStackTraceString(e));
            }
        }
    }

    public static boolean isHtcDevice() {
        // A case-sensitive substring match on model or manufacturer, so a lower-case spelling does
        // not match.
        return Build.MODEL.contains("HTC") || Build.MANUFACTURER.contains("HTC");
    }


    public static String getLocalIpAddress() {
        try {
            // Returns the first address, in enumeration order, that is neither loopback nor
            // link-local; it may be IPv4 or IPv6. Returns null when none is found.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            if (ex instanceof SocketException) {
                return "192.168.43.3";
            }
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Aplica hack para configurar a segurança secureType como open
     * no telefone HTC.
     *
     * @param config configuração corrente
     */
    public static void applyOpenApProfile(WifiConfiguration config) {
        // Works like applyApProfile but sets secureType to "open" and writes no key. Lookup and
        // access failures print stack traces instead of going to TransferLog.
        if (isHtcDevice()) {
            Field fApProfile;
            Object oApProfile;
            Field f;
            try {
                fApProfile = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            } catch (NoSuchFieldException e) {
                fApProfile = null;
                e.printStackTrace();
            }
            fApProfile.setAccessible(true);

            try {
                oApProfile = fApProfile.get(config);
            } catch (IllegalAccessException e) {
                oApProfile = null;
                e.printStackTrace();
            }
            fApProfile.setAccessible(false);

            // A null profile, including one whose read failed, skips every write.
            if (oApProfile != null) {
                try {
                    f = oApProfile.getClass().getDeclaredField("SSID");
                    f.setAccessible(true);
                    f.set(oApProfile, config.SSID);
                    f.setAccessible(false);

                    f = oApProfile.getClass().getDeclaredField("BSSID");
                    f.setAccessible(true);
                    f.set(oApProfile, config.BSSID);
                    f.setAccessible(false);


                    f = oApProfile.getClass().getDeclaredField("dhcpEnable");
                    f.setAccessible(true);
                    f.setInt(oApProfile, 1);
                    f.setAccessible(false);

                    f = oApProfile.getClass().getDeclaredField("secureType");
                    f.setAccessible(true);
                    f.set(oApProfile, "open");
                    f.setAccessible(false);

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
