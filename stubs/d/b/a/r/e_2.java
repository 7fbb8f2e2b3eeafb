package d.b.a.r;

import d.b.a.n.m;
import d.b.a.n.o.k;

/**
 * Stands in for Glide's RequestOptions (obfuscated name): a(int) sets the placeholder drawable,
 * shown while loading and kept on failure; a(m[]) sets the transformations, run in order on the
 * decoded bitmap. The stand-in keeps no disk cache, so a(k) only accepts the strategy.
 */
public class e_2 {
    public int placeholder;
    public m[] transformations = new m[0];

    public void a(int drawableRes) {
        placeholder = drawableRes;
    }

    public void a(k strategy) {
    }

    public void a(m[] transformations) {
        this.transformations = transformations;
    }
}
