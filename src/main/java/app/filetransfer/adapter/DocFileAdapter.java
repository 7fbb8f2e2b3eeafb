/*
 * Shows the entries of one storage folder as selectable rows: folders show only their name, and
 * files show name, size and a preview loaded with Glide. Selection lives in the shared FileCatalog
 * singleton. Ticking a checkbox adds or removes the entry there, each bind reads the tick back
 * from it, and onItemAdded and onItemRemoved push catalog changes onto rows still on screen.
 * Tapping an unticked row opens it: a folder is loaded into the owning StorageFilesFragment, an
 * apk goes to ApkInstaller, and any other file goes to FileOpener. getItemCount reports one row
 * more than the list, and a PlaceholderHolder, created for view type 123456, gets no binding.
 */
package app.filetransfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.filetransfer.adapter2.FileListAdapter;
import app.filetransfer.util.FileEntry;
import app.filetransfer.util.FileLocation;
import app.filetransfer.util.FileTypes;
import app.explore.ui.StorageFilesFragment;
import app.files.list.FileCatalog;
import app.filetransfer.install.ApkInstaller;
import app.share.model.FileInfo;
import app.share.preview.FlyToViewAnimator;
import app.util2.SizeFormatter;
import app.filetransfer.open.FileOpener;

import java.io.File;
import java.util.ArrayList;

public class DocFileAdapter extends FileListAdapter<DocFileAdapter.DocViewHolder> {
    public Context context;
    public StorageFilesFragment fragment;
    public ArrayList<FileEntry> files = new ArrayList<>();
    /**
     * Optional; when it is null, ticking a row skips the fly animation and only updates the
     * catalog.
     */
    public FlyToViewAnimator flyAnimator;
    public boolean hideCheckbox;

    /**
     * Ticks or unticks the on-screen checkbox of the row matching item. If the item is not in
     * files or its row has no cached holder, nothing changes here, and the row picks up its state
     * from FileCatalog when it is next bound.
     */
    public final void setItemChecked(FileInfo item, boolean check) {
        if (containsSameItem(item, files)) {
            int position = indexOfItem(item, files);
            DocViewHolder holder = (DocViewHolder) getCachedHolder(position);
            if (holder != null && holder.checkBox != null) {
                holder.checkBox.setChecked(check);
            }
        }
    }


    /**
     * Redraws every row, since no changed range is known.
     */
    @Override
    public void onListChanged() {
        mObservable.notifyChanged();
    }

    @Override
    public void onItemsRemoved() {
        mObservable.notifyChanged();
    }

    @Override
    public void updateItems(ArrayList<FileEntry> fileInfoArrayList) {
        // Keeps the caller's list object itself, whereas the constructor copies entries into the
        // adapter's own list, so later changes to the passed list show up here.
        files = fileInfoArrayList;
        mObservable.notifyChanged();
    }

