/*
 * Runs on the given looper, relays RSSI-based connect results to callback (259 for success, 260
 * for failure), and first unregisters the RSSI receiver on any message.
 */
package app.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.transfer.log.TransferLog;

public class RssiHandler extends Handler {
    public final Handler callback;
    public final WifiApManager owner;

    public RssiHandler(WifiApManager owner, Looper looper, Handler callback) {
        super(looper);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.unregisterRssiReceiver();
        // The shared one-shot claim ensures that, if ConnectWaiter has already reported, nothing
        // is forwarded. Codes other than 259 and 260 consume the claim but send nothing.
        if (owner.tryStartConnect()) {
            switch (msg.what) {
                case 259: // 连接成功
                    TransferLog.logError("RSSI --- Connect OK!");
                    callback.sendEmptyMessage(259);
                    break;
                case 260: // 连接失败
                    TransferLog.logError("RSSI --- Connect Failed!");
                    callback.sendEmptyMessage(260);
                    break;
            }
        }
    }
}
