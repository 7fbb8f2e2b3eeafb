/*
 * A NioMessage pointing at one MessageInfo, with an int length; type 320, which subclasses
 * overwrite.
 */
package app.nio.message.type;

import app.nio.message.MessageInfo;

public class TargetMessage extends NioMessage {

    public MessageInfo message;

    public int length;

    public TargetMessage() {
        this.type = 320;
    }
}
