/*
 * Extends NioMessage directly, not TargetMessage, and carries one int code; type 304.
 */
package app.nio.message.type;

public class IntMessage extends NioMessage {
    public int code;

    public IntMessage() {
        this.type = 304;
    }
}
