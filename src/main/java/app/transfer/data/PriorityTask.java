package app.transfer.data;

public class PriorityTask extends BaseTask {

    public int priority = 19;
    public String label;

    /**
     * Always passes channel 16; level replaces the default priority of 19.
     */
    public PriorityTask(String path, int level) {
        super(path, 16);
        this.priority = level;
    }
}
