/*
 * Base of every message type here; each subclass constructor sets type, which is 0 otherwise.
 */
package app.nio.message.type;

import app.transfer.data.UserInfo;

import java.io.Serializable;

public class NioMessage implements Serializable {
    /**
     * Adds hashCode, which may be negative, so two messages made in one millisecond usually get
     * different values.
     */
    public long timestamp = System.currentTimeMillis() + (long)this.hashCode();
    public long sequence = 0L;
    public UserInfo sender;
    public UserInfo receiver;
    public int type;

    public NioMessage() {
    }

    public String toString() {
        return "NioMessage{c=" + this.timestamp + ", d=" + this.sequence + ", e=" + this.sender + ", f=" + this.receiver + ", g=" + this.type + '}';
    }
}
