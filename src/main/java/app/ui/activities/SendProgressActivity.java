/*
 * Base screen for showing send progress, kept awake while open. bindViews looks up the views and
 * starts the wave animation; updateProgressViews draws transferred bytes, percent and speed, and
 * remembers the total for refreshStatus. startLoad runs a FileSizeTask on the thread pool and
 * hands its summary to onDeviceListLoaded, which is empty here. A permission result with request
 * code 1002 opens the scan screen.
 */
package app.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.LongSparseArray;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ScanActivity;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.CircleProgressBar;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.WaveView;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.dialog.HotpotDialog;
import app.loader.WifiStateMonitor;
import app.share.model.FileInfo;
import app.share.model.ShareResult;
import app.tasks.FileSizeTask;
import app.util2.SizeFormatter;

import java.util.List;

public class SendProgressActivity extends HostWindow implements WifiStateMonitor.WifiStateListener {
    public RecyclerView recyclerView;
    public TextView speedText;
    public Button reconnectButton;
    public Button continueButton;
    public TextView totalSizeText;
    public ProgressBar progressBar;
    public TextView centerTitle;
    public RelativeLayout connectLayout;
    public RelativeLayout sendLayout;
    public ImageView backImage;
    public ConfirmDialog dialog;
    public ShareResult shareResult;
    public HotpotDialog hotpotDialog;
    public ImageView speedImage, successImage;
    public FileSizeTask loadTask;
    public GridLayoutManager gridLayoutManager;
    public WaveView waveView;
    public ImageView photoImage;
    public CircleProgressBar progressCircle;
    public boolean loadingFlag;
    public boolean finishedFlag = false;
    /**
     * Shared by updateProgressViews, which writes it, and refreshStatus, which reads it.
     */
    public long lastTotalSize = 0;

    @SuppressLint("WrongConstant")
    public void bindViews() {
        connectLayout = findViewById(R.id.rl_conn);
        sendLayout = findViewById(R.id.rl_send);
        continueButton = findViewById(R.id.continue_send);
        reconnectButton = findViewById(R.id.reconnect);
        speedImage = findViewById(R.id.speed_img);
        successImage = findViewById(R.id.success_img);
        totalSizeText = findViewById(R.id.total_size);
        progressBar = findViewById(R.id.transfer_progress_bar);
        speedText = findViewById(R.id.speed_text);
        recyclerView = findViewById(R.id.recycle_list);
        centerTitle = findViewById(R.id.toolbar_center_title);
        centerTitle.setVisibility(View.VISIBLE);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setVisibility(View.GONE);
        backImage = findViewById(R.id.back);
        // Four columns, vertical, not reversed.
        gridLayoutManager = new GridLayoutManager(getBaseContext(), 4, RecyclerView.VERTICAL, false);
        waveView = findViewById(R.id.waveView);
        // The flag is set before invalidate() so the redraw it requests already sees isAnimating ==
        // true.
        waveView.isAnimating = true;
        waveView.invalidate();
        photoImage = findViewById(R.id.photo);
        progressCircle = findViewById(R.id.cp_progress);
    }

    public void showDialog(DialogCallback callback, String message, int mode) {
        // Allows one dialog at a time: while one is showing, a new call is ignored and its
        // callback is dropped.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this);
            dialog.callback = callback;
            dialog.message = message;
            dialog.mode = mode;
            dialog.host = this;
            dialog.show();
        }
    }

    public void openScanScreen() {
        Intent intent = new Intent(this, ScanActivity.class);
        // Opens the scanner with scan_type 1.
        intent.putExtra("scan_type", 1);
        startActivity(intent);
    }

    public void startLoad(LongSparseArray<List<? extends FileInfo>> holder, boolean reload, int type) {
        // A still-running earlier size task is cancelled with interrupt before a new one starts.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new FileSizeTask(holder, result -> {
            // The callback casts the result to SizeSummary and forwards its items and total with
            // the reload and type of this call.
            FileSizeTask.SizeSummary summary = (FileSizeTask.SizeSummary) result;
            onDeviceListLoaded(summary.items, reload, type, summary.totalSize);
        });
        // Uses the thread pool executor, so the task can run alongside other AsyncTasks instead of
        // queueing on the default serial one.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void onDeviceListLoaded(LongSparseArray<List<? extends FileInfo>> holder, boolean reload, int type, long totalSize) {

    }

    @SuppressLint("WrongConstant")
    public void updateStatus(boolean success, long totalSize) {
        // The success and speed images are always shown or hidden together.
        successImage.setVisibility(success ? View.VISIBLE : View.GONE);
        speedImage.setVisibility(success ? View.VISIBLE : View.GONE);
        totalSizeText.setText(SizeFormatter.formatSize(totalSize));
    }

    public void refreshStatus() {
        // Reuses the total from the last updateProgressViews call. Before any progress this is 0.
        updateStatus(false, lastTotalSize);
    }

    @Override
    public void onWifiState(int i) {

    }

    @Override
    public void onBluetoothState(int i) {

    }

    @Override
    public void onHotspotState(int i) {

    }

    public void updateProgressViews(long transferred, long total, float speed) {
        lastTotalSize = total;
        String totalLabel = getResources().getString(R.string.transfer_size);
        String transferSize = SizeFormatter.formatSizeLocalized(transferred);
        totalSizeText.setText(totalLabel + " " + transferSize);
        // Percent is computed in double: 25 MB of 100 MB gives 25. With total 0 the division gives
        // NaN for 0/0, which casts to 0, or Infinity otherwise, which casts to Integer.MAX_VALUE.
        progressBar.setProgress((int) ((((double) transferred) / ((double) total)) * 100.0d));
        // A speed of 0 or less leaves the previous speed text in place.
        if (speed > 0.0f) {
            speedText.setText(getString(R.string.txt_mb_per_second, String.valueOf(speed)));
        }
    }

    @SuppressLint("WrongConstant")
    public void setReconnectVisible(boolean visible) {
        // The continue and reconnect buttons are always in opposite states.
        continueButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        reconnectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any size task still held when the screen goes away.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the scanner for request code 1002 without checking grantResults.
        if (requestCode == 1002) {
            openScanScreen();
        }
    }
}
