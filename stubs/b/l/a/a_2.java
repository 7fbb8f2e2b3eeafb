package b.l.a;

/**
 * Stand-in for the androidx BackStackRecord (obfuscated b.l.a.a), created on a manager.
 */
public class a_2 extends BackStackRecord {

    public a_2(k manager) {
        super(manager);
    }
}