    /**
     * Folder rows carry their name in dirText alone, while file rows use nameText plus sizeText.
     * Each bind must call this so a recycled holder drops the other kind's layout.
     */
    public final void showDirOrFileViews(boolean isDir, DocViewHolder holder) {
        if (isDir) {
            holder.dirText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.GONE);
        } else {
            holder.dirText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof PlaceholderHolder)) {
            final DocViewHolder holder = (DocViewHolder) viewHolder;
            // Final so the click listeners below act on the entry bound here, not on whatever
            // position the holder shows later.
            final FileEntry entry = files.get(position);

            if (entry.isDirectory) {
                showDirOrFileViews(true, holder);
                holder.dirText.setText(entry.fileName);
            } else {
                showDirOrFileViews(false, holder);
                holder.nameText.setText(entry.fileName);
                holder.sizeText.setText(SizeFormatter.formatSizeLocalized(entry.length));
            }


            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when the click arrives, so its new state is
                    // copied into the entry before the catalog is updated.
                    entry.checked = holder.checkBox.isChecked();
                    if (entry.checked) {
                        if (flyAnimator != null) {
                            // Animates the drawable the preview currently shows, so the result
                            // depends on how far the Glide load has got at click time.
                            flyAnimator.startFlyAnimation(holder.previewImage, context, holder.previewImage.getDrawable());
                        }
                        FileCatalog.getInstance().addItem(entry);
                    } else {
                        FileCatalog.getInstance().removeItem(entry);
                    }


                }
            });
            if (hideCheckbox) {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a ticked row unselects it instead of opening it, keeping the
                    // catalog, the box and the entry in step.
                    if (holder.checkBox.isChecked()) {
                        FileCatalog.getInstance().removeItem(entry);
                        holder.checkBox.setChecked(false);
                        entry.checked = false;
                    } else {
                        holder.getAdapterPosition();
                        if (entry.isDirectory) {
                            // open the folder inside the storage list
                            fragment.saveScrollState();
                            // The scroll state is saved before load replaces the listing, while
                            // the folder being left is still shown.
                            fragment.load(entry.path, false);
                            fragment.titleView.setText(entry.fileName);
                            StorageFilesFragment.PathChangeListener listener = fragment.pathListener;
                            if (listener != null) {
                                listener.onPathChanged(entry.fileName);
                            }
                        } else if (entry.typeCode == FileTypes.TYPE_APK) {
                            ApkInstaller.getInstance().installFile(entry);
                        } else {
                            // The type code is worked out again from the path, with false as the
                            // directory flag, rather than taken from the entry's stored typeCode.
                            FileOpener.openFile(new File(entry.path), fragment.getContext(), FileTypes.getTypeCode(entry.path, false));
                        }
                    }
                }
            });

            // This runs after the listeners are attached, but setChecked does not fire an
            // OnClickListener, so restoring the tick from the catalog never adds or removes
            // anything.
            holder.checkBox.setChecked(FileCatalog.getInstance().containsPath(entry.getUniqueName()));
            int fileType = entry.typeCode;
            RequestBuilder rb;
            // Preview source depends on fileType: TYPE_APK loads entry.icon, TYPE_PHOTO and
            // TYPE_VIDEO load location.name with a 0.1f setting, and any other type loads
            // location.index as an Integer.
            switch (fileType) {

                case FileTypes.TYPE_APK:
                    rb = Glide.with(context)
                            .load(entry.icon)
                            .apply(FileListAdapter.buildIconOptions(6));
                    rb.into(holder.previewImage);
                    break;
                case FileTypes.TYPE_PHOTO:
                case FileTypes.TYPE_VIDEO:
                    ImageView img = holder.previewImage;
                    FileLocation location = entry.location;
                    RequestBuilder rpic = Glide.with(context)
                            .load(location.name)
                            .apply(FileListAdapter.buildImageOptions(entry));
                    rpic.thumbnail(0.1f);

                    rpic.into(img);

                    break;
                default:

                    rb = Glide.with(context)
                            .load(Integer.valueOf(entry.location.index));

                    rb.into(holder.previewImage);
                    break;
            }
            // The last entry hides its divider and every other row shows it again, because
            // recycled holders may carry either state.
            if (position == files.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Copies the given entries into the adapter's own list; recyclerView goes to the inherited
     * field.
     */
    public DocFileAdapter(StorageFilesFragment fragment, RecyclerView recyclerView, ArrayList<FileEntry> files, Context context, boolean hideCheckBox) {
        super();
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.files.addAll(files);
        this.context = context;
        this.hideCheckbox = hideCheckBox;
    }

    @Override
    public int getItemCount() {
        // The extra position must be bound to a PlaceholderHolder, since a DocViewHolder there
        // would index one past the end of files.
        return files.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 123456 yields the placeholder from createPlaceholder; any other type inflates
        // a document row.
        if (123456 == viewType) {
            return createPlaceholder();
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_file, parent, false);
            return new DocViewHolder(view);
        }

    }

    /**
     * Catalog callbacks that mirror an added or removed item onto its on-screen checkbox through
     * setItemChecked.
     */
    @Override
    public void onItemAdded(FileInfo item) {
        setItemChecked(item, true);
    }

    @Override
    public void onItemRemoved(FileInfo item) {
        setItemChecked(item, false);
    }

    /**
     * Looks up each row view once, so binding only sets text, visibility and images.
     */
    public static class DocViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView sizeText;
        public TextView dirText;
        public ImageView previewImage;
        public View  itemLayout;
        public AppCompatCheckBox checkBox;
        public View divider;
        public DocViewHolder(View v) {
            super(v);
            this.nameText = v.findViewById(R.id.doc_name);
            this.dirText = v.findViewById(R.id.dir_name);
            this.sizeText = v.findViewById(R.id.doc_size);
            this.previewImage = v.findViewById(R.id.doc_preview);
            this.checkBox = v.findViewById(R.id.doc_select_checkbox);
            this.itemLayout = v.findViewById(R.id.file_list_item);
            this.divider = v.findViewById(R.id.line);

        }
    }
}
