/*
 * Relays send and receive progress from the transfer managers to the screen. Most callbacks wrap
 * their argument in a message with a numeric code and post it to uiHandler. Its handleMessage runs
 * on the main thread and updates the TransRecyclerAdapter rows and the TransferProgressView. The
 * constructor wires this presenter in: it observes ReceiveManager, joins SendManager's
 * uiListeners, and gives the controller from WifiApManager a SendPresenterRef back to itself. The
 * handler reads the shared fields adapter, view, currentPath and transferReady; view can be null
 * when a message arrives, so every case that uses view checks it first.
 */
package app.loader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.util.AppUtils;

import app.cache.task.ReceiveDataCenter;
import app.cache.task.ReceiveManager;
import app.cache.task.SendManager;
import app.filetransfer.adapter2.TransRecyclerAdapter;
import app.filetransfer.install.ApkInstaller;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.type.FileType;
import app.filetransfer.util.FileTask;
import app.files.list.AppListManager;
import app.files.list.FileCatalog;
import app.share.model.FileInfo;
import app.share.model.ItemGroup;
import app.share.model.ShareResult;
import app.transfer.core.WifiApManager;
import app.transfer.log.TransferLog;
import app.util2.SizeFormatter;

import ui.base.BaseView;
import ui.view.TransferProgressView;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import java.io.File;
import java.util.ArrayList;

public class SendPresenter extends BaseView<TransferProgressView> {

    /**
     * Set in the constructor from WifiApManager.initWifiAp; its clientHandler then points back
     * here through a SendPresenterRef.
     */
    public app.transfer.core.SendManager controller;
    public TransRecyclerAdapter adapter;
    public boolean isSending;

    /**
     * Becomes true only when code 102 is handled, that is after start(); nothing in this class
     * sets it back to false.
     */
    public boolean transferReady;
    /**
     * Starts as an empty string; shown by code 106 and used as the group path when code 399
     * rebuilds the list.
     */
    public String currentPath;


