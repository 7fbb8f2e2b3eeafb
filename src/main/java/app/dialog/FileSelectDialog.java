/*
 * Dialog listing the files currently selected for sending, with a header showing their combined
 * size. Each start inflates the layout, builds a DeleteDialogAdapter over selectedFiles and
 * launches a SizeUpdateTask. That task's FileListCallback writes totalSize, the summary and the
 * adapter rows back here. While created, the dialog is registered as a FileCatalog list listener,
 * so removals lower totalSize; dismissal cancels the task, unregisters and drops the views.
 * activity must be assigned before the dialog starts, since onStart() and updateSummary() read it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.files.list.FileCatalog;
import app.filetransfer.stats.StatisticsQueue;
import app.share.model.FileInfo;
import app.share.ui.dialog.DeleteDialogAdapter;
import app.tasks.SizeUpdateTask;
import app.util2.SizeFormatter;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Select the selected file from the pop-up window
 */
public class FileSelectDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, FileCatalog.ListChangeListener {
    public MaxHeightRecyclerView recyclerView;
    public ImageView closeButton;
    public TextView hotpotCreateText;
    public Activity activity;
    /**
     * Handed to both the adapter and the size task at each start, so it must be filled before the
     * dialog is shown.
     */
    public List<FileInfo> selectedFiles = new ArrayList<>();
    /**
     * Written by FileListCallback when the size task finishes and lowered by onItemRemoved() while
     * the dialog shows.
     */
    public long totalSize;// Total byte size of the selected files
    public LinearLayoutManager layoutManager;
    public DeleteDialogAdapter adapter;
    public SizeUpdateTask loadTask;

    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for catalog changes so onItemRemoved() can adjust the total; onDismiss()
        // removes this listener again.
        FileCatalog.getInstance().listeners.add(this);
    }

    public void onDismiss(DialogInterface dialog) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        FileCatalog.getInstance().listeners.remove(this);
        closeButton = null;
        hotpotCreateText = null;
        recyclerView = null;
        if (adapter != null) {
            adapter.release();
        }
        if (layoutManager != null) {
            layoutManager.o();
        }
    }

    public void onStart() {
        super.onStart();
        View view = null;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_for_app);
            // A fresh layout is inflated on every start, so the controls, adapter and task are all
            // rebuilt each time the dialog is shown.
            view = LayoutInflater.from(TransferApplication.instance).inflate(R.layout.dialog_list, null);
            setContentView(view);
            setCanceledOnTouchOutside(false);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // window width   screen * 95%
            window.setLayout((int) (dm.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // When the window is missing, no view is inflated and none of the controls, adapter or
        // task are created; the dismiss listener is still set.
        if (view != null) {
            // Initialize related controls
            closeButton = view.findViewById(R.id.close);
            closeButton.setOnClickListener(this);
            hotpotCreateText = (TextView) view.findViewById(R.id.hotpot_create);
            updateSummary("");
            recyclerView = (MaxHeightRecyclerView) view.findViewById(R.id.dialog_recycler);
            layoutManager = new LinearLayoutManager(TransferApplication.instance);
            recyclerView.setLayoutManager(layoutManager);
            // Initialize the Adapter and show the selected files out
            adapter = new DeleteDialogAdapter(selectedFiles, TransferApplication.instance, this);
            recyclerView.setAdapter(adapter);
            // A task still running from an earlier start is cancelled before its reference is
            // replaced.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
            loadTask = new SizeUpdateTask(selectedFiles, new FileListCallback(this));
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        setOnDismissListener(this);
    }

    public void onItemAdded(FileInfo info) {
    }

    /**
     * Only acts while the dialog is showing: it logs a statistics event and subtracts the removed
     * file's size, e.g. a 40-byte total minus a 10-byte file shows 30.
     */
    public void onItemRemoved(FileInfo info) {
        if (isShowing()) {
            StatisticsQueue.getInstance().enqueueSimpleEvent(
                    "send", "selected_file_delete", false);
            totalSize -= info.size;
            updateSummary(SizeFormatter.formatSizeLocalized(totalSize));
        }
    }

    public void onListChanged() {
    }

    public void onRefresh() {
    }

    public void onSectionsChanged() {
    }

    public void onItemsRemoved() {
    }

    public void onDataChanged() {
    }

    /**
     * Fills the choosed_files format string with an already formatted size; hotpotCreateText must
     * be bound by onStart(), which is not the case before the first start or after dismissal.
     */
    public final void updateSummary(String formattedStr) {
        hotpotCreateText.setText(String.format(this.activity.getResources().getString(R.string.choosed_files), formattedStr));
    }

    public FileSelectDialog(Context context) {
        super(context, R.style.NotitleDialogStyle);
    }
}
