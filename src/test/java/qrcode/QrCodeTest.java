/*
 * Encodes a string into a QR bitmap of size 400 with a red 60 by 60 logo, then decodes it back to
 * the same text, so the logo must leave the code readable. NATIVE graphics mode gives real pixels
 * for the decoder to read.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class QrCodeTest {

    @Test
    public void encodedCodeWithLogoDecodesToSameText() {
        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap code = QrEncoder.createQrCode("AndroidShare_1234:pass5678", 400, Color.BLACK, Color.WHITE, logo);
        assertNotNull(code);
        assertEquals("AndroidShare_1234:pass5678", QrDecoder.decodeBitmap(code));
    }
}
