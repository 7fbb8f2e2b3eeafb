/*
 * Holds the task processor's links to the app and has no behaviour of its own. The fields are
 * public and set directly, so whoever writes them decides when listener, processor and
 * connectState hold usable values.
 */
package app.transfer.wifi.processor;

import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.veldano.listener.api.VeldanoListener;

/**
 * What the task processor shares with the app: the listener of its events, the session id every
 * event carries, and how far the connection has come.
 */
public class TaskProcessorChannel {

    public VeldanoListener listener;

    public long sessionId;

    /**
     * 0 not connected, 1 connecting, 2 registered with the server.
     */
    public int connectState;

    /**
     * Runs the commands queued here with submit.
     */
    public TaskProcessor processor;

    /**
     * The local user the engine starts with, and the hotspot this side created.
     */
    public UserInfo userInfo;

    public HotspotConfig hotspotTask;
}
