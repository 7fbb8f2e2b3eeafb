package androidx.fragment.app;

/**
 * Stand-in for androidx FragmentManager: the members the app calls. b.l.a.k does the work.
 */
public abstract class FragmentManager {

    public abstract FragmentTransaction beginTransaction();

    /** The fragment most recently added to the container with this id, or null. */
    public abstract Fragment findFragmentById(int id);
}
