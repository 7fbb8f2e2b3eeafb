/*
 * Holds process-wide transfer settings as static fields, filled once when the class loads from the
 * app's locale, the SIM country and the channel info.
 */
package app.filetransfer.type;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import app.channel.reader.model.ChannelInfo;
import app.platform.base.common.android.util.AppUtil;

import java.util.Locale;

public class TransferConfig {

    public static String language;
    public static String country;

    public static boolean debugEnabled = false;   //控制调试log日志输出

    /**
     * 应用内部标识
     */
    public static String channel = "sharefile";

    public static boolean isBeta = false;

    static {
        // Reads TransferApplication.instance during class loading, so it must be set before any
        // field here is first used; an empty language becomes en.
        language = TransferApplication.instance.getResources().getConfiguration().locale.getLanguage();
        if (TextUtils.isEmpty(language)) language = "en";

        TelephonyManager telephonyManager = (TelephonyManager) TransferApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String countryIso = telephonyManager.getSimCountryIso();
            // country stays null without a telephony service or SIM country; an empty ISO code
            // falls back to the default locale's country.
            if (countryIso != null) {
                country = countryIso.toUpperCase();
                if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry().toUpperCase();
            }
        }
        // Any failure reading channel info is printed and channel keeps sharefile.
        try {
            ChannelInfo channelInfo = AppUtil.getChannelInfo(TransferApplication.instance);
            if (channelInfo != null && null != channelInfo.name) {
                channel = channelInfo.name;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
