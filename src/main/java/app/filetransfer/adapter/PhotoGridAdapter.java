/*
 * Shows photos grouped under date headers and keeps their selection in the shared FileCatalog
 * singleton. items is a flat list of TreeNode: level 0 is a header whose childrenList holds that
 * group's images, level 1 is one image whose parent is its header, and one placeholder row follows
 * the last node. Checking an image adds it to the catalog and rechecks its header through
 * updateSelectAllState, while checking a header adds all its children at once. While allSelected
 * is true the single selectedItem entry stands for every photo, so unchecking anything first swaps
 * that entry for individual children before removing the unchecked ones.
 */
package app.filetransfer.adapter;

import android.content.Context;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.files.list.FileCatalog;
import app.filetransfer.adapter2.FileListAdapter;
import app.filetransfer.open.FileOpener;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.util.FileTypes;
import app.filetransfer.util.TreeNode;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.model.ImageFileInfo;
import app.share.preview.FlyToViewAnimator;

public class PhotoGridAdapter extends FileListAdapter<PhotoGridAdapter.SelectAllViewHolder> {
    public Context context;
    public FlyToViewAnimator flyAnimator;
    /**
     * Optional entry that holds all photos as one selection; its children are what replace it in
     * the catalog when part of the list is unchecked.
     */
    public DocumentFileInfo selectedItem;
    public List<TreeNode> items;
    /**
     * Starts as selectedItem.checked and is only ever cleared in this class; while true, every
     * image and header renders checked whatever the catalog holds.
     */
    public boolean allSelected;

