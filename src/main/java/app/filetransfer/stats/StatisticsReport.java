/*
 * Sends one statistics event to the report server as an HTTP GET and records the outcome in
 * preferences. buildUrl turns the event fields plus device and app details into a query string.
 * send runs the request synchronously on the shared DeviceInfo client and counts any 2xx reply as
 * success. Cached reports store that result per action, except service_alive events, whose day
 * string sets the success or failure timestamps that DailyNotifyChecker reads.
 */
package app.filetransfer.stats;

import android.os.Build;
import android.text.TextUtils;

import app.filetransfer.type.TransferConfig;
import app.transfer.log.TransferLog;
import app.util2.DeviceIdentifier;
import d.c.a.a.a.b.i.deviceinfo.DeviceInfo;
import app.prefs.PrefsUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatisticsReport extends BaseReportTask {
    /**
     * The beta flag picks the beta host; buildUrl can still override either one.
     */
    public static final String baseUrl = TransferConfig.isBeta ? "http://beta-apse.s.example/share" : "http://s.example/share";
    public String action;
    public String type;
    public String extra1;
    public boolean cacheEnabled;

    /**
     * Leaves extra1 null, so buildUrl omits ex1.
     */
    public StatisticsReport(String action, String type,boolean cache) {
        this.action = action;
        this.type = type;
        this.cacheEnabled = cache;
    }

    public StatisticsReport(String action, String type, String extra1,boolean cache) {
        this.action = action;
        this.type = type;
        this.extra1 = extra1;
        this.cacheEnabled = cache;
    }


    @Override
    public boolean send(){
        Response resp = null;
        try {
            // The client is created on the first send and reused by later ones.
            if (DeviceInfo.httpClient == null) {
                DeviceInfo.httpClient = new OkHttpClient();
            }
            OkHttpClient client = DeviceInfo.httpClient;
            Request.Builder builder1 = new Request.Builder();
            builder1.url(buildUrl());
            Request request = builder1.build();
            // execute blocks on network I/O, so send must not run on the main thread;
            // DbStatisticsWorker calls it from its executor.
            resp = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException leaves resp null. Any status outside 200 to 299 counts as failure, so 204
        // succeeds and 301 fails.
        boolean success = resp != null && resp.code() >= 200 && resp.code() < 300;
        if (cacheEnabled) {
            if (!TextUtils.equals("service_alive", type)) {
                // A cached report of any other type stores its outcome under a key built from its
                // action, replacing the previous value.
                PrefsUtil.putBoolean("sp_cache_report_prefix_" + action, success, null);
            } else { // 每日报告策略
                if (success) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date();
                    try {
                        // extra1 is read as a yyyy-MM-dd day and parses to local midnight of that
                        // day, which needsDailyNotify compares by day and year. If parsing fails,
                        // the current time is stored instead.
                        date = sdf.parse(extra1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    PrefsUtil.putLong("sp_report_daily_notify_succ_timestamp", date.getTime(), null);
                    PrefsUtil.putLong("sp_report_daily_notify_failed_timestamp", 0, null);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date();
                    try {
                        date = sdf.parse(extra1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    PrefsUtil.putLong("sp_report_daily_notify_failed_timestamp", date.getTime(), null);
                }
            }
        }
        return success;
    }

    /**
     * Builds the GET URL with parameters in a fixed order, each value URL-encoded as UTF-8, so a
     * space becomes + and & becomes %26. For example, action "open file" starts the query as
     * "action=open+file&appver=3". appver is always 3 and area always apse, and ex1 is added only
     * when extra1 is non-empty. The full URL, device id included, is written to the transfer log.
     */
    public String buildUrl() {
        String query = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("action") .append("=").append(URLEncoder.encode(action, "UTF-8"));
            sb.append("&appver").append("=").append(URLEncoder.encode("3", "UTF-8"));
            sb.append("&brand").append("=").append(URLEncoder.encode(Build.BRAND, "UTF-8"));
            sb.append("&channel").append("=").append(URLEncoder.encode(TransferConfig.channel, "UTF-8"));
            sb.append("&mid").append("=").append(URLEncoder.encode(DeviceIdentifier.getDeviceId(), "UTF-8"));
            sb.append("&model").append("=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
            sb.append("&os").append("=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            sb.append("&sdk_int").append("=").append(URLEncoder.encode(Build.VERSION.SDK_INT + "", "UTF-8"));
            sb.append("&type").append("=").append(URLEncoder.encode(type, "UTF-8"));
            sb.append("&area").append("=").append(URLEncoder.encode("apse", "UTF-8"));
            // 对语言和国家编码
            sb.append("&lang").append("=").append(URLEncoder.encode(TransferConfig.language, "UTF-8"));
            sb.append("&user_country").append("=").append(URLEncoder.encode(TransferConfig.country, "UTF-8"));

            if (!TextUtils.isEmpty(extra1)) {
                sb.append("&ex1").append("=").append(URLEncoder.encode(extra1, "UTF-8"));
            }
            query = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The system property "stats.report.url" points the reports at another server, e.g. a
        // local one; without it baseUrl is used.
        String url = System.getProperty("stats.report.url", baseUrl) + "?" + query;
        TransferLog.logErrorWithTag("NormalType", "NormalType url :" + url);
        return url;
    }
}
