/*
 * Formats byte counts as short sizes in 1024-based units, switching to the next unit once a value
 * reaches 1000 of the current one. The bands are B below 1000, KB from 1000, MB from 1024×1000 and
 * GB from 1048576000, with anything above 999 GiB shown as "999 GB". formatSizeParts returns the
 * number and a format pattern separately, either a fixed "%s GB" style pattern or a localized
 * string resource, and the two public formatters join them with String.format. A value below 10
 * units keeps two decimals, below 100 one, otherwise none, and trailing zeros are then stripped.
 */
package app.util2;

import android.text.TextUtils;

import app.util.AppUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.text.NumberFormat;

public class SizeFormatter {

    /**
     * One shared instance that uses the default locale's grouping and decimal symbols. Every
     * branch sets its fraction digits before formatting, so a setting never carries over between
     * calls.
     */
    public static NumberFormat numberFormat = NumberFormat.getInstance();

    static {
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);
    }

    /**
     * 格式化文件大小
     *
     * @param length 字节数
     * @return 文件大小
     */
    public static String formatSize(long length) {
        // Example: 1536 bytes gives ["1.5", "%s KB"] and then "1.5 KB". formatSizeParts runs twice
        // here, once for each array element, and both runs return the same parts.
        return String.format(formatSizeParts(length,
                false)[1], formatSizeParts(length,
                false)[0]);
    }

    /**
     * 格式化文件大小
     *
     * @param length 字节数
     * @return 文件大小
     */
    public static String formatSizeLocalized(long length) {
        return String.format(formatSizeParts(length, true)[1], formatSizeParts(length, true)[0]);
    }


    /**
     * @param length 字节数
     * @return [大小，单位], 大小格式化后
     */
    public static String[] formatSizeParts(long length, boolean localized) {
        String[] result = new String[2];
        // At exactly 1048576000 bytes, 1048576000 / 1073741824 = 0.9765625, which formats as "0.98
        // GB".
        if (length >= 1048576000.0f) {
            result[1] = localized ? AppUtils.appContext.getString(R.string.txt_gb) : "%s GB";
            // 1072668082176 is 999 × 1073741824, so any larger value shows the fixed "999".
            if (length > 1072668082176.0f) {
                result[0] = "999";
            } else if (length >= 107374182400.0f) {
                numberFormat.setMaximumFractionDigits(0);
                numberFormat.setMinimumFractionDigits(0);
                result[0] = numberFormat.format(length / 1073741824.0f);
            } else if (length >= 10737418240.0f) {
                numberFormat.setMaximumFractionDigits(1);
                numberFormat.setMinimumFractionDigits(1);
                result[0] = numberFormat.format(length / 1073741824.0f);
            } else {
                numberFormat.setMaximumFractionDigits(2);
                numberFormat.setMinimumFractionDigits(2);
                result[0] = numberFormat.format(length / 1073741824.0f);
            }
        } else if (length >= 1024 * 1000f) {
            result[1] = localized ? AppUtils.appContext.getString(R.string.txt_mb) : "%s MB";
            if (length >= 1024 * 1024 * 100f) {
                numberFormat.setMaximumFractionDigits(0);
                numberFormat.setMinimumFractionDigits(0);
                result[0] = numberFormat.format(length / 1048576.0f);
            } else if (length >= 1024 * 1024 * 10f) {
                numberFormat.setMaximumFractionDigits(1);
                numberFormat.setMinimumFractionDigits(1);
                result[0] = numberFormat.format(length / 1048576.0f);
            } else {
                numberFormat.setMaximumFractionDigits(2);
                numberFormat.setMinimumFractionDigits(2);
                result[0] = numberFormat.format(length / 1048576.0f);
            }
        } else if (length >= 1000) {
            result[1] = localized ? AppUtils.appContext.getString(R.string.txt_kb) : "%s KB";
            if (length >= 1024 * 100f) {
                numberFormat.setMaximumFractionDigits(0);
                numberFormat.setMinimumFractionDigits(0);
                result[0] = numberFormat.format(length / 1024.0f);
            } else if (length >= 1024 * 10f) {
                numberFormat.setMaximumFractionDigits(1);
                numberFormat.setMinimumFractionDigits(1);
                result[0] = numberFormat.format(length / 1024.0f);
            } else {
                numberFormat.setMaximumFractionDigits(2);
                numberFormat.setMinimumFractionDigits(2);
                result[0] = numberFormat.format(length / 1024.0f);
            }
        } else {
            // Negative counts clamp to "0 B"; byte counts are whole, so no fraction handling is
            // needed.
            if (length < 0) {
                length = 0;
            }
            result[1] = localized ? AppUtils.appContext.getString(R.string.txt_byte) : "%s B";
            result[0] = String.valueOf(length);
        }


        String str = result[0];
        // Stripping runs only when a "." appears after the first character. "1.50" becomes "1.5"
        // and "2.00" becomes "2." and then "2", while "100" stays unchanged because it has no dot.
        result[0] = (!TextUtils.isEmpty(str) && str.indexOf(".") > 0 ? str.replaceAll("0+?$", "").replaceAll("[.]$", "") : str);
        return result;
    }
}
