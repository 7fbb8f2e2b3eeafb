/*
 * Shows one row per app group, each holding a four-column grid of apps driven by its own
 * AppAdapter plus a select-all checkbox for the group. Selection lives in the shared FileCatalog
 * singleton: the row checkbox adds or removes a whole group there, and the overridden onItemAdded
 * and onItemRemoved bring that group's select-all box back in line when a single item changes. The
 * outer list has one extra trailing row, a placeholder with view type 123456. Child adapters
 * collected on each bind are released together with this adapter.
 */
package app.filetransfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.files.list.FileCatalog;
import app.filetransfer.adapter2.FileListAdapter;
import app.filetransfer.stats.StatisticsQueue;
import app.share.model.FileInfo;
import app.share.preview.FlyToViewAnimator;
import app.share.ui.adapter.AppAdapter;
import app.share.model.AppFileInfo;
import ui.view.decoration.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends FileListAdapter<AppListAdapter.AppListViewHolder> {
    /**
     * Entry i is the group shown at outer position i and titled by groupTitles entry i.
     */
    public List<List<AppFileInfo>> appGroups = new ArrayList<>();
    /**
     * Grows by one entry on every bind, including rebinds of a reused holder, so the same child
     * adapter can appear here more than once.
     */
    public List<FileListAdapter> childAdapters = new ArrayList<>();
    public Context context;
    public FlyToViewAnimator flyAnimator;
    public List<String> groupTitles;

    @Override
    public void onItemAdded(FileInfo fileInfo) {
        // Checks membership first so that items outside every group are ignored before any index
        // is looked up.
        if (isInAnyGroup(fileInfo)) {
            int groupIdx = groupIndexOf(fileInfo);
            AppListViewHolder holder = (AppListViewHolder) getCachedHolder(groupIdx);
            // Ticks the box only when every member of the group is now in FileCatalog, e.g. a
            // group of 3 with 2 already selected becomes fully selected when the third is added. A
            // null holder means the row is not cached, and its next bind reads the state from
            // FileCatalog instead.
            if (groupIdx < appGroups.size() && holder != null && holder.selectAllCheckBox != null && isGroupFullySelected((List<FileInfo>) (List) appGroups.get(groupIdx))) {
                holder.selectAllCheckBox.setChecked(true);
                holder.selectedFlag = true;
            }
        }
    }

    @Override
    public void onItemRemoved(FileInfo fileInfo) {
        // Removing any single member means the group can no longer be fully selected, so the box
        // is cleared without checking the other members.
        if (isInAnyGroup(fileInfo)) {
            AppListViewHolder holder = (AppListViewHolder) getCachedHolder(groupIndexOf(fileInfo));
            if (holder != null && holder.selectAllCheckBox != null) {
                holder.selectAllCheckBox.setChecked(false);
                holder.selectedFlag = false;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The placeholder row and any position past either list are left unbound.
        if (!(viewHolder instanceof PlaceholderHolder) && position < groupTitles.size() && position < appGroups.size()) {
            final AppListViewHolder holder = (AppListViewHolder) viewHolder;
            holder.titleText.setText(groupTitles.get(position));
            List group = appGroups.get(position);
            // The first bind of a holder creates its child adapter; later binds refill the
            // existing one in place, so the grid and its decorations are kept.
            if (holder.appRecyclerView.getAdapter() == null) {
                holder.childAdapter = new AppAdapter(group, context, holder.appRecyclerView, flyAnimator);
                holder.appRecyclerView.setAdapter(holder.childAdapter);
            } else {
                AppAdapter appAdapter = (AppAdapter) holder.appRecyclerView.getAdapter();
                int size = appAdapter.items.size();
                appAdapter.items.clear();
                // Removal of the old range is reported before the new items go in, then a full
                // change is reported for the new content.
                appAdapter.mObservable.notifyItemRangeRemoved(0, size);
                appAdapter.items.addAll(group);
                // The per-item checked array is rebuilt at the new group's length, all false.
                appAdapter.checked = new boolean[appAdapter.items.size()];
                appAdapter.mObservable.notifyChanged();
            }
            this.childAdapters.add(holder.childAdapter);
            // The box state comes from FileCatalog, not from selectedFlag, so a reused holder
            // never shows the previous group's state.
            holder.selectAllCheckBox.setChecked(isGroupFullySelected(group));
            holder.selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position <= AppListAdapter.this.appGroups.size()) {
                        // By the time onClick runs the box has already toggled itself, so
                        // isChecked gives the new state the whole group should take.
                        holder.selectedFlag = holder.selectAllCheckBox.isChecked();
                        holder.selectAllCheckBox.setChecked(holder.selectedFlag);
                        FileListAdapter childAdapter = holder.childAdapter;
                        boolean selectedFlag = holder.selectedFlag;
                        // Every child slot gets the new checked value; only children with a cached
                        // holder also have their checkbox ticked and shown, or unticked and
                        // hidden.
                        for (int i = 0; i < childAdapter.checked.length; i++) {
                            AppAdapter.AppViewHolder viewHolder = (AppAdapter.AppViewHolder) childAdapter.getCachedHolder(i);
                            childAdapter.checked[i] = selectedFlag;
                            if (viewHolder != null) {
                                viewHolder.checkbox.setChecked(selectedFlag);
                                viewHolder.checkbox.setVisibility(selectedFlag ? View.VISIBLE : View.GONE);
                            }
                        }
                        // Only selecting the whole group logs a statistics event; the return skips
                        // the removal below.
                        if (holder.selectedFlag) {
                            StatisticsQueue.getInstance().enqueueSimpleEvent("select", "select_all_app", true);
                            FileCatalog.getInstance().addItems(appGroups.get(position));
                            return;
                        }
                        FileCatalog.getInstance().removeItems(appGroups.get(position));
                    }
                }
            });
            // The last group hides its divider line.
            if (position == groupTitles.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type of the trailing placeholder item
        if (123456 == viewType) {
            // The trailing row gets a placeholder holder, which onBindViewHolder skips.
            return createPlaceholder();
        }
        return new AppListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list_recycle, parent, false));
    }

    /**
     * Copies the groups into this adapter's own list but keeps groupTitles by reference. The
     * context comes from AppUtils.appContext rather than from the RecyclerView.
     */
    public AppListAdapter(List<List<AppFileInfo>> groups, RecyclerView recyclerView, List<String> groupTitles) {
        this.appGroups.addAll(groups);
        this.context = app.util.AppUtils.appContext;
        this.recyclerView = recyclerView;
        this.groupTitles = groupTitles;
    }

    /**
     * Matches each member's getUniqueName against FileCatalog paths. A null or empty group returns
     * false, so an empty group never shows a ticked box.
     */
    public final boolean isGroupFullySelected(List<FileInfo> group) {
        if (group == null || group.isEmpty()) {
            return false;
        }
        for (int i = 0; i < group.size(); i++) {
            if (!FileCatalog.getInstance().containsPath(group.get(i).getUniqueName())) {
                return false;
            }
        }
        return true;
    }


    @Override
    public int getItemCount() {
        // One more than the group count, for the trailing placeholder row.
        return appGroups.size() + 1;
    }

    @Override
    public void release() {
        for (int i = 0; i < childAdapters.size(); i++) {
            FileListAdapter adapter = childAdapters.get(i);
            if (adapter != null) {
                adapter.release();
            }
        }
        super.release();
    }

    /**
     * Linear scan over the groups using containsSameItem; returns on the first match.
     */
    public final boolean isInAnyGroup(FileInfo fileInfo) {
        for (int i = 0; i < appGroups.size(); i++) {
            if (containsSameItem(fileInfo, (List<? extends FileInfo>) (List) appGroups.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isInAnyGroup, but returns the first matching group's index, or -1 if no group
     * holds the item.
     */
    public final int groupIndexOf(FileInfo fileInfo) {
        for (int i = 0; i < appGroups.size(); i++) {
            if (containsSameItem(fileInfo, (List<? extends FileInfo>) (List) appGroups.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public class AppListViewHolder extends RecyclerView.ViewHolder {


        public TextView titleText;

        public View dividerView;

        public RecyclerView appRecyclerView;

        public AppAdapter childAdapter;

        public AppCompatCheckBox selectAllCheckBox;
        /**
         * Mirrors the select-all box, set by its click handler and by onItemAdded and
         * onItemRemoved.
         */
        public boolean selectedFlag;

        public AppListViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.rv_title);
            appRecyclerView = itemView.findViewById(R.id.recycle_item_list);
            appRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
            // The spacing decoration is given the same column count of 4 as the grid. It reads
            // context from the outer adapter, which this inner class can reach because it is not
            // static.
            appRecyclerView.addItemDecoration(new ItemSpacingDecoration(4, context.getResources().getDimensionPixelSize(R.dimen.grid_padding), false));
            selectAllCheckBox = itemView.findViewById(R.id.select_all_checkbox);
            dividerView = itemView.findViewById(R.id.line);
        }
    }
}
