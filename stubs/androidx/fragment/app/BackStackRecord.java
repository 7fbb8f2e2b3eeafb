package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for androidx.fragment.app.BackStackRecord: a transaction of add,
 * replace and remove ops that its manager runs at once on commit. When it is on the back stack,
 * popping it undoes the ops.
 */
public class BackStackRecord extends FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REPLACE = 2;
    static final int OP_REMOVE = 3;

    final FragmentManager manager;
    final List<Object[]> ops = new ArrayList<>();
    /** The fragments each replace took out of its container, so a pop can put them back. */
    final List<Fragment> replaced = new ArrayList<>();
    boolean addToBackStack;
    String name;
    boolean committed;

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        ops.add(new Object[]{opcmd, containerViewId, fragment, tag});
    }

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        doAddOp(containerViewId, fragment, tag, OP_ADD);
        return this;
    }

    @Override
    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Object[]{OP_REMOVE, 0, fragment, null});
        return this;
    }

    @Override
    public FragmentTransaction addToBackStack(String name) {
        this.addToBackStack = true;
        this.name = name;
        return this;
    }

    @Override
    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        // Runs the ops at once and never checks for saved state; AndroidX commit only schedules
        // the transaction for the main thread, and throws IllegalStateException when called after
        // the host has saved its state.
        manager.execute(this);
        return addToBackStack ? manager.backStack.size() - 1 : -1;
    }

    /** Runs the ops; fragments taken out stay created when the record goes on the back stack. */
    void run() {
        for (Object[] op : ops) {
            int cmd = (Integer) op[0];
            Fragment fragment = (Fragment) op[2];
            if (cmd == OP_REPLACE) {
                for (Fragment old : manager.fragmentsIn((Integer) op[1])) {
                    if (old != fragment) {
                        replaced.add(old);
                        manager.remove(old, addToBackStack);
                    }
                }
            }
            if (cmd == OP_REMOVE) {
                manager.remove(fragment, addToBackStack);
            } else {
                manager.add(fragment, (Integer) op[1], (String) op[3]);
            }
        }
    }

    /** Undoes the ops in reverse order. */
    void undo() {
        for (int n = ops.size() - 1; n >= 0; n--) {
            Object[] op = ops.get(n);
            Fragment fragment = (Fragment) op[2];
            if ((Integer) op[0] == OP_REMOVE) {
                manager.add(fragment, fragment.mContainerId, fragment.mTag);
            } else {
                manager.remove(fragment, false);
            }
        }
        for (Fragment old : replaced) {
            manager.add(old, old.mContainerId, old.mTag);
        }
    }
}
