/*
 * Lists audio files sorted by MusicComparator, followed by one extra placeholder row that carries
 * no data. Each file row has two touch targets: its checkbox toggles the file in the shared
 * FileCatalog and logs a select event, and the rest of the row opens the file as music through
 * FileOpener. Selection flags live in the inherited checked array, indexed like the sorted items.
 * Binding reloads each flag from the catalog, and onItemAdded and onItemRemoved push changes made
 * elsewhere into a visible checkbox.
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

import app.files.list.FileCatalog;
import app.filetransfer.adapter2.FileListAdapter;
import app.filetransfer.open.FileOpener;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.util.FileTypes;
import app.share.model.AudioFileInfo;
import app.share.model.FileInfo;
import app.share.preview.FlyToViewAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicAdapter extends FileListAdapter<MusicAdapter.MusicViewHolder> {

  public Context context;
  public List<AudioFileInfo> items = new ArrayList<>();
  public FlyToViewAnimator flyAnimator;

  public MusicAdapter(
      List<AudioFileInfo> data, Context context, RecyclerView rv) {
    items.addAll(data);
    this.context = context;
    this.recyclerView = rv;
    checked = new boolean[items.size()];
    // Sorting happens after checked is sized, so the array length still matches and every later
    // position refers to the sorted order.
    Collections.sort(items, new MusicComparator(this));
  }

  @Override
  public void onItemAdded(final FileInfo item) {
    setItemChecked(item, true);
  }

  @Override
  public void onItemRemoved(final FileInfo item) {
    setItemChecked(item, false);
  }

  @Override
  public int getItemCount() {
    // One more than the file count, for the trailing placeholder row. With 4 files, positions 0 to
    // 3 are files and position 4 is the placeholder.
    return items.size() + 1;
  }

  public final void setItemChecked(FileInfo item, boolean isChecked) {
    if (!containsSameItem(item, items)) {
      return;
    }
    int index = indexOfItem(item, items);
    MusicViewHolder holder = (MusicViewHolder) getCachedHolder(index);
    if (holder == null || holder.checkbox == null || index > checked.length) {
      return;
    }
    holder.checkbox.setChecked(isChecked);
    // Unlike AppAdapter, the flag here is written only after a cached holder is found. Otherwise
    // the next bind sets it from the catalog.
    checked[index] = isChecked;
  }

  @SuppressLint("WrongConstant")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    if (viewHolder instanceof PlaceholderHolder) {
      return;
    }
    // Guards the extra position when it arrives with a holder that is not a placeholder.
    if (position >= items.size()) {
      return;
    }
    final MusicViewHolder holder = (MusicViewHolder) viewHolder;
    final AudioFileInfo audioInfo = items.get(position);
    if (audioInfo == null) {
      return;
    }
    holder.name.setText(audioInfo.title);
    holder.size.setText(audioInfo.getFormattedSize());
    holder.duration.setText(FileOpener.formatDuration(audioInfo.durationMs));
    // Set checkbox click listener
    holder.checkbox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles the flag for the position captured at bind time. Selecting adds the entry to the
        // catalog, deselecting removes it, and the checkbox is set to match.
        checked[position] = !checked[position];
        if (checked[position]) {
          if (flyAnimator != null) {
            flyAnimator.startFlyAnimation(
                holder.preview, context, holder.preview.getDrawable());
          }
          StatisticsQueue.getInstance().enqueueSimpleEvent("select", "music", false);
          FileCatalog.getInstance().addItem(items.get(position));
          holder.checkbox.setChecked(true);
        } else {
          FileCatalog.getInstance().removeItem(items.get(position));
          holder.checkbox.setChecked(false);
        }
      }
    });
    // Set after the listener, so each bind starts from the catalog's current state rather than any
    // earlier toggle.
    checked[position] = FileCatalog.getInstance().containsPath(audioInfo.getUniqueName());
    holder.checkbox.setChecked(checked[position]);
    // Set list click listener
    holder.list.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FileOpener.openFile(new File(audioInfo.path), context, FileTypes.TYPE_MUSIC);
      }
    });
    // The divider under the last file is hidden, so with 4 files only position 3 has no line.
    if (position == items.size() - 1) {
      holder.line.setVisibility(View.GONE);
    } else {
      holder.line.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // view type of the placeholder row
    if (123456 == viewType) {
      return createPlaceholder();
    }
    // Every other view type gets a music row. The parent supplies layout params, but the view is
    // not attached because RecyclerView attaches it itself.
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_music_file, parent, false);
    return new MusicViewHolder(v);
  }

  public class MusicViewHolder extends RecyclerView.ViewHolder {
    public ImageView preview;
    public TextView name, size, duration;
    public AppCompatCheckBox checkbox;
    public View list, line;
    public MusicViewHolder(View v) {
      super(v);
      list = v.findViewById(R.id.music_list);
      preview = (ImageView) v.findViewById(R.id.music_preview);
      name = (TextView) v.findViewById(R.id.music_name);
      size = (TextView) v.findViewById(R.id.music_size);
      duration = (TextView) v.findViewById(R.id.music_duration);
      checkbox = (AppCompatCheckBox) v.findViewById(R.id.music_select_all_checkbox);
      line = v.findViewById(R.id.line);
    }
  }
}
