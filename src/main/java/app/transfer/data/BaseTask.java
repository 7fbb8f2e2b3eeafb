/*
 * Serializable base for a task holding a title, a path and a state; the constructor stores the
 * path and sets state to 3.
 */
package app.transfer.data;

import java.io.Serializable;

public class BaseTask implements Serializable {

    public String title;
    public String path;
    public int state;

    public BaseTask(String path, int channel) {
        this.path = path;
        this.state = 3;
    }

}
