/*
 * Plain holder that pairs a name with a count and has no behavior.
 */
package app.transfer.data;

public class TaskItem {

    public String name;
    public int count;
}
