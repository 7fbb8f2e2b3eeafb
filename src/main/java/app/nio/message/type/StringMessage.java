/*
 * A final NioMessage carrying one text string; its constructor sets type 336.
 */
package app.nio.message.type;

public final class StringMessage extends NioMessage {
    public String text;

    public StringMessage() {
        this.type = 336;
    }
}
