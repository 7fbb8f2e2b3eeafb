/*
 * A TargetMessage with no fields of its own; it only sets type 288.
 */
package app.nio.message.type;

public class HeaderMessage extends TargetMessage {

    public HeaderMessage() {
        this.type = 288;
    }
}
