package app.transfer.data;

public class PriorityTask extends BaseTask {

    public int securityType = 19;
    public String ssid;

    /**
     * Always passes channel 16; securityType replaces the default of 19.
     */
    public PriorityTask(String path, int securityType) {
        super(path, 16);
        this.securityType = securityType;
    }
}
