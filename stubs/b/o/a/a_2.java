package b.o.a;

import androidx.fragment.app.Fragment;

/** Stands in for androidx.loader.app.LoaderManager's static side (obfuscated b.o.a.a): a(f) is getInstance. */
public class a_2 {
    public static LoaderManager a(Fragment owner) {
        return LoaderManager.getInstance(owner);
    }
}
