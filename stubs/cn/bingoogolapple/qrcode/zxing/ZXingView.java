package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import c.a.a.a.f_2;

/**
 * Stands in for the zxing-based QR scanner view; everything is in its base c.a.a.a.f_2, which gets
 * the decoded text through onDecoded(String).
 */
public class ZXingView extends f_2 {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
