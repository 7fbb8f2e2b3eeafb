package app.recorder.callback;

/**
 * 名称：MarkerListener.java
 * 描述：监听制定节点的标记位置回调
 */
public interface MarkerListener {
}
