/*
 * A TargetMessage with a UserInfo recipients list, null until assigned; type 4129.
 */
package app.nio.message.type;

import app.transfer.data.UserInfo;

import java.util.List;

public class BroadcastMessage extends TargetMessage {
    public List<UserInfo> recipients;

    public BroadcastMessage() {
        this.type = 4129;
    }
}
