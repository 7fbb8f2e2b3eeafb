package app.nio.message;

import android.text.TextUtils;

import java.io.Serializable;

//消息基本信息
public class MessageInfo implements Serializable {

    /**
     * Two messages are equal when creationTime, type and key all match. The key is compared by
     * content.
     */
    @Override
    public boolean equals(Object obj) {
        // An argument that is not a MessageInfo makes this cast throw ClassCastException. A null
        // argument fails on the next line.
        MessageInfo message = (MessageInfo) obj;
        // creationTime adds the identity hash to the clock, so messages built in the same
        // millisecond usually differ.
        if(creationTime == message.creationTime && type == message.type && TextUtils.equals(key, message.key)){
            return true;
        }else{
            return false;
        }

    }

    /**
     * 发送或者接收消息的类型
     */
    public int type;

    /**
     * 发送的目标地址ip
     */
    public String address;


    /**
     * 消息的key值
     */
    public String key;


    /**
     * 标签
     */
    public String tag;
    /**
     * 创建消息时间
     */
    public long creationTime = System.currentTimeMillis() + hashCode();
    /**
     * 超时时间
     */
    public long timeout = 0;


    /**
     * 扩展字段
     */
    public String extra;


    /**
     * 携带的载荷
     */
    public String payload;

    /**
     * 要传输的文件路径
     */
    public String path;

    /**
     * token
     */
    public String token;


    /**
     * 每个可以记录传输的状态或者进度
     */
    public String status;


    /**
     * 消息是否可用
     */
    public boolean enabled = true;


    /**
     * 是否处于可传输状态
     */
    public boolean ready = false;

    /**
     * 是否关闭
     */
    public boolean closed = false;

    /**
     * 接收时是否保留文件名，否则重名时改用唯一的文件名
     */
    public boolean keepFileName;


    /**
     * 消息的标志
     */
    public int flags;


    public int bufferSize = 16;

    /**
     * 消息内存偏移地址
     */
    public int offset = 0;

    public long length;

    /**
     * 文件的描述：名称、类型、方向、时间、图标、应用包信息、MIME 类型与 MD5
     */
    public String fileName, iconPath, packageName, versionName, mimeType, md5;

    public int fileType, direction;

    public long createTime, modifyTime;




}
