/*
 * A TargetMessage whose constructor replaces the inherited type 320 with 256.
 */
package app.nio.message.type;

public class BaseMessage extends TargetMessage {
    public BaseMessage() {
        this.type = 256;
    }
}
