/*
 * A plain data carrier with public fields and no logic. The sender fills type, timestamp and
 * config, and the task processor reads them when it runs the command.
 */
package app.wifi.channel;

import app.transfer.data.HotspotConfig;
import app.veldano.listener.VeldanoEventForwarder;

/**
 * One command for the task processor: 16 creates the hotspot in config, 32 joins it, 0 releases
 * either. timestamp becomes the session id of the events the command raises.
 */
public class ChannelTask {
    public int type;
    public long timestamp;
    public boolean active;
    public VeldanoEventForwarder forwarder;
    public HotspotConfig config;
}
