/*
 * apMode is static and so shared by every instance, while the prefix, name and version belong to
 * each instance.
 */
package app.wifiap.model;

/**
 * How this app names and runs its access points: the SSID prefix, the app name and version, and
 * the AP mode (1 classic hotspot, 2 local-only hotspot).
 */
public class ApConfig {
    public static int apMode;
    public String ssidPrefix;
    public String appName;
    public String version;
}
