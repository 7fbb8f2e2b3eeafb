package b.l.a;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the androidx FragmentTransaction (obfuscated b.l.a.s): the op-coded add/replace
 * and addToBackStack.
 */
public abstract class s extends FragmentTransaction {
    /** doAddOp: op 1 adds, op 2 replaces what the container holds. */
    public abstract void a(int containerViewId, Fragment fragment, String tag, int op);

    /** addToBackStack. */
    public abstract s a(String name);
}
