/*
 * Builds a QR code bitmap for the text title:subtitle, 250dp wide, on AsyncTask's background
 * thread, and hands it to callback.onResult on the main thread. When preferences hold a user image
 * source, the image is decoded, shrunk toward 56dp and passed to QrEncoder.createQrCode with the
 * text. If there is no source, the image cannot be decoded, or any exception occurs, the QR code
 * is built without it.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;

import app.prefs.PrefsUtil;
import app.share.model.FileSource;
import app.util.AppUtils;
import app.util.CommonUtils;
import qrcode.QrEncoder;

import java.io.IOException;
import java.io.InputStream;

public class IconLoadTask extends AsyncTask<Void, Void, Bitmap> {

    public String title;
    public String subtitle;
    public ResultCallback<Bitmap> callback;

    public IconLoadTask(String tit, String sub, ResultCallback<Bitmap> listener) {
        title = tit;
        subtitle = sub;
        callback = listener;
    }

    @Override
    public Bitmap doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        Bitmap result = null;

        // A null source skips all image work and goes straight to the plain QR code at the end.
        FileSource source = PrefsUtil.getUserInfo("user_info");
        if (source != null) {
            String content = title + ":" + subtitle;
            int width = CommonUtils.dpToPxRounded(AppUtils.appContext, 250.0F);

            try {
                InputStream is = source.openStream();
                BitmapFactory.Options boundOptions = new BitmapFactory.Options();
                boundOptions.inDither = true;
                boundOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // boundOptions does not set inJustDecodeBounds, so this decodes the whole image.
                // Only outWidth and outHeight are used, and -1 in either means the data could not
                // be decoded.
                BitmapFactory.decodeStream(is, null, boundOptions);
                int w = boundOptions.outWidth;
                int h = boundOptions.outHeight;
                if (w == -1 || h == -1) { // error
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    return QrEncoder.createQrCode(content, width, Color.parseColor("#201B1B"), Color.WHITE, null);
                }
                // Both limits are 56dp in pixels, so on a density-3 screen max_w is 168.
                float max_h = CommonUtils.dpToPx(AppUtils.appContext, 56.0F);
                float max_w = CommonUtils.dpToPx(AppUtils.appContext, 56.0F);
                if (w > h && w > max_w) {
                    // The sample size is the truncated ratio: a 400 pixel wide image against 168
                    // gives 2, and the decode yields a width of about 200 pixels.
                    int be = (int) (w / max_w);
                    if (be <= 0) {
                        be = 1;
                    }
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inSampleSize = be;
                    ops.inDither = true;
                    ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    InputStream scaledIs = source.openStream();
                    result = BitmapFactory.decodeStream(scaledIs, null, ops);
                    // inSampleSize只能缩小,不能放大，所以要像下面这样来实现
                    if (result != null && (result.getWidth() != max_w || result.getHeight() != max_h)) {
                        Matrix matrix = new Matrix();
                        // Both axes use max_w, and since max_h equals max_w the bitmap ends up
                        // max_w by max_w pixels.
                        matrix.postScale(max_w / (float) result.getWidth(), max_w / (float) result.getHeight()); // 长和宽放大缩小的比例
                        result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, false);
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                        if (scaledIs != null) {
                            try {
                                scaledIs.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }
                } else if (w < h && h > max_h) {
                    // Portrait images reach here only when h exceeds max_h, so be is at least 1.
                    // The result is only sampled down, not resized to exactly 56dp.
                    int be = (int) (h / max_h);
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inSampleSize = be;
                    ops.inDither = true;
                    ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    is.close();
                    is = source.openStream();
                    result = BitmapFactory.decodeStream(is, null, ops);
                    is.close();
                } else { // no scale
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inSampleSize = 1;
                    ops.inDither = true;
                    ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try {
                        is.close();
                        is = source.openStream();
                        result = BitmapFactory.decodeStream(is, null, ops);
                        is.close();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                return QrEncoder.createQrCode(content, width, Color.parseColor("#201B1B"), Color.WHITE, null);
            }

            // result may still be null here, for example when the sampled decode fails, and is
            // passed on as it is.
            result = QrEncoder.createQrCode(content, width, Color.parseColor("#201B1B"), Color.WHITE, result);
        } else {
            result = QrEncoder.createQrCode(title + ":" + subtitle, CommonUtils.dpToPxRounded(AppUtils.appContext, 250.0F), Color.parseColor("#201B1B"), Color.WHITE, null);
        }

        return result;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        callback.onResult(bitmap);
    }
}
