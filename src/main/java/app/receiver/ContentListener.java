/*
 * Callback that ContentChangeObserver invokes on each content change. BaseFragment implements it.
 */
package app.receiver;

public interface ContentListener {

    void onContentChanged();
}
