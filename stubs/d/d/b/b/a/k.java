package d.d.b.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for Google Mobile Ads' InterstitialAd (obfuscated name). An ad never loads: a
 * load request ends with the listener's failure call a(3) (no fill) on the main thread, a()
 * (isLoaded) is false and b() (show) shows nothing.
 */
public class k {
    public String adUnitId;
    public c_2 listener;

    public k(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void a(e_2 request) {
        final c_2 adListener = listener;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> adListener.a(3));
        }
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
