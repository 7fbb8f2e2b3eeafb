/*
 * Connects the client endpoint of a TransferManager for one user on a background thread. After
 * each failed attempt it waits one second and tries again, and once every attempt has thrown it
 * reports onConnectServerFailed to the manager's processor.
 */
package app.transfer.session;

import android.util.Log;

import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;

/**
 * 尝试重新连接的任务对象，用于尝试多次重新连接，否则回调onConnectServerFailed函数
 */
public class ConnectRetryTask implements Runnable {

    /**
     * 重试的次数
     */
    private static final int NETWORK_CONNECT_RETRY_TIMES = 5;

    public final TransferManager manager;
    public final UserInfo user;

    public ConnectRetryTask(TransferManager manager, UserInfo user) {
        this.manager = manager;
        this.user = user;
    }

    /**
     * 尝试重新连接，定义重试计数。出现异常代表连接失败，回调失败函数，指定重试时间间隔。
     */
    @Override
    public void run() {
        // Counts the retries left. Starting from 5, connect is tried up to six times, because the
        // loop breaks only when the decrement takes the count below zero.
        int times = NETWORK_CONNECT_RETRY_TIMES;
        while (true) {
            try {
                TransferLog.logInfo("newClientChannel：Ready to connect，Remaining retries：" + times);
                manager.socketClient.connect(user);
                TransferLog.logInfo("newMessageClientChannel：connecting，Wait for the connection to return");
                // A connect call that returns without throwing ends the task with no callback;
                // what happens to the connection after that is up to the client.
                return;
            } catch (Throwable ex) {
                TransferLog.logError(Log.getStackTraceString(ex));
                if (--times < 0) {
                    break;
                }
                TransferLog.logInfo("newMessageClientChannel：Abnormal connection，Retry connection after 1 second，Remaining retries：" + times);
                try {
                    // An interrupted sleep is only logged, and the next attempt follows at once.
                    Thread.sleep(1000);
                } catch (Throwable t) {
                    TransferLog.logInfo(Log.getStackTraceString(t));
                }
            }
        }
        // The count has fallen to -1 by this point, so the log shows -1.
        TransferLog.logInfo("newMessageClientChannel：exceed：" + times + "Connection retry failed，Return onConnectServerFailed");
        TransferLog.logInfo("CallBack: onConnectServerFailed");
        manager.processor.onConnectServerFailed(user);
    }

}
