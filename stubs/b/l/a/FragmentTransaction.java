package b.l.a;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the androidx FragmentTransaction under its obfuscated package (b.l.a), with the
 * obfuscated remove and commit.
 */
public abstract class FragmentTransaction extends androidx.fragment.app.FragmentTransaction {

    /** remove. */
    public abstract FragmentTransaction a(Fragment fragment);

    /** commit. */
    public abstract int a();
}
