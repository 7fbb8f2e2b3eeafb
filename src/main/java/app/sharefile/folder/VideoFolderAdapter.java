/*
 * Lists video folders from a map of directory keys to video lists, sorted case-insensitively, plus
 * one trailing extra row. rebuildFolders builds one DocumentFileInfo per folder from the first
 * video of its list, kept in folders in step with folderNames and checked. A row's checkbox puts
 * that folder entry into the shared FileCatalog, takes the folder's videos out, calls
 * onDataChanged on every registered catalog listener and writes the new state onto each video via
 * setFolderSelected. Catalog callbacks go through setItemSelected, which updates one row for a
 * matching folder entry and otherwise rechecks every folder.
 */
package app.sharefile.folder;

import android.annotation.SuppressLint;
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
import app.share.model.VideoFileInfo;
import app.share.preview.FlyToViewAnimator;
import app.explore.ui.FolderListFragment;
import app.filetransfer.type.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VideoFolderAdapter extends FileListAdapter<VideoFolderAdapter.VideoFolderHolder> {

    /**
     * Sorted directory keys; index i lines up with folders.get(i) and checked[i].
     */
    public List<String> folderNames = new ArrayList<>();
    /**
     * One summary entry per directory; these are the items the catalog holds when a whole folder
     * is selected.
     */
    public List<DocumentFileInfo> folders = new ArrayList<>();

    public HashMap<String, List<VideoFileInfo>> folderMap = new HashMap<>();
    public Context context;
    public FolderListFragment listener;
    public FlyToViewAnimator flyAnimator;

    /**
     * An event item that matches a folder entry updates just that row; any other item is a single
     * video, so every folder's state is recomputed.
     */
    public final void setItemSelected(FileInfo selectedItem, boolean isSelected) {
        if (containsSameItem(selectedItem, folders)) {
            int index = folderNames.indexOf(selectedItem.path);
            VideoFolderHolder holder = (VideoFolderHolder) getCachedHolder(index);
            if (null != holder &&
                    null != holder.checkBox &&
                    index <= checked.length) {
                folders.get(index).checked = isSelected;
                checked[index] = isSelected;
                holder.checkBox.setChecked(isSelected);
            }
        } else {
            for (int i = 0; i < folders.size(); i++) {
                DocumentFileInfo folder = folders.get(i);
                // Folders whose own entry is in the catalog are skipped and keep their state.
                if (!FileCatalog.getInstance().containsPath(folder.getUniqueName())) {
                    if (null != folder.children) {
                        // A folder of three videos with two in the catalog stays off; adding the
                        // third turns it on.
                        boolean isAllSelected = FileCatalog.getInstance().containsAll(folder.children);
                        checked[i] = isAllSelected;
                        VideoFolderHolder holder = (VideoFolderHolder) this.getCachedHolder(i);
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
    }

    /**
     * Writes the flag onto every video object of the folder at that row; these are the same
     * objects held in folderMap.
     */
    public final void setFolderSelected(int index, boolean isSelected) {
        List<VideoFileInfo> list = folderMap.get(folderNames.get(index));
        int subLength = list.size();
        for (int i = 0; i < subLength; i++) {
            VideoFileInfo video = list.get(i);
            video.checked = isSelected;
        }
    }

    /**
     * Unlike the photo adapter, videos inside a folder are not re-sorted, so each entry is built
     * from whichever video comes first in the supplied list.
     */
    public final void rebuildFolders() {
        folderNames.clear();
        folders.clear();
        folderNames.addAll(folderMap.keySet());
        Collections.sort(folderNames, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                int cmp = 0;
                String image1 = (String) o;
                String image2 = (String) t1;

                if (image1 == null && image2 == null) {
                    return cmp;
                }

                // A null name paired with a non-null one compares as greater, whichever side it is
                // on.
                if (image1 == null || image2 == null) {
                    return 1;
                }

                String compare1 = image1;
                String compare2 = image2;

                cmp = compare1.toLowerCase().compareTo(compare2.toLowerCase());

                return cmp;
            }
        });
        for (int i = 0; i < folderNames.size(); i++) {
            String dir = folderNames.get(i);
            List<VideoFileInfo> list = folderMap.get(dir);
            // Every list must be non-empty, since get(0) throws on an empty list.
            VideoFileInfo firstVideo = list.get(0);
            folders.add(
                    new DocumentFileInfo(
                            getFilePath(firstVideo),
                            new File(folderMap.get(dir).get(0).path).getParentFile().getAbsolutePath(),
                            FileType.DOCUMENT,
                            new File(dir).getName(),
                            2,
                            list)
            );
        }
    }


    @Override
    public void onItemAdded(FileInfo addedItem) {
        // Both catalog callbacks route through setItemSelected with the matching flag.
        setItemSelected(addedItem, true);
    }

    @Override
    public void onItemRemoved(FileInfo removedItem) {
        setItemSelected(removedItem, false);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The extra trailing row carries no folder.
        if (holder instanceof PlaceholderHolder) return;
        // Skips any position beyond one of the three lists that must stay the same length.
        if (position >= folderNames.size() || position >= folderMap.size() || position >= folders.size()) {
            return;
        }

        final VideoFolderHolder viewHolder = (VideoFolderHolder) holder;
        final String folderName = folderNames.get(position);
        final String name = new File(folderName).getName();
        final DocumentFileInfo folder = folders.get(position);

        //load image
        RequestBuilder<Drawable> request = Glide.with(context).load(getFilePath(folder)).apply(buildImageOptions(folder.children.get(0)));
        request.thumbnail(0.1f);
        request.into(viewHolder.preview);
        // The count here comes from folder.children, whereas the photo adapter counts the map's
        // list.
        viewHolder.nameView.setText(name + "  (" + folder.children.size() + ")");
        viewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the folder's videos, passing the folder entry as the third argument.
                listener.showFileList(folderMap.get(folderName), name, folder);
            }
        });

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
                    StatisticsQueue.getInstance().enqueueSimpleEvent("select", "video_folder", false);
                    // The whole folder is added as one catalog item rather than video by video.
                    FileCatalog.getInstance().addItem(folder);
                    viewHolder.checkBox.setChecked(true);
                } else {
                    FileCatalog.getInstance().removeItem(folder);
                    viewHolder.checkBox.setChecked(false);
                }

                // In both branches the folder's videos are then taken out of the catalog, so
                // selecting replaces videos picked one by one with the folder entry, and
                // deselecting clears them too.
                if (null != folder.children && !folder.children.isEmpty()) {
                    FileCatalog.getInstance().removeItems(folder.children);
                    FileCatalog catalog = FileCatalog.getInstance();
                    // Every registered listener gets onDataChanged so it can re-read the catalog
                    // after the videos are removed.
                    if (catalog.listeners.size() > 0) {
                        for (FileCatalog.ListChangeListener selectionListener : catalog.listeners) {
                            selectionListener.onDataChanged();
                        }
                    }
                }
                folder.checked = checked[position];
                // Mirrors the row state onto each video's own checked flag.
                setFolderSelected(position, checked[position]);
            }
        });

        // Each bind resets the folder and all its videos from isFolderSelected(folder), replacing
        // any earlier click state.
        checked[position] = isFolderSelected(folder);
        folder.checked = checked[position];
        setFolderSelected(position, checked[position]);
        viewHolder.checkBox.setChecked(checked[position]);

        // The last folder row hides its divider; all others show it.
        if (position == folderNames.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    public VideoFolderAdapter(HashMap<String, List<VideoFileInfo>> folderMap, Context context,
                              FolderListFragment listener, RecyclerView recyclerView) {
        // Copies entries into this adapter's own map; the video lists stay shared with the caller.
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
        return new VideoFolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public int getItemCount() {
        // One more than the folder count, for the extra trailing row handled as a placeholder.
        int delta = 1;
        return folderNames.size() + delta;
    }


    /**
     * Looks up each row view once at creation, so binding only sets content and listeners.
     */
    public class VideoFolderHolder extends RecyclerView.ViewHolder {
        public ImageView preview;
        public TextView nameView;
        public TextView selectAllText;
        public AppCompatCheckBox checkBox;
        public View folderLayout;
        public View divider;

        public VideoFolderHolder(View view) {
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
