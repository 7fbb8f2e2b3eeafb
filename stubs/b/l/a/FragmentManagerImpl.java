package b.l.a;

/**
 * Stand-in for the androidx FragmentManagerImpl under its obfuscated package, between b.l.a.j
 * and b.l.a.k.
 */
public abstract class FragmentManagerImpl extends j {
}
