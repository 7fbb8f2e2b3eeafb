/*
 * A NioMessage, not a TargetMessage, carrying one raw byte array; type 528.
 */
package app.nio.message.type;

public class RawMessage extends NioMessage {
    public byte[] data;

    public RawMessage() {
        this.type = 528;
    }
}
