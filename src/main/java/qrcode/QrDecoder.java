/*
 * Decodes barcodes from Android bitmaps with ZXing. A static block builds seven hint maps, each
 * naming a set of possible formats, asking for the slower TRY_HARDER search and setting UTF-8 as
 * the character set; they differ only in their format lists. decodeBitmap uses hintsAll: it copies
 * the bitmap's pixels into a luminance source, tries a HybridBinarizer first and, if that throws,
 * retries the same source with a GlobalHistogramBinarizer, returning the decoded text or null.
 */
package qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class QrDecoder {

    /**
     * Holds all seventeen formats listed below; every other map's format list is a subset of this
     * one.
     */
    public static final Map<DecodeHintType, Object> hintsAll;
    /**
     * Thirteen formats: the hintsAll list without AZTEC, DATA_MATRIX, MAXICODE and QR_CODE, with
     * PDF_417 kept in.
     */
    public static final Map<DecodeHintType, Object> hintsLinear;
    /**
     * The four matrix formats that hintsLinear leaves out.
     */
    public static final Map<DecodeHintType, Object> hintsMatrix;
    public static final Map<DecodeHintType, Object> hintsQr;
    public static final Map<DecodeHintType, Object> hintsCode128;
    public static final Map<DecodeHintType, Object> hintsEan13;
    public static final Map<DecodeHintType, Object> hintsQrUpcEan;

    static {
        hintsAll=new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        ArrayList<BarcodeFormat> formats=new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        hintsAll.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // TRY_HARDER trades speed for a more thorough search; this entry and the UTF-8 character
        // set are repeated in every map below.
        hintsAll.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hintsAll.put(DecodeHintType.CHARACTER_SET, "utf-8");

        hintsLinear = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        ArrayList<BarcodeFormat> formats2 = new ArrayList<BarcodeFormat>();
        formats2.add(BarcodeFormat.CODABAR);
        formats2.add(BarcodeFormat.CODE_39);
        formats2.add(BarcodeFormat.CODE_93);
        formats2.add(BarcodeFormat.CODE_128);
        formats2.add(BarcodeFormat.EAN_8);
        formats2.add(BarcodeFormat.EAN_13);
        formats2.add(BarcodeFormat.ITF);
        formats2.add(BarcodeFormat.PDF_417);
        formats2.add(BarcodeFormat.RSS_14);
        formats2.add(BarcodeFormat.RSS_EXPANDED);
        formats2.add(BarcodeFormat.UPC_A);
        formats2.add(BarcodeFormat.UPC_E);
        formats2.add(BarcodeFormat.UPC_EAN_EXTENSION);
        hintsLinear.put(DecodeHintType.POSSIBLE_FORMATS, formats2);
        hintsLinear.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hintsLinear.put(DecodeHintType.CHARACTER_SET, "utf-8");

        hintsMatrix=new EnumMap<DecodeHintType ,Object>(DecodeHintType.class);
        ArrayList<BarcodeFormat> formats3=new ArrayList<BarcodeFormat>();
        formats3.add(BarcodeFormat.AZTEC);
        formats3.add(BarcodeFormat.DATA_MATRIX);
        formats3.add(BarcodeFormat.MAXICODE);
        formats3.add(BarcodeFormat.QR_CODE);
        hintsMatrix.put(DecodeHintType.POSSIBLE_FORMATS,formats3);
        hintsMatrix.put(DecodeHintType.TRY_HARDER,Boolean.TRUE);
        hintsMatrix.put(DecodeHintType.CHARACTER_SET,"utf-8");
        hintsQr=new EnumMap<DecodeHintType ,Object>(DecodeHintType.class);
        // singletonList gives a one-format list that cannot be modified, unlike the ArrayLists
        // used for the multi-format maps.
        hintsQr.put(DecodeHintType.POSSIBLE_FORMATS,Collections.singletonList(BarcodeFormat.QR_CODE));
        hintsQr.put(DecodeHintType.TRY_HARDER,Boolean.TRUE);
        hintsQr.put(DecodeHintType.CHARACTER_SET,"utf-8");
        hintsCode128= new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hintsCode128.put(DecodeHintType.POSSIBLE_FORMATS,Collections.singletonList(BarcodeFormat.CODE_128));
        hintsCode128.put(DecodeHintType.TRY_HARDER,Boolean.TRUE);
        hintsCode128.put(DecodeHintType.CHARACTER_SET,"utf-8");
        hintsEan13 = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hintsEan13.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.EAN_13));
        hintsEan13.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hintsEan13.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hintsQrUpcEan=new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Four formats mixed from both groups: QR_CODE, UPC_A, EAN_13 and CODE_128.
        ArrayList<BarcodeFormat> qrUpcFormats=new ArrayList<BarcodeFormat>();
        qrUpcFormats.add(BarcodeFormat.QR_CODE);
        qrUpcFormats.add(BarcodeFormat.UPC_A);
        qrUpcFormats.add(BarcodeFormat.EAN_13);
        qrUpcFormats.add(BarcodeFormat.CODE_128);
        hintsQrUpcEan.put(DecodeHintType.POSSIBLE_FORMATS,qrUpcFormats);
        hintsQrUpcEan.put(DecodeHintType.TRY_HARDER,Boolean.TRUE);
        hintsQrUpcEan.put(DecodeHintType.CHARACTER_SET,"utf-8");

    }
    /**
     * Returns the text of the first barcode ZXing finds among the hintsAll formats, or null when
     * neither binarizer finds one or reading the bitmap fails.
     */
    public static String decodeBitmap(Bitmap bitmap) {
        RGBLuminanceSource rls = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, row by row with stride width: a 640x480 bitmap needs 307200
            // ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            rls=new RGBLuminanceSource(width,height,pixels);
            MultiFormatReader rs= new MultiFormatReader();
            // HybridBinarizer thresholds by local blocks, which copes with uneven lighting;
            // decodeWithState uses the hints set just before by setHints.
            BinaryBitmap bbm=new BinaryBitmap(new HybridBinarizer(rls));
            rs.setHints(hintsAll);
            return rs.decodeWithState(bbm).getText();
        } catch (Exception e) {
            e.printStackTrace();
            // retry with the global histogram binarizer
            if(rls!=null){
                try {
                    MultiFormatReader rs= new MultiFormatReader();
                    // The global histogram binarizer picks one threshold for the whole image, so
                    // it can succeed on some images where the local method failed; this second
                    // attempt catches Throwable, not only Exception.
                    BinaryBitmap bbm=new BinaryBitmap(new GlobalHistogramBinarizer(rls));
                    rs.setHints(hintsAll);
                    return rs.decodeWithState(bbm).getText();
                }catch (Throwable e2){
                    e2.printStackTrace();
                    return null;
                }
            }
            return null;
        }
    }

}
