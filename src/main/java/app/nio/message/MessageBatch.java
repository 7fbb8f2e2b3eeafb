/*
 * Groups MessageInfo entries under one batchId; the list starts out empty.
 */
package app.nio.message;

import java.util.ArrayList;
import java.util.List;

public class MessageBatch {
    /**
     * 消息id
     */
    public long batchId;

    /**
     * 用于存放批量消息
     */
    public List<MessageInfo> messages = new ArrayList<MessageInfo>();
}
