package b.l.a;

/**
 * Stand-in for the androidx FragmentManager (obfuscated b.l.a.j); b.l.a.k does the work.
 */
public abstract class j extends FragmentManager {
}
