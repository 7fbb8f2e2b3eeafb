/*
 * Lists image folders from a map of directory keys to image lists. rebuildFolders sorts the keys
 * with NameComparator and sorts each folder's images newest first, then builds one
 * DocumentFileInfo per folder from its newest image, kept in folders in step with folderNames and
 * checked. A row's checkbox puts that folder entry into the shared FileCatalog as one item and
 * takes the folder's individual images out. Catalog callbacks go through setSelected, which
 * updates one row when the event item matches a folder entry and otherwise rechecks every folder
 * through refreshCheckStates.
 */
package app.sharefile.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lorvelio.sender.filetransfer.sharefile.R;

import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.adapter2.FileListAdapter;
import app.files.list.FileCatalog;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.model.ImageFileInfo;
import app.share.preview.FlyToViewAnimator;
import app.explore.ui.FolderListFragment;
import app.filetransfer.type.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhotoFolderAdapter extends FileListAdapter<PhotoFolderAdapter.PhotoFolderHolder> {

    /**
     * Sorted directory keys; index i lines up with folders.get(i) and checked[i].
     */
    public List<String> folderNames = new ArrayList<>();
    /**
     * One summary entry per directory, rebuilt by rebuildFolders; these are the items the catalog
     * holds when a whole folder is selected.
     */
    public List<DocumentFileInfo> folders = new ArrayList<>();

    public HashMap<String, List<ImageFileInfo>> folderMap = new HashMap<>();
    public Context context;
    public FolderListFragment listener;
    public FlyToViewAnimator flyAnimator;


    /**
     * An event item that matches a folder entry updates just that row; any other item is a single
     * image, so every folder's all-selected state is recomputed.
     */
    public final void setSelected(FileInfo selectedItem, boolean isSelected) {
        if (containsSameItem(selectedItem, folders)) {
            int index = folderNames.indexOf(selectedItem.path);
            PhotoFolderHolder holder = (PhotoFolderHolder) getCachedHolder(index);
            if (null != holder &&
                    null != holder.checkBox &&
                    index <= checked.length) {
                folders.get(index).checked = isSelected;
                checked[index] = isSelected;
                holder.checkBox.setChecked(isSelected);
            }
        } else {
            refreshCheckStates();
        }
    }

    /**
     * Each folder's list is sorted in place, newest first, which also reorders the caller's lists,
     * so subs.get(0) is the newest image and supplies the entry's path and parent directory. Every
     * list must be non-empty, since get(0) throws on an empty list.
     */
    public final void rebuildFolders() {
        folderNames.clear();
        folders.clear();
        folderNames.addAll(folderMap.keySet());
        Collections.sort(folderNames, new NameComparator(this));
        for (int i = 0; i < folderNames.size(); i++) {
            String dir = folderNames.get(i);
            List<ImageFileInfo> subs = folderMap.get(dir);
            Collections.sort(subs, new ModifiedTimeComparator(this));
            ImageFileInfo firstChild = subs.get(0);
            folders.add(
                    new DocumentFileInfo(
                            firstChild.path,
                            new File(firstChild.path).getParentFile().getAbsolutePath(),
                            FileType.DOCUMENT,
                            new File(dir).getName(),
                            1,
                            subs)
            );
        }
    }

    /**
     * Folders whose own entry is in the catalog are skipped and keep their state; for the rest the
     * box is on only when the catalog holds all of that folder's images, and only cached holders
     * are redrawn.
     */
    public final void refreshCheckStates() {
        for (int i = 0; i < folders.size(); i++) {
            FileInfo folder = folders.get(i);
            if (!FileCatalog.getInstance().containsPath(folder.getUniqueName())) {
                if (null != folder.children) {
                    boolean isAllSelected = FileCatalog.getInstance().containsAll(folder.children);
                    checked[i] = isAllSelected;
                    PhotoFolderHolder holder = (PhotoFolderHolder) this.getCachedHolder(i);
                    if (null != holder && null != holder.checkBox) {
                        if (isAllSelected) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
            }
        }
    }


    //image folder list
    public PhotoFolderAdapter(HashMap<String, List<ImageFileInfo>> folderMap, Context context,
                              FolderListFragment listener, RecyclerView recyclerView) {
        // Copies entries into this adapter's own map; the image lists stay shared with the caller.
        this.folderMap.putAll(folderMap);
        this.recyclerView = recyclerView;
        this.context = context;
        this.listener = listener;
        // folders and folderNames must be built before checked is sized from them.
        rebuildFolders();
        checked = new boolean[folderNames.size()];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 123456 is the placeholder row's view type
        if (123456 == viewType) {
            return createPlaceholder();
        }
        return new PhotoFolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The extra trailing row carries no folder.
        if (holder instanceof PlaceholderHolder) {
            return;
        }

        final PhotoFolderHolder viewHolder = (PhotoFolderHolder) holder;
        final DocumentFileInfo folder = folders.get(position);
        final String folderName = folderNames.get(position);
        final String name = new File(folderName).getName();

        //load image
        RequestBuilder<Drawable> request = Glide.with(context).load(folder.getSourceName()).apply(buildImageOptions(folder.children.get(0)));
        request.thumbnail(0.1f);
        request.into(viewHolder.preview);
        // Label shows the directory's last name part and its image count, e.g. "/sdcard/DCIM" with
        // 40 images reads "DCIM  (40)".
        viewHolder.nameView.setText(name + "  (" + folderMap.get(folderName).size() + ")");

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the stored state instead of reading the box, so checked[position] must
                // match the row's display.
                checked[position] = !checked[position];
                if (checked[position]) {
                    if (null != flyAnimator) {
                        flyAnimator.startFlyAnimation(viewHolder.preview, context, viewHolder.preview.getDrawable());
                    }
                    StatisticsQueue.getInstance().enqueueSimpleEvent("select", "photo_album", false);
                    // The whole folder is added as one catalog item rather than image by image.
                    FileCatalog.getInstance().addItem(folder);
                    viewHolder.checkBox.setChecked(true);
                } else {
                    FileCatalog.getInstance().removeItem(folder);
                    viewHolder.checkBox.setChecked(false);
                }

                // In both branches the folder's images are then taken out of the catalog, so
                // selecting replaces images picked one by one with the single folder entry, and
                // deselecting clears them too.
                if (null != folder.children && !folder.children.isEmpty()) {
                    FileCatalog.getInstance().removeItems(folder.children);
                }
                // Keeps the entry's own flag equal to the row state.
                folder.checked = checked[position];
            }
        });

        viewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the folder's images, passing the folder entry as the third argument.
                listener.showFileList(folderMap.get(folderName), name, folder);
            }
        });

        // Each bind resets the box from isFolderSelected(folder), replacing any earlier click
        // state.
        checked[position] = isFolderSelected(folder);
        folder.checked = checked[position];
        viewHolder.checkBox.setChecked(checked[position]);

        // The last folder row hides its divider; all others show it.
        if (position == folderNames.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the folder count, for the extra trailing row handled as a placeholder.
        int delta = 1;
        return folderNames.size() + delta;
    }

    @Override
    public void onRefresh() {
        refreshCheckStates();
    }

    @Override
    public void onItemAdded(FileInfo selectedItem) {
        setSelected(selectedItem, true);
    }

    @Override
    public void onItemRemoved(FileInfo removedItem) {
        setSelected(removedItem, false);
    }

    public class PhotoFolderHolder extends RecyclerView.ViewHolder {
        public ImageView preview;
        public TextView nameView;
        public TextView selectAllText;
        public AppCompatCheckBox checkBox;
        public View folderLayout;
        public View divider;

        public PhotoFolderHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.image_folder_preview);
            nameView = view.findViewById(R.id.folder_name);
            selectAllText = view.findViewById(R.id.select_all_text);
            checkBox = view.findViewById(R.id.folder_select_all_checkbox);
            folderLayout = view.findViewById(R.id.folder_layout);
            divider = view.findViewById(R.id.line);
        }
    }
}
