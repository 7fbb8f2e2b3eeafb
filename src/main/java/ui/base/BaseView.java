/*
 * Base for views that take transfer callbacks and task events. It holds a Context and a typed
 * ViewCallback, gives pause() an empty default, and defines ProgressInfo.
 */
package ui.base;

import android.content.Context;

import app.share.model.FileInfo;
import app.transfer.callback.TransferCallback;
import app.transfer.callback.TransferTask;
import ui.lifecycle.Releasable;
import ui.view.callback.ViewCallback;

/**
 *
 * View基类
 *
 */
public abstract class BaseView<T extends ViewCallback> implements TransferCallback, TransferTask, Releasable {

    public Context context;

    public T view;

    @Override
    public void pause() {

    }

    /**
     * Mutable progress snapshot for one task; its fields start at null or zero and callers set
     * them directly.
     */
    public static class ProgressInfo {
        /**
         * 实时接收任务
         */

        public FileInfo task = null;
        /**
         * 接收任务状态
         */
        public int state = 0;
        /**
         * 已传输字节数
         */
        public long transferredBytes = 0;
        /**
         * 需要传输的总字节数
         */
        public long totalBytes = 0;
        /**
         * 总速度
         */
        public float speed = 0;
    }
}
