/*
 * Receives each task's result, called from onPostExecute on the main thread.
 */
package app.tasks;

public interface ResultCallback<T> {
    void onResult(T result);
}
