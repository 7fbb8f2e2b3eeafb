/*
 * A TargetMessage carrying a list of MessageInfo targets, null until set; type 368.
 */
package app.nio.message.type;

import app.nio.message.MessageInfo;

import java.util.List;

public class ListMessage extends TargetMessage {

    public List<MessageInfo> targets;

    public ListMessage() {
        this.type = 368;
    }
}
