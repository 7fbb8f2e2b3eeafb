/*
 * Holds the OkHttp client shared by statistics reports. On first use of the class it also collects
 * device, app and locale details into a JSON object.
 */
package d.c.a.a.a.b.i.deviceinfo;

import android.os.Build;

import app.log.Logger;
import app.filetransfer.type.TransferConfig;
import app.util2.CpuInfo;
import app.util2.DeviceIdentifier;
import app.util.AppUtils;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Starts null; StatisticsReport.send creates it on first use.
     */
    public static OkHttpClient httpClient;

    static {
        // Runs once when the class is first used, for example when send first reads httpClient.
        // Any failure here is logged and the class still loads.
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("model", Build.MODEL);
            dataJson.put("brand", Build.BRAND);
            dataJson.put("appVer", 3);
            dataJson.put("channel", TransferConfig.channel);
            dataJson.put("mid", DeviceIdentifier.getDeviceId());
            dataJson.put("cpu_id", CpuInfo.getCpuInfo());
            dataJson.put("ram_size", AppUtils.getTotalMemory());
            // The storage total is divided by 1,048,576, so 68,719,476,736 becomes 65,536.
            dataJson.put("rom_size", AppUtils.getExternalStorageTotal() / (1024 * 1024));
            dataJson.put("lang", TransferConfig.language);
            dataJson.put("user_country", TransferConfig.country);
            dataJson.put("area", "apse");
            dataJson.toString();
        } catch (Throwable e) {
            Logger.log(Logger.Level.ERROR, null, "HttpClient", e);
        }
    }
}
