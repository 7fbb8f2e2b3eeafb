package androidx.fragment.app;

/**
 * Stand-in for androidx FragmentTransaction: the members the app calls. b.l.a.BackStackRecord
 * does the work.
 */
public abstract class FragmentTransaction {

    public abstract FragmentTransaction add(int containerViewId, Fragment fragment, String tag);

    public abstract FragmentTransaction addToBackStack(String name);

    /** Runs the transaction at once. */
    public abstract int commit();
}
