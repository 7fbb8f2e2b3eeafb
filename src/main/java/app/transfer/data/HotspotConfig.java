/*
 * Hotspot settings task built on BaseTask. It adds a security type and an SSID that callers fill
 * in.
 */
package app.transfer.data;

public class HotspotConfig extends BaseTask {

    public int securityType = 19;
    public String ssid;

    /**
     * Always passes channel 16; securityType replaces the default of 19.
     */
    public HotspotConfig(String path, int securityType) {
        super(path, 16);
        this.securityType = securityType;
    }
}
