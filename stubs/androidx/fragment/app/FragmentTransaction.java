package androidx.fragment.app;

/**
 * Stands in for androidx.fragment.app.FragmentTransaction: the members the app calls.
 * BackStackRecord does the work.
 */
public abstract class FragmentTransaction {

    public abstract FragmentTransaction add(int containerViewId, Fragment fragment, String tag);

    /** Op 1 adds, op 2 replaces what the container holds. */
    public abstract void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd);

    public abstract FragmentTransaction remove(Fragment fragment);

    public abstract FragmentTransaction addToBackStack(String name);

    /** Runs the transaction at once. */
    public abstract int commit();
}
