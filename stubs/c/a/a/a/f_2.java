package c.a.a.a;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the QR scanner's camera view (QRCodeView, obfuscated name). There is no camera
 * here: b() opens it (without the CAMERA permission the delegate hears s(), the camera error), a()
 * starts spotting and shows the scan box d, c() stops both. Whoever plays the camera hands the
 * decoded text to onDecoded(String); while spotting, it reaches the delegate e's b(String) on the
 * main thread, once: spotting then stops until f is set and a() is called again.
 */
public class f_2 extends FrameLayout {
    // the scan box, the delegate, and whether a decoded code is handed on
    public View d;
    public b_2 e;
    public boolean f;
    public boolean previewing;

    public f_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        d = new View(context);
        addView(d, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(b_2 delegate) {
        e = delegate;
    }

    public void b() {
        if (previewing) {
            return;
        }
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (e != null) {
                e.s();
            }
            return;
        }
        previewing = true;
    }

    public void a() {
        if (previewing) {
            f = true;
            d.setVisibility(VISIBLE);
        }
    }

    public void c() {
        previewing = false;
        f = false;
        d.setVisibility(GONE);
    }

    /**
     * The text the camera decoded from a QR code; may be called from any thread.
     */
    public void onDecoded(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (previewing && f && e != null) {
                f = false;
                e.b(text);
            }
        });
    }

    /**
     * Stands in for the scanner's delegate: b(String) a decoded code, s() the camera failing to
     * open, b(boolean) the view getting dark or bright.
     */
    public interface b_2 {
        void b(String result);

        void s();

        void b(boolean dark);
    }
}
