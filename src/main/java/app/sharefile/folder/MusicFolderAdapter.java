/*
 * Lists music folders, one row per key of a map from folder name to audio files, sorted
 * case-insensitively, plus one trailing extra row. Each row's checkbox adds or removes every file
 * of that folder in the shared FileCatalog and announces each file to the catalog's listeners. The
 * onItemAdded and onItemRemoved callbacks then bring a cached row's box in line with the catalog.
 * The checked array is indexed like folderNames, so it is reallocated after every rebuildFolders
 * call, both in the constructor and in setFolders.
 */
package app.sharefile.folder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.adapter2.FileListAdapter;
import app.files.list.FileCatalog;
import app.share.model.AudioFileInfo;
import app.share.model.FileInfo;
import app.share.preview.FlyToViewAnimator;
import app.explore.ui.FolderListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MusicFolderAdapter extends FileListAdapter<MusicFolderAdapter.MusicFolderHolder> {

    /**
     * Sorted keys of folderMap; row i shows folder folderNames.get(i), and checked[i] holds that
     * row's box state.
     */
    public List<String> folderNames = new ArrayList<>();
    public Context context;
    /**
     * 0 picks the singer icon and the "singer" statistics label; any other value picks the album
     * icon and "music_album".
     */
    public int folderType;
    public FolderListFragment listener;
    /**
     * May stay null; a checkbox click only starts the fly animation once it has been set from
     * outside.
     */
    public FlyToViewAnimator flyAnimator;
    public HashMap<String, List<AudioFileInfo>> folderMap = new HashMap<>();

    /**
     * Replaces all folders: it announces removal of the old rows, copies in the new map, rebuilds
     * the sorted names, resizes checked to match and then requests a full rebind.
     */
    public void setFolders(HashMap<String, List<AudioFileInfo>> folderMap) {
        // Read before clear so the removal notice covers the old folder count.
        int itemCount = this.folderMap.size();
        this.folderMap.clear();
        notifyItemRangeRemoved(0, itemCount);
        this.folderMap.putAll(folderMap);
        rebuildFolders();
        // Must follow rebuildFolders, because positions index checked and its length has to equal
        // the new folderNames.size().
        this.checked = new boolean[folderNames.size()];
        notifyDataSetChanged();
    }

    @Override
    public void onItemRemoved(FileInfo removedItem) {
        // Only the row holding the removed file changes, and only if its holder is cached; other
        // rows get their state from isFolderAllSelected on their next bind.
        if (containsItem(removedItem)) {
            int index = indexOfItem(removedItem);
            MusicFolderHolder holder = (MusicFolderHolder) getCachedHolder(index);
            if (null != holder && null != holder.checkBox) {
                holder.checkBox.setChecked(false);
                this.checked[index] = false;
            }
        }
    }

    @Override
    public void onItemAdded(FileInfo addedItem) {
        // The box turns on only when every file of that folder is now in the catalog, so adding
        // one song of a three-song folder leaves it off.
        if (containsItem(addedItem)) {
            int index = indexOfItem(addedItem);
            MusicFolderHolder holder = (MusicFolderHolder) getCachedHolder(index);
            if (null != holder && null != holder.checkBox) {
                boolean isChecked = isFolderAllSelected(index);
                holder.checkBox.setChecked(isChecked);
                this.checked[index] = isChecked;
            }
        }
    }

    //general music folder adapter
    public MusicFolderAdapter(HashMap<String, List<AudioFileInfo>> folderMap, Context context, int type,
                              FolderListFragment listener, RecyclerView recyclerView) {
        // The entries are copied into this adapter's own map, so later puts or removes on the
        // caller's map do not change the folder set; the file lists themselves are shared.
        this.folderMap.putAll(folderMap);
        this.recyclerView = recyclerView;
        this.context = context;
        this.folderType = type;
        this.listener = listener;
        // Names must exist before checked is sized from them.
        rebuildFolders();
        this.checked = new boolean[folderNames.size()];
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The extra trailing row carries no folder and needs no binding.
        if (holder instanceof PlaceholderHolder) return;
        if (position >= folderNames.size() || position >= folderMap.size()) {
            return;
        }

        final MusicFolderHolder viewHolder = (MusicFolderHolder) holder;
        viewHolder.preview.setImageResource(folderType == 0 ? R.drawable.ic_singer_default : R.drawable.ic_album_default);
        // Label shows name and file count, e.g. a folder "Jazz" with 12 files reads "Jazz  (12)".
        viewHolder.nameView.setText(folderNames.get(position) + "  (" + folderMap.get(folderNames.get(position)).size() + ")");
        viewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music passes null as the third argument, where the photo and video adapters pass
                // their folder entry.
                listener.showFileList(folderMap.get(folderNames.get(position)), folderNames.get(position), null);
            }
        });

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the stored state rather than reading the box, so checked[position] must
                // match what the row shows; the recompute at the end of each bind keeps them in
                // step.
                checked[position] = !checked[position];
                List<AudioFileInfo> folderList = folderMap.get(folderNames.get(position));
                if (checked[position]) {
                    if (null != flyAnimator) {
                        flyAnimator.startFlyAnimation(viewHolder.preview, context, viewHolder.preview.getDrawable());
                    }
                    StatisticsQueue.getInstance().enqueueSimpleEvent("select", folderType == 0 ? "singer" : "music_album", false);
                    // All files go in first, then each is announced separately, so listeners
                    // registered with the catalog see one added event per file.
                    FileCatalog.getInstance().addItems(folderList);
                    FileCatalog catalog = FileCatalog.getInstance();
                    for (FileInfo item : folderList) {
                        catalog.notifyItemAdded(item);
                    }
                    viewHolder.checkBox.setChecked(true);
                } else {
                    FileCatalog.getInstance().removeItems(folderList);
                    FileCatalog catalog = FileCatalog.getInstance();
                    for (FileInfo item : folderList) {
                        catalog.notifyItemRemoved(item);
                    }
                    // Same list as folderList; each file's own checked flag is also cleared on
                    // deselect.
                    List<AudioFileInfo> subs = folderMap.get(folderNames.get(position));
                    int subLength = subs.size();
                    for (int i = 0; i < subLength; i++) {
                        AudioFileInfo audio = subs.get(i);
                        audio.checked = false;
                    }
                    viewHolder.checkBox.setChecked(false);
                }
            }
        });

        // Recomputed from the catalog on every bind, so a value left behind by a recycled row is
        // overwritten.
        checked[position] = isFolderAllSelected(position);
        viewHolder.checkBox.setChecked(checked[position]);

        // The last folder row hides its divider; all others show it.
        if (position == folderNames.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 123456 is the placeholder row's view type
        if (123456 == viewType) {
            return createPlaceholder();
        }
        return new MusicFolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_folder, parent, false));
    }

    @Override
    public int getItemCount() {
        // One more than the folder count, for the extra trailing row that the bind and create
        // methods treat as a placeholder.
        int delta = 1;
        return folderNames.size() + delta;
    }

    /**
     * True only if every file's unique name is in the catalog; an empty folder yields true because
     * the loop never clears the flag. The scan continues past the first miss.
     */
    public final boolean isFolderAllSelected(int position) {
        boolean checked = true;
        List<AudioFileInfo> list = folderMap.get(folderNames.get(position));
        int subLength = list.size();
        for (int i = 0; i < subLength; i++) {
            AudioFileInfo audio = list.get(i);
            if (!FileCatalog.getInstance().containsPath(audio.getUniqueName())) {
                checked = false;
            }
        }
        return checked;
    }

    /**
     * Walks folders in sorted order with the inherited containsSameItem and stops at the first
     * folder holding the item.
     */
    public final boolean containsItem(FileInfo item) {
        boolean contains = false;
        for (String key: folderNames) {
            if (containsSameItem(item, folderMap.get(key))) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns the position of the first sorted folder holding the item, or -1 if none does; that
     * position indexes both the rows and checked.
     */
    public final int indexOfItem(FileInfo item) {
        int index = -1;
        for (String key: folderNames) {
            if (containsSameItem(item, folderMap.get(key))) {
                index = folderNames.indexOf(key);
                break;
            }
        }

        return index;
    }

    /**
     * Looks up each row view once at creation, so binding only sets content and listeners.
     */
    public class MusicFolderHolder extends RecyclerView.ViewHolder {
        public ImageView preview;
        public TextView nameView;
        public TextView selectAllText;
        public AppCompatCheckBox checkBox;
        public View folderLayout;
        public View divider;

        public MusicFolderHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.muscic_folder_preview);
            nameView = view.findViewById(R.id.folder_name);
            selectAllText = view.findViewById(R.id.select_all_text);
            checkBox = view.findViewById(R.id.folder_select_all_checkbox);
            folderLayout = view.findViewById(R.id.music_layout);
            divider = view.findViewById(R.id.line);
        }
    }

    /**
     * Refills folderNames from folderMap's keys and sorts them by lower-cased form, e.g. "beta",
     * "Alpha", "gamma" become "Alpha", "beta", "gamma". Callers must resize checked afterwards.
     */
    public final void rebuildFolders() {
        folderNames.clear();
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
    }
}