    public PhotoGridAdapter(List<TreeNode> items, Context context, RecyclerView view, DocumentFileInfo selectedItem) {
        this.selectedItem = selectedItem;
        this.items = items;
        this.recyclerView = view;
        this.context = context;
        if (selectedItem != null) {
            allSelected = selectedItem.checked;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount adds one row past items, and the 123456 type returned for it sends that row
        // to createPlaceholder below.
        if (isLastPosition(position)) {
            return 123456;
        }
        // A node's level doubles as its view type: 1 makes a photo cell, any other level makes a
        // header.
        return items.get(position).level;
    }

    @Override
    public void onSectionsChanged() {
        // Rebinds every row, since headers and cells both read their checked state from the
        // catalog at bind time.
        mObservable.notifyChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (123456 == viewType) {
            return super.createPlaceholder();
        } else if (viewType == 1) {
            return new PhotoViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_date_single_img, parent, false));
        } else {
            return new SelectAllViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_image_time_title, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The placeholder row has no node, and the size check keeps items.get from reading past
        // the end of the list.
        if (!(viewHolder instanceof PlaceholderHolder)) {
            if (position < items.size()) {
                final TreeNode node = items.get(position);
                if (node.level == 1) {
                    //item
                    final ImageFileInfo image = (ImageFileInfo) node.info;
                    final PhotoViewHolder photoHolder = (PhotoViewHolder) viewHolder;
                    RequestBuilder request = Glide.with(context)
                            .load(image.path) // 设置资源文件
                            .apply(buildImageOptions(image));
                    request.thumbnail(0.1f); // 显示缩率图
                    request.into(photoHolder.previewImage);
                    // The listener reads the box after the click has toggled it, so image.checked
                    // takes the new state.
                    photoHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            image.checked = photoHolder.checkBox.isChecked();
                            if (image.checked) {
                                // Skipped when no animator has been assigned to the public
                                // flyAnimator field.
                                if (flyAnimator != null) {
                                    flyAnimator.startFlyAnimation(photoHolder.previewImage, context, photoHolder.previewImage.getDrawable());
                                }
                                StatisticsQueue.getInstance().enqueueSimpleEvent("select", "photo", false);
                                FileCatalog.getInstance().addItem(image);
                            } else {
                                // Example: with the whole-folder entry selected and one photo
                                // unchecked, the folder entry is removed, all of
                                // selectedItem.children are added, and the removal just after
                                // drops the unchecked photo, leaving the rest selected one by one.
                                if (selectedItem != null && allSelected) {
                                    image.checked = false;
                                    FileCatalog.getInstance().removeItem(selectedItem);
                                    FileCatalog.getInstance().addItems(selectedItem.children);
                                    allSelected = false;
                                }
                                FileCatalog.getInstance().removeItem(image);
                            }
                            // Rechecks the header of this photo's group, which may have just
                            // become fully selected or stopped being so.
                            updateSelectAllState(node.parent);
                        }
                    });
                    // setChecked does not fire the click listener set above, because only clicks
                    // reach an OnClickListener; catalog membership is looked up by getUniqueName.
                    photoHolder.checkBox.setChecked(allSelected ? allSelected : FileCatalog.getInstance().containsPath(image.getUniqueName()));
                    photoHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileOpener.openFile(new File(image.path), context, FileTypes.TYPE_PHOTO);
                        }
                    });
                } else {
                    final SelectAllViewHolder selectAllHolder = (SelectAllViewHolder) viewHolder;
                    // Uses the same rule as updateSelectAllState, checked while allSelected or
                    // when every child is in the catalog, and sets it directly on this holder.
                    boolean checked = allSelected;
                    if (!allSelected) {
                        checked = true;
                        for (ImageFileInfo o : node.childrenList) {
                            if (!FileCatalog.getInstance().containsPath(o.getUniqueName())) {
                                checked = false;
                                break;
                            }
                        }
                    }
                    selectAllHolder.selectAllCheckBox.setChecked(checked);
                    updateSelectAllState(node);
                    // node.date goes to Date, so it is read as epoch milliseconds. The format uses
                    // the default locale.
                    selectAllHolder.title.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(node.date)) + " (" + node.count + ")");
                    // Unlike the photo listener, this one ends with a full rebind, so every cell
                    // re-reads its state from the catalog.
                    selectAllHolder.selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            node.checked = selectAllHolder.selectAllCheckBox.isChecked();
                            if (node.checked) {
                                StatisticsQueue.getInstance().enqueueSimpleEvent("select", "select_all_photo", true);
                                FileCatalog.getInstance().addItems(node.childrenList);
                            } else {
                                // Example: with three headers and allSelected, unchecking the
                                // second adds the first and third headers' children, removes the
                                // whole-folder entry, then removes the second's children; position
                                // is this header's index captured at bind time.
                                if (selectedItem != null && allSelected) {
                                    for (int i = 0; i < items.size(); i++) {
                                        TreeNode other = items.get(i);
                                        if (other.level == 0 && i != position) {
                                            FileCatalog.getInstance().addItems(other.childrenList);
                                        }
                                    }
                                    FileCatalog.getInstance().removeItem(selectedItem);
                                    allSelected = false;
                                }
                                FileCatalog.getInstance().removeItems(node.childrenList);
                            }
                            FileCatalog catalog = FileCatalog.getInstance();
                            // Catalog listeners refresh first, then notifyChanged rebinds this
                            // list.
                            if (catalog.listeners.size() > 0) {
                                for (FileCatalog.ListChangeListener listener : catalog.listeners) {
                                    listener.onRefresh();
                                }
                            }
                            mObservable.notifyChanged();
                        }
                    });
                    // The first header has no divider above it.
                    if (position == 0) {
                        selectAllHolder.divider.setVisibility(View.GONE);
                    } else {
                        selectAllHolder.divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Sets a header checkbox to whether every child is in the catalog, or to checked while
     * allSelected; an empty group counts as checked. The checkbox and parent.checked change only
     * when the header's holder is cached.
     */
    public final void updateSelectAllState(TreeNode parent) {
        SelectAllViewHolder groupHolder = (SelectAllViewHolder) getCachedHolder(items.indexOf(parent));
        boolean checked = true;
        for (int i = 0; !allSelected && i < parent.childrenList.size(); i++) {
            ImageFileInfo o = parent.childrenList.get(i);
            // Stops at the first child missing from the catalog; with children A, B, C and only B
            // missing, it checks A, then B, and ends false.
            if (!FileCatalog.getInstance().containsPath(o.getUniqueName())) {
                checked = false;
                break;
            }
        }
        if (groupHolder != null) {
            groupHolder.selectAllCheckBox.setChecked(checked);
            parent.checked = checked;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the placeholder.
        return items.size() + 1;
    }

    /**
     * Cell for one photo: the preview image opens the file and the checkbox toggles its selection.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public AppCompatCheckBox checkBox;

        public PhotoViewHolder(View view) {
            super(view);
            previewImage = view.findViewById(R.id.image_preview);
            checkBox = view.findViewById(R.id.img_checkbox);
        }
    }

    /**
     * Date header row with its group title, a top divider and the select-all checkbox.
     */
    public class SelectAllViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View divider;
        public AppCompatCheckBox selectAllCheckBox;

        public SelectAllViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rv_title);
            divider = itemView.findViewById(R.id.line);
            selectAllCheckBox = itemView.findViewById(R.id.select_all_checkbox);
        }
    }

    @Override
    public void onItemRemoved(FileInfo item) {
        final TreeNode targetNode;
        // Dropping the whole-folder entry while it stands for everything clears allSelected and
        // rebinds all rows, because every cell was showing checked from that flag alone.
        if (selectedItem != null && selectedItem.getUniqueName().equals(item.getUniqueName()) && allSelected) {
            allSelected = false;
            mObservable.notifyChanged();
            return;
        }
        Iterator<TreeNode> it = items.iterator();
        TreeNode treeNode;
        // Linear scan for the first level-1 node whose image has the removed item's unique name;
        // treeNode ends null when none matches.
        while (true) {
            if (!it.hasNext()) {
                treeNode = null;
                break;
            }
            treeNode = it.next();
            if (treeNode.level != 1) {
                continue;
            }
            ImageFileInfo o = (ImageFileInfo) treeNode.info;
            if (item != null && o != null && item.getUniqueName().equals(o.getUniqueName())) {
                break;
            }
        }
        targetNode = treeNode;
        int index = items.indexOf(targetNode);
        RecyclerView.ViewHolder viewHolder = getCachedHolder(index);
        if (targetNode == null) {
            return;
        }
        // Only a cell the adapter still holds is unchecked here; other cells pick up the catalog
        // state when they are next bound.
        if (viewHolder instanceof PhotoViewHolder) {
            PhotoViewHolder imageHolder = (PhotoViewHolder) viewHolder;
            if (imageHolder.checkBox != null) {
                imageHolder.checkBox.setChecked(false);
                item.checked = false;
                // The group header is rechecked so it loses its tick once one child leaves.
                updateSelectAllState(targetNode.parent);
            }
        }
    }
}
