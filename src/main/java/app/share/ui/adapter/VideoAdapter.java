/*
 * Shows video rows with Glide thumbnails; each row's checkbox updates the shared FileCatalog, and
 * the rest of the row opens the video through FileOpener. A folder entry can be held in the
 * catalog in place of its children, and selectAllActive starts from folder.checked. That flag is
 * cleared when the folder entry is removed, or when a child is unchecked while all of the folder's
 * children are flagged checked. In that second case the catalog gets every child back and loses
 * the folder entry before the tapped child is removed. onDataChanged resyncs all flags and cached
 * checkboxes from the catalog.
 */
package app.share.ui.adapter;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.files.list.FileCatalog;
import app.filetransfer.adapter2.FileListAdapter;
import app.filetransfer.open.FileOpener;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.util.FileTypes;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.model.VideoFileInfo;
import app.share.preview.FlyToViewAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for video files. `folder` is a group entry; while selectAllActive is true every row is
 * shown as checked, whatever the per-item catalog state. Rows are sorted newest first, with a
 * trailing placeholder row.
 */
public class VideoAdapter extends FileListAdapter<VideoAdapter.VideoViewHolder> {

  public Context context;
  public FlyToViewAnimator flyAnimator;
  /**
   * Group entry whose children are scanned on deselect and whose unique name identifies its own
   * removal in onItemRemoved. It may be null.
   */
  public DocumentFileInfo folder;
  public boolean selectAllActive;
  public List<VideoFileInfo> items = new ArrayList<>();

  public class VideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView preview;
    public TextView name, size, duration;
    public AppCompatCheckBox checkbox;
    public View list, line;

