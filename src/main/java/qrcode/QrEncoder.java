/*
 * Renders text as a square QR code bitmap with ZXing and can overlay a logo in its center.
 * createQrCode encodes with encodeHints, paints each module in the given foreground or background
 * color and passes the result to addLogo, which returns the code unchanged when there is no logo.
 * An exception in either method prints the trace and gives null.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrEncoder {
    public static final Map<EncodeHintType, Object> encodeHints ;
    static{
        encodeHints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        encodeHints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H, ZXing's highest error correction, keeps the code readable when part of it is
        // hidden, such as under the centered logo; MARGIN 0 leaves no quiet-zone border around the
        // modules.
        encodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        encodeHints.put(EncodeHintType.MARGIN, 0);
    }

    public static Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src == null) {
            return src;
        }
        if (logo == null) {
            return src;
        }
        // 获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // The logo is scaled to a fifth of the code's width, with the same factor for height to
        // keep its aspect ratio: a 500-pixel code and a 200-pixel logo give 500/5/200 = 0.5, so
        // the logo is drawn 100 pixels wide.
        float scale_x = 1f*srcWidth/5/logoWidth;
        float scale_y =scale_x;

        Bitmap result= Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas;
       try {
           canvas = new Canvas(result);
           canvas.drawBitmap(src, 0, 0, null);
           // Scaling about the center, after the code is drawn and before the logo, keeps a logo
           // placed at the centered offset centered at its reduced size.
           canvas.scale(scale_x,scale_y, srcWidth/2, srcHeight/2);
           canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
           canvas.save();
           canvas.restore();
       }catch (Exception e){
           e.printStackTrace();
           result=null;
       }
        return result;
    }

    /**
     * The src parameter is the logo passed on to addLogo; a null src gives the plain code.
     */
    public static Bitmap createQrCode(String str, int widthAndHeight,int color,int background,Bitmap src) {
        try {
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            BitMatrix matrix = qrCodeWriter.encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight,encodeHints);

            // Row-major fill: module (x, y) goes to index y*widthAndHeight + x, a set module
            // taking color and a clear one background, both as packed ARGB ints for setPixels.
            int[] pixels = new int[widthAndHeight*widthAndHeight];
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    if (matrix.get(x, y))
                        pixels[y*widthAndHeight+x] = color;
                    else
                        pixels[y*widthAndHeight+x] = background;
                }
            }
            Bitmap qrcode = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            qrcode.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
            return  addLogo(qrcode,src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
