/*
 * Callback that hands one ResponseData result to the listener.
 */
package app.recorder.callback;

import app.transfer.model.ResponseData;

/**
 * 名称：ResultListener.java
 * 描述：结果回调
 */

public interface ResultListener {

    void onResult(ResponseData data);

}
