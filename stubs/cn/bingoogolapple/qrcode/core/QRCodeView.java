package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the QR scanner's camera view, QRCodeView. There is no camera here: startCamera()
 * opens it (without the CAMERA permission the delegate hears onScanQRCodeOpenCameraError()),
 * setOneShotPreviewCallback() starts spotting and shows the scan box mScanBoxView, stopCamera()
 * stops both. Whoever plays the camera hands the decoded text to onDecoded(String); while spotting,
 * it reaches the delegate's onScanQRCodeSuccess(String) on the main thread, once: spotting then
 * stops until setOneShotPreviewCallback() is called again.
 */
public class QRCodeView extends FrameLayout {
    // the scan box, the delegate, whether a decoded code is handed on, and whether the camera is on
    public View mScanBoxView;
    public Delegate mDelegate;
    public boolean mSpotAble;
    public boolean previewing;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanBoxView = new View(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (previewing) {
            return;
        }
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        // No camera opens here; only the flag is set, so nothing is decoded unless onDecoded is
        // called from outside.
        previewing = true;
    }

    public void setOneShotPreviewCallback() {
        if (previewing) {
            mSpotAble = true;
            mScanBoxView.setVisibility(VISIBLE);
        }
    }

    public void stopCamera() {
        previewing = false;
        mSpotAble = false;
        mScanBoxView.setVisibility(GONE);
    }

    /**
     * The text the camera decoded from a QR code; may be called from any thread.
     */
    public void onDecoded(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (previewing && mSpotAble && mDelegate != null) {
                mSpotAble = false;
                mDelegate.onScanQRCodeSuccess(text);
            }
        });
    }

    /**
     * Stands in for the scanner's delegate: onScanQRCodeSuccess a decoded code,
     * onScanQRCodeOpenCameraError the camera failing to open, onCameraAmbientBrightnessChanged the
     * view getting dark or bright.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        /**
         * This stub never calls it, unlike the real view, which calls it as it measures the
         * preview's brightness.
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);
    }
}
