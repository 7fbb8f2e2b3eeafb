package b.o.b;

import android.content.Context;

/** Stands in for androidx.loader.content.Loader under the obfuscated package b.o.b. */
public abstract class Loader<D> extends androidx.loader.content.Loader<D> {
    public Loader(Context context) {
        super(context);
    }
}