    public VideoViewHolder(View v) {
      super(v);
      preview = (ImageView) v.findViewById(R.id.video_preview);
      list = v.findViewById(R.id.transfer_list);
      name = (TextView) v.findViewById(R.id.video_name);
      size = (TextView) v.findViewById(R.id.video_size);
      duration = (TextView) v.findViewById(R.id.video_duration);
      checkbox = (AppCompatCheckBox) v.findViewById(R.id.video_select_all_checkbox);
      line = v.findViewById(R.id.line);
    }
  }

  public VideoAdapter(
      List<VideoFileInfo> data, Context context, RecyclerView rv,
      DocumentFileInfo folder) {
    items.addAll(data);
    this.context = context;
    this.recyclerView = rv;
    this.folder = folder;
    if (folder != null) {
      // The select-all state is taken from the group entry's flag. Without a folder it stays
      // false.
      selectAllActive = folder.checked;
    }
    // Sized before sorting, so the length still matches items and positions then follow the sorted
    // order.
    checked = new boolean[items.size()];
    Collections.sort(items, new VideoComparator(this));
  }

  public final void setItemChecked(FileInfo item, boolean isChecked) {
    if (!containsSameItem(item, items)) {
      return;
    }
    int index = indexOfItem(item, items);
    VideoViewHolder holder = (VideoViewHolder) getCachedHolder(index);
    if (holder == null || holder.checkbox == null || index > checked.length) {
      return;
    }
    checked[index] = isChecked;
    holder.checkbox.setChecked(isChecked);
  }

  @Override
  public void onItemAdded(final FileInfo item) {
    setItemChecked(item, true);
  }

  @Override
  public void onItemRemoved(final FileInfo item) {
    // Removing the folder entry while select-all is on clears the flag and signals a full change,
    // so every bound row is redrawn from the catalog instead of one row being updated.
    if (folder != null && folder.getUniqueName().equals(item.getUniqueName())) {
      // Deselect all
      if (selectAllActive) {
        selectAllActive = false;
        mObservable.notifyChanged();
        return;
      }
    }
    setItemChecked(item, false);
  }

  @Override
  public int getItemCount() {
    return items.size() + 1;
  }

  @SuppressLint("WrongConstant")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    if (viewHolder instanceof PlaceholderHolder) {
      return;
    }
    if (position >= items.size()) {
      return;
    }
    final VideoViewHolder holder = (VideoViewHolder) viewHolder;
    final VideoFileInfo videoInfo = items.get(position);
    if (videoInfo == null) {
      return;
    }
    // Set children data
    RequestBuilder r = Glide.with(context)
        .load(getFilePath(videoInfo))
        .apply(FileListAdapter.buildImageOptions(videoInfo));
    // Loads the file with per-item options from FileListAdapter and asks first for a preview at a
    // tenth of the full size.
    r.thumbnail(0.1f);
    r.into(holder.preview);
    holder.name.setText(videoInfo.getDisplayName());
    holder.size.setText(videoInfo.getFormattedSize());
    holder.duration.setText(FileOpener.formatDuration(videoInfo.durationMs));
    // Set click listeners
    holder.checkbox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles the flag captured at bind time. Selecting adds the entry to the catalog and logs
        // a video select event.
        checked[position] = !checked[position];
        if (checked[position]) {
          if (flyAnimator != null) {
            flyAnimator.startFlyAnimation(
                holder.preview, context, holder.preview.getDrawable());
          }
          StatisticsQueue.getInstance().enqueueSimpleEvent("select", "video", false);
          FileCatalog.getInstance().addItem(items.get(position));
          holder.checkbox.setChecked(true);
        } else {
          // groupSelected ends up true only when a folder exists and every child has its checked
          // flag set. A folder with no children also counts as all selected.
          boolean groupSelected = false;
          // Deselect all
          if (folder != null) {
            groupSelected = true;
            for (FileInfo item : folder.children) {
              if (!item.checked) {
                groupSelected = false;
                break;
              }
            }
            if (groupSelected) {
              // The tapped item's flag is cleared, all children are re-added and the folder entry
              // is dropped, and the removal below then takes out the tapped child. If the tapped
              // row is the second of three children that were all checked, children one and three
              // remain in the catalog.
              FileInfo toUncheck = items.get(position);
              if (toUncheck != null) {
                toUncheck.checked = false;
              }
              // Add them again and remove the folder entry
              FileCatalog.getInstance().addItems(folder.children);
              FileCatalog.getInstance().removeItem(folder);
              selectAllActive = false;
            }
          }
          // Deselect current child
          FileCatalog.getInstance().removeItem(items.get(position));
          holder.checkbox.setChecked(false);
        }
      }
    });
    holder.list.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FileOpener.openFile(new File(videoInfo.path), context,
            FileTypes.TYPE_VIDEO);
      }
    });
    // Set after both listeners, so a rebind replaces any earlier toggle with the current state.
    checked[position] = selectAllActive ? selectAllActive : FileCatalog.getInstance().containsPath(videoInfo.getUniqueName());
    holder.checkbox.setChecked(checked[position]);
    // Hides the divider under the last video only.
    if (position == items.size() - 1) {
      holder.line.setVisibility(View.GONE);
    } else {
      holder.line.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDataChanged() {
    // Walks every item and reloads its flag from the catalog alone, without consulting
    // selectAllActive. It stops at the first null entry and leaves the flags after it unchanged.
    for (int i = 0; i < items.size(); i++) {
      VideoFileInfo item = items.get(i);
      if (item == null) {
        break;
      }
      checked[i] = FileCatalog.getInstance().containsPath(item.getUniqueName());
      // Rows without a cached holder get only the new flag, and they pick up the catalog state
      // again when bound.
      VideoViewHolder holder = (VideoViewHolder) getCachedHolder(i);
      if (holder != null && holder.checkbox != null && i <= checked.length) {
        holder.checkbox.setChecked(checked[i]);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // view type of the placeholder row
    if (123456 == viewType) {
      return createPlaceholder();
    }
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_video_file, parent, false);
    return new VideoViewHolder(v);
  }
}
