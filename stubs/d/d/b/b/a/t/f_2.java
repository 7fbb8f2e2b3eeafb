package d.d.b.b.a.t;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * Plain stand-in for Google Mobile Ads' NativeAppInstallAd (obfuscated name); a_2 is the listener
 * that would receive a loaded ad. No native ad ever loads, so a_2 is never called.
 */
public abstract class f_2 extends NativeAppInstallAd {

    public interface a_2 {
        void a(f_2 ad);
    }
}
