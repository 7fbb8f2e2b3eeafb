/*
 * Holds no zxing decoder, unlike the real view.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Stands in for the zxing-based QR scanner view; everything is in its base QRCodeView, which gets
 * the decoded text through onDecoded(String).
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
