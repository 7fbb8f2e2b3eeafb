/*
 * A TargetMessage carrying a byte payload and a second MessageInfo target; type 352.
 */
package app.nio.message.type;

import app.nio.message.MessageInfo;

public class BytesMessage extends TargetMessage {
    public byte[] payload;

    public MessageInfo target;

    public BytesMessage() {
        this.type = 352;
    }
}
