package app.transfer.data;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String avatarUrl;
    public long userId;
    public String nickname;
    public int level;
    public String account;
    public int flags;
    public int protocolVersion;

    /**
     * The argument must be a UserInfo or null, and both names must be non-null. account and
     * flags are not compared.
     */
    @Override
    public boolean equals(Object other) {
        UserInfo peer = (UserInfo) other;
        return peer != null &&
                peer.userId == this.userId &&
                peer.nickname.equals(this.nickname) &&
                peer.avatarUrl.equals(this.avatarUrl) &&
                peer.level == level;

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
        return "NioUserInfo{a=" + userId + ", b='" + nickname + '\'' + ", c='" + avatarUrl + '\'' + ", d=" + level + ", e='" + account + '\'' + ", f=" + this.flags + '}';
    }
}
