package app.transfer.data;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String deviceName;
    public long userId;
    public String userName;
    public int deviceType;
    public String description;
    public int status;

    /**
     * The argument must be a UserInfo or null, and both names must be non-null. description and
     * status are not compared.
     */
    @Override
    public boolean equals(Object other) {
        UserInfo peer = (UserInfo) other;
        return peer != null &&
                peer.userId == this.userId &&
                peer.userName.equals(this.userName) &&
                peer.deviceName.equals(this.deviceName) &&
                peer.deviceType == deviceType;

    }

    /**
     * Uses only userId, which equal objects share, keeping it consistent with equals; only its low
     * 32 bits count.
     */
    @Override
    public int hashCode() {
        return (int) userId;
    }

    @Override
    public String toString() {
        return "NioUserInfo{a=" + userId + ", b='" + userName + '\'' + ", c='" + deviceName + '\'' + ", d=" + deviceType + ", e='" + description + '\'' + ", f=" + this.status + '}';
    }
}