    // Message codes are posted by the transfer callbacks below and handled on the main thread
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes posted from this class: 102 start(), 104 pause(), 399 onReset(), 201
            // onSendFileStart/onReceiveFileStart, 202 onSendFileFinish/onReceiveFileFinish, 203
            // per-file progress, 204 totals, 205 paused, 207 cancelled, 206 result. Nothing in
            // this class posts 105 or 106.
            switch (msg.what) {

                case 102:
                    // Set before the view check, so the flag is recorded even when no view is
                    // attached.
                    transferReady = true;
                    if (view == null) return;
                    view.setRetryEnabled(true);
                    break;

                case 106:
                    // The toast, the SendManager.sendItem(null) call and the statistics event
                    // happen whether or not a view is attached; only the view updates are skipped.
                    Toast.makeText(TransferApplication.instance, AppUtils.appContext.getString(R.string.txt_connected), Toast.LENGTH_SHORT).show();
                    SendManager.getInstance().sendItem(null);
                    StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_start_send_file", false);

                    if (view == null) return;
                    view.showMessage(currentPath);
                    view.setRetryEnabled(true);
                    break;

                case 105:
                    // obj must be an Integer reason code; it is unboxed to int before the view
                    // check.
                    int reason = (int) msg.obj;
                    if (view == null) return;
                    view.onConnectFailed(reason);
                    break;

                case 104:
                    if (view == null) return;
                    view.onCancel();
                    break;
                case 399:
                    TransferLog.logError("====================onReceiveThumbnailFinish notify ui");
                    // Rebuilds rows from ReceiveDataCenter's categorized infos. The new list goes
                    // to FileCatalog.addSection with one ItemGroup at index 0 and currentPath, is
                    // appended to the adapter, and the whole list is redrawn before the view is
                    // told the thumbnails are ready.
                    ArrayList<FileTask> items = new ArrayList<>();
                    final ItemGroup group = new ItemGroup(ReceiveDataCenter.getInstance().getCategorizedInfos(), 0, currentPath);
                    FileCatalog.getInstance().addSection(context, items, group, true);
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();
                    if (view == null) return;
                    view.onThumbnailsReady();
                    break;
                case 201:
                    // Sends and receives both post 201, so the same adapter call marks either kind
                    // of file as started.
                    FileInfo task = (FileInfo) msg.obj;
                    TransferLog.logDebug("============SendPresenter start file=" + task.getDisplayName());

                    if (adapter != null)
                        adapter.notifyTransStarted(task);
                    break;
                case 203:
                    // Comes from transferChunk or onChunkProgress, with the percent held in state;
                    // only task and state are read here.
                    BaseView.ProgressInfo fileProgress = (BaseView.ProgressInfo) msg.obj;
                    TransferLog.logDebug("============SendPresenter update progress=" + fileProgress.state);
                    if (adapter != null) {
                        TransferLog.logDebug("============222 SendPresenter update progress=" + fileProgress.state);
                        adapter.updateProgress(fileProgress.task, fileProgress.state);
                    }

                    break;
                case 204:
                    // Totals from updateProgress; a return here ends handleMessage just as break
                    // would, since nothing follows the switch.
                    BaseView.ProgressInfo progressInfo = (BaseView.ProgressInfo) msg.obj;

                    if (progressInfo == null || view == null) return;
                    TransferLog.logDebug("============SendPresenter update total obj.size=" + progressInfo.transferredBytes + " total " + progressInfo.totalBytes + " speed " + progressInfo.speed);
                    view.updateProgress(progressInfo.transferredBytes, progressInfo.totalBytes, progressInfo.speed);

                    break;
                case 202:
                    // Posted by onSendFileFinish and onReceiveFileFinish alike.
                    FileInfo finishTask = (FileInfo) msg.obj;
                    TransferLog.logDebug("============SendPresenter finish file=" + finishTask.getDisplayName());

                    if (adapter != null) {
                        adapter.notifyTransFinished(finishTask);
                    }
                    break;
                case 205:
                    // 205 comes from both onSendFileFailed and onTaskPaused, so a paused file is
                    // also shown through notifyTransFailed.
                    FileInfo failed = (FileInfo) msg.obj;
                    if (failed != null && adapter != null)
                        adapter.notifyTransFailed(failed);
                    break;
                case 207:
                    TransferLog.logDebug("=====================call back ui cancel send file");
                    // Posted by onSendFileCancelled and onTaskCancelled.
                    FileInfo cancelled = (FileInfo) msg.obj;
                    if (cancelled != null && adapter != null)
                        adapter.notifyTransCanceled(cancelled);
                    break;
                case 206:
                    // obj is the ShareResult made by onStateChanged or setState.
                    ShareResult result = (ShareResult) msg.obj;
                    if (result == null) return;
                    if (view != null)
                        view.showTransfer(result);
                    break;
                default:
                    break;
            }
        }
    };

    public SendPresenter(Context context, TransRecyclerAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.currentPath = "";
        ReceiveManager.getInstance().addObserver(this);
        SendManager sendManager = SendManager.getInstance();
        if (!sendManager.uiListeners.contains(this)) {
            sendManager.uiListeners.add(this);
        }
        // The controller posts its connect codes 104, 105 and 106 to uiHandler through this ref.
        controller = WifiApManager.getInstance().initWifiAp(context);
        controller.clientHandler = new SendPresenterRef(this);
    }

    @Override
    public void start() {
        // Only posts 102; transferReady and the retry button change later, on the main thread.
        uiHandler.obtainMessage(102).sendToTarget();
    }

    @Override
    public void pause() {
        // Posts 104, which makes the view run onCancel.
        uiHandler.obtainMessage(104).sendToTarget();
    }

    @Override
    public void release() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onReset() {
        // Posts 399 so the list is rebuilt on the main thread from the received data.
        uiHandler.obtainMessage(399).sendToTarget();
    }

    @Override
    public void onSendFileFailed(final FileInfo fileInfo) {
        uiHandler.obtainMessage(205, fileInfo).sendToTarget();
    }

    @Override
    public void onStateChanged(ShareResult state) {

        // A fresh ShareResult filled through copyFrom is posted, not state itself.
        ShareResult res = new ShareResult();
        res.copyFrom(state);

        uiHandler.obtainMessage(206, res).sendToTarget();
    }

    @Override
    public void setState(ShareResult state) {

        ShareResult res = new ShareResult();
        res.copyFrom(state);

        // Same 206 post as onStateChanged, plus a send_finish statistics event carrying
        // state.totalBytes formatted by SizeFormatter.
        uiHandler.obtainMessage(206, res).sendToTarget();
        StatisticsQueue.getInstance().enqueueEvent("send", "send_finish", SizeFormatter.formatSize(state.totalBytes), false);
    }

    @Override
    public void onSendFileCancelled(FileInfo obj) {

        uiHandler.obtainMessage(207, obj).sendToTarget();

    }

    @Override
    public void onSendFileFinish(FileInfo obj) {
        TransferLog.logError("Send Finish One File =" + obj.getDisplayName());
        uiHandler.obtainMessage(202, obj).sendToTarget();
    }

    @Override
    public void onSendFileStart(FileInfo file) {
        TransferLog.logError("Send Start One File =" + file.getDisplayName());
        uiHandler.obtainMessage(201, file).sendToTarget();
    }

    @Override
    public void updateProgress(int count, long current, long total, float speed) {
        // Only the byte counts and speed are set. count is not used, and task and state keep their
        // defaults because code 204 reads only the totals.
        BaseView.ProgressInfo progressInfo = new BaseView.ProgressInfo();
        progressInfo.transferredBytes = current;
        progressInfo.totalBytes = total;
        progressInfo.speed = speed;
        uiHandler.obtainMessage(204, progressInfo).sendToTarget();
    }

    @Override
    public void cancel() {
        // Calls the view directly rather than through uiHandler, so it runs on the caller's thread
        // and needs view to be non-null.
        view.onFinish();
    }

    @Override
    public void onReceiveFileFinish(FileInfo task) {

        // For a directory, each direct child is passed to the media scanner, one level only.
        // A folder that cannot be listed scans nothing.
        if (task.isDirectory) {
            final File[] files = new File(task.path).listFiles();
            for (int j = 0; files != null && j < files.length; ++j) {
                final File f = files[j];
                MediaScannerConnection.scanFile(AppUtils.appContext, new String[]{f.toString()}, null, null);
            }
        } else {
            MediaScannerConnection.scanFile(AppUtils.appContext, new String[]{new File(task.path).toString()}, null, null);
        }
        if (task.fileType == FileType.APK) {
            // For APKs the archive icon is loaded and passed to AppListManager.encodeIcon before
            // 202 is posted, so the handler sees the icon already set on task.
            task.icon = ApkInstaller.getInstance().getArchiveIcon(task.path);
            AppListManager.encodeIcon(task.icon, task);

        }


        // Posts 202, the same code onSendFileFinish uses.
        uiHandler.obtainMessage(202, task).sendToTarget();
    }

    @Override
    public void onProgress(final int count, final long sendSize, final long totalSize, final float speed) {

    }

    @Override
    public void onReceiveFileStart(FileInfo fileInfo) {

        // Posts 201, the same code onSendFileStart uses.
        uiHandler.obtainMessage(201, fileInfo).sendToTarget();
    }

    @Override
    public void transferChunk(FileInfo task, int percent, long sendSize, long totalSize) {

        TransferLog.logDebug("Send File=" + task.path + " Progress=" + percent + " sendSize=" + sendSize + " totalSize=" + totalSize);

        // Fills task, percent and both byte counts, though code 203 reads only task and state.
        BaseView.ProgressInfo info = new BaseView.ProgressInfo();
        info.task = task;
        info.state = percent;
        info.transferredBytes = sendSize;
        info.totalBytes = totalSize;

        uiHandler.obtainMessage(203, info).sendToTarget();
    }

    @Override
    public void onTaskPaused(FileInfo task) {
        // A paused task is posted with 205, the code used for failures.
        uiHandler.obtainMessage(205, task).sendToTarget();
    }

    @Override
    public void onTaskCancelled(FileInfo task) {
        // Same code 207 as onSendFileCancelled.
        uiHandler.obtainMessage(207, task).sendToTarget();
    }

    @Override
    public void onChunkProgress(final FileInfo fileInfo, final int percent, final long curFileReceivedBytes, final long curFileTotalBytes) {

        TransferLog.logDebug("Recv file=" + fileInfo.getDisplayName() + " Progress=" + percent + " curFileReceivedBytes=" + curFileReceivedBytes + " curFileTotalBytes=" + curFileTotalBytes);
        BaseView.ProgressInfo info = new BaseView.ProgressInfo();
        // Sets only task and percent, the two fields code 203 reads; the byte counts are logged
        // but not posted.
        info.task = fileInfo;
        info.state = percent;

        uiHandler.obtainMessage(203, info).sendToTarget();
    }
}
