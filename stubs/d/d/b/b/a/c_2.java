package d.d.b.b.a;

/**
 * Plain stand-in for Google Mobile Ads' AdListener (obfuscated name). Ads never load here, so the
 * only call a listener gets is a(int), the load failure. a() is the ad closing; d() and e() are
 * the other ad events.
 */
public abstract class c_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void d() {
    }

    public void e() {
    }
}
