package app.transfer.session;

import java.nio.channels.SelectionKey;

/**
 * 选择事件处理接口。
 */
public interface SelectionKeyHandler {

    /**
     * 是否接受新事件。
     *
     * @param enable 新的状态。
     */
    public void setEnabled(boolean enable);

    /**
     * 是否已经接受新事件。
     */
    public boolean isEnabled();

    /**
     * 当前事件是否已关闭。
     *
     * @param key 检查的事件。
     */
    public boolean isKeyClosed(SelectionKey key);

    /**
     * 添加事件到已关闭队列，等待清除。
     *
     * @param key 清除的事件。
     */
    public void addClosedKey(SelectionKey key);

}
