package b.l.a;

/**
 * Stand-in for the androidx FragmentManager under its obfuscated package (b.l.a), between the
 * androidx name and b.l.a.j.
 */
public abstract class FragmentManager extends androidx.fragment.app.FragmentManager {
}
