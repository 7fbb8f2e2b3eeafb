/*
 * Lists the transfer history from a HistoryLoader and lets the user select and clear it. The
 * loader calls back into showItems, which swaps between a loading spinner, an empty view and the
 * grid. showItems creates the HistoryAdapter on the first non-empty list and refreshes it on later
 * ones. FileListCache calls onItemsAdded so the delete button follows whether the cache holds
 * items. Clearing goes through a ConfirmDialog: onContinue starts a DeleteFilesTask and
 * onDisconnect only closes the dialog. Each user step is also queued as a statistics event.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.cache.db.HistoryDbOperator;
import app.ui.callback.BasePermissionActivity;
import app.ui.callback.PermissionActivity;
import app.filetransfer.adapter.HistoryAdapter;
import app.filetransfer.util.FileTask;
import app.files.list.FileListCache;
import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.loader.ClearCallback;
import app.loader.HistoryLoader;
import app.share.model.FileInfo;
import app.tasks.DeleteFilesTask;
import ui.view.ShareItemsView;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.stats.StringHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Lists the transfer history and offers a selection mode for clearing it. browsing is true in the
 * normal view and false in selection mode, where the edit button reads "select all" and delete is
 * shown.
 */
public class HistoryActivity extends BasePermissionActivity implements View.OnClickListener,
        DialogCallback, FileListCache.ItemsListener, ShareItemsView {
    public View loadingView, emptyView;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public ImageView backButton, deleteButton;
    public TextView editButton;
    public HistoryLoader loader;
    public HistoryAdapter adapter;
    public boolean browsing = true;
    /**
     * The last choice made by the edit button in selection mode; it decides whether the select_all
     * event is sent.
     */
    public boolean selected = false;
    public ConfirmDialog deleteDialog;
    public GridLayoutManager layoutManager;
    /**
     * Backs the span lookup. showItems replaces it with the loaded list, so the adapter and the
     * lookup read the same list, or clears it when the list is empty.
     */
    public List<FileTask> items = new ArrayList<>();
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history_layout);
        loader = new HistoryLoader(this.getBaseContext(), this);
        // The loader gets this activity as its ShareItemsView, which is how showItems and onRetry
        // are reached.
        loader.view = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        loadingView = findViewById(R.id.iv_loading);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editButton = (TextView) findViewById(R.id.edit);
        deleteButton = (ImageView) findViewById(R.id.delete);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        loader.release();
        FileListCache cache = FileListCache.getInstance();
        // Registering with the shared cache makes onItemsAdded fire here. onDestroy empties the
        // whole listener list, not only this entry.
        cache.listeners.add(this);

        // The grid has 4 columns and each item's mode is its span. Mode 4 fills a row, and mode 1
        // takes a quarter of it.
        layoutManager = new GridLayoutManager(getBaseContext(), 4, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).mode;
            }
        });
        // The spinner runs until the loader calls showItems or onRetry.
        showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // On return to this screen, selectability is resynced to the mode. In browsing mode
            // each transfer row (type 2 with a cached TransferHolder) gets its button text
            // refreshed from the item's status. Rows without a cached holder are skipped.
            adapter.selectable = !browsing;
            if (!adapter.selectable) {
                for (int i = 0; i < adapter.items.size(); i++) {
                    FileTask task = adapter.items.get(i);
                    RecyclerView.ViewHolder holder = adapter.getCachedHolder(i);
                    if (holder == null || task.type != 2 || !(holder instanceof HistoryAdapter.TransferHolder))
                        continue;
                    HistoryAdapter.TransferHolder th = (HistoryAdapter.TransferHolder) holder;
                    FileInfo item = task.item;
                    if (item != null) {
                        // Items that isSpecialApp flags lose the button, but their text is still
                        // set.
                        if (adapter.isSpecialApp(item)) {
                            th.operateButton.setVisibility(View.GONE);
                        }
                        th.operateButton.setText(adapter.getStatusText(adapter.context, item));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileListCache.getInstance().listeners.clear();
        HistoryDbOperator instance = HistoryDbOperator.getInstance();
        // The shared HistoryDbOperator is closed together with this screen.
        instance.close();
        if (adapter != null)
            adapter.release();
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back first returns to browsing and unchecks every item instead of
        // leaving.
        if (browsing)
            getOnBackPressedDispatcher().onBackPressed();
        else {
            setBrowsing(true);
            if (adapter != null)
                adapter.selectAll(false);
        }
    }

    @Override
    public void onItemsAdded() {
        updateDeleteButton();
    }

    public final void updateDeleteButton() {
        // The button follows the size of the shared FileListCache, not the list shown here; a size
        // of 0 disables it.
        int size = FileListCache.getInstance().items.size();
        deleteButton.setEnabled(size != 0);
    }

    @Override
    public void showItems(List<FileTask> items) {
        // A new list arriving while the confirm dialog is open closes the dialog.
        if (deleteDialog != null && deleteDialog.isShowing())
            deleteDialog.dismiss();
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // For a null or empty list, the screen resets to browsing, hides edit and delete, and
        // shows the empty view. That view is looked up and titled only the first time.
        if (items == null || items.size() <= 0) {
            this.items.clear();
            browsing = true;
            if (editButton != null)
                editButton.setVisibility(View.INVISIBLE);
            if (deleteButton != null)
                deleteButton.setVisibility(View.INVISIBLE);
            if (emptyView == null) {
                emptyView = findViewById(R.id.view_empty);
                TextView txt = (TextView) findViewById(R.id.text_empty_title);
                txt.setText(R.string.no_file_received);
            }
            emptyView.setVisibility(View.VISIBLE);
            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
        } else {
            this.items = items;
            // Later lists reuse the adapter. A fresh checked array sized to the list drops all
            // earlier selections, and notifyChanged redraws every row.
            if (adapter != null) {
                adapter.items = items;
                adapter.selectable = true;
                adapter.checked = new boolean[items.size()];
                adapter.mObservable.notifyChanged();
            } else {
                // For the first list, the adapter is built over this.items and the layout manager
                // is attached with it.
                adapter = new HistoryAdapter(getBaseContext(), this.items, recyclerView);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);
                adapter.statsContext = new StringHolder("history");
            }
        }
        updateDeleteButton();
    }

    @SuppressLint("WrongConstant")
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Delete stays disabled while loading; showItems re-enables it through updateDeleteButton.
        deleteButton.setEnabled(false);
        loadingView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.common_loading_rotate));
    }

    @Override
    public void onPresenterDestroyed() {
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onRetry() {
        // This hides the spinner and shows the list again without reloading; the delete button
        // keeps the state showLoading gave it.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.edit) {
            // The edit button toggles behaviour. In browsing mode it enters selection mode, and in
            // selection mode it acts as select all.
            if (browsing) {
                StatisticsQueue.getInstance().enqueueSimpleEvent("history", "edit", false);
                setBrowsing(false);
            } else {
                if (adapter != null) {
                    // If every item is already checked, the tap unchecks all; otherwise it checks
                    // all. For example, with 3 items and one unchecked, selectAll ends false and
                    // selected becomes true, so all three become checked.
                    boolean selectAll = true;
                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (!adapter.checked[i]) {
                            selectAll = false;
                            break;
                        }
                    }
                    selected = !selectAll;
                    adapter.selectAll(selected);
                }
                // Without an adapter, selected keeps its last value and the event follows that
                // earlier choice.
                if (selected)
                    StatisticsQueue.getInstance().enqueueSimpleEvent("history", "select_all", false);
            }
            updateDeleteButton();
        } else if (id == R.id.delete) {
            // The dialog opens only when the shared cache holds items and no dialog is already
            // showing; the delete event is sent either way.
            int size = FileListCache.getInstance().items.size();
            if (size > 0) {
                if (deleteDialog == null ||
                        (deleteDialog != null && !deleteDialog.isShowing())) {
                    deleteDialog = new ConfirmDialog(this);
                    String content = getString(R.string.delete_history_confirm);
                    deleteDialog.callback = this;
                    deleteDialog.message = content;
                    deleteDialog.mode = 3;
                    deleteDialog.host = this;
                    deleteDialog.show();
                }
            }
            StatisticsQueue.getInstance().enqueueSimpleEvent("history", "delete", false);
        }
    }

    @SuppressLint("WrongConstant")
    public final void setBrowsing(boolean browsing) {
        // Edit is relabelled, and delete is shown only in selection mode. The adapter is
        // selectable only in selection mode, and every row is redrawn to match.
        editButton.setText(browsing ? R.string.toolbar_edit : R.string.toolbar_select_all);
        deleteButton.setVisibility(browsing ? View.INVISIBLE : View.VISIBLE);
        this.browsing = browsing;
        if (adapter != null) {
            adapter.selectable = !browsing;
            adapter.mObservable.notifyChanged();
        }
    }

    @Override
    public void onContinue() {
        // Runs when the dialog is confirmed. The new task is stored in the loader's deleteTask so
        // a later confirm can find and cancel it. ClearCallback reports back to the loader, and
        // the spinner shows until the next list is delivered.
        HistoryLoader historyLoader = loader;
        AsyncTask runningTask = historyLoader.deleteTask;
        // Cancel a clearing that is still running before starting a new one
        if (runningTask != null && runningTask.getStatus() == AsyncTask.Status.RUNNING) {
            historyLoader.deleteTask.cancel(true);
        }
        (historyLoader.deleteTask = new DeleteFilesTask(new ClearCallback(historyLoader)))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        showLoading();
        if (deleteDialog != null)
            deleteDialog.dismiss();
        StatisticsQueue.getInstance().enqueueSimpleEvent("history", "delete_dialog_confirm", false);
    }

    @Override
    public void onDisconnect() {
        // The dialog was cancelled: it is only closed and the cancel is logged.
        if (deleteDialog != null)
            deleteDialog.dismiss();
        StatisticsQueue.getInstance().enqueueSimpleEvent("history", "delete_dialog_cancel", false);
    }

    @Override
    public Collection<PermissionActivity.PermissionGroup> getPermissionGroups() {
        // Storage read and write are requested as one group with a single description.
        PermissionActivity.PermissionGroup g = new PermissionActivity.PermissionGroup();
        g.descriptionId = R.string.txt_permission_desc_storage;
        g.permissions = new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        return Collections.singleton(g);
    }
}
