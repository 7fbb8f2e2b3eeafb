/*
 * Lists app entries in a RecyclerView with icon, name and size, and lets the user tap a row to
 * move it into or out of the shared FileCatalog. A boolean array inherited from FileListAdapter
 * runs parallel to items and holds each row's selection. Binding reloads that array from the
 * catalog. A tap flips the flag, updates the catalog and logs a select event, and on selection it
 * also flies the icon through the optional animator. onItemAdded and onItemRemoved pass catalog
 * changes made elsewhere through setItemChecked into the visible checkbox.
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
import app.filetransfer.stats.StatisticsQueue;
import app.share.model.AppFileInfo;
import app.share.model.FileInfo;
import app.share.preview.FlyToViewAnimator;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends FileListAdapter<AppAdapter.AppViewHolder> {

  public Context context;
  /**
   * Holds a copy of the constructor's list, and its positions are the indexes used for checked and
   * for cached holders.
   */
  public List<AppFileInfo> items = new ArrayList<>();
  public FlyToViewAnimator flyAnimator;

  public class AppViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView name, size;
    public AppCompatCheckBox checkbox;
    public View layout;

    public AppViewHolder(View v) {
      super(v);
      icon = (ImageView) v.findViewById(R.id.app_icon);
      name = (TextView) v.findViewById(R.id.app_name);
      size = (TextView) v.findViewById(R.id.app_size);
      checkbox = (AppCompatCheckBox) v.findViewById(R.id.app_checkbox);
      layout = v.findViewById(R.id.app_info_list_layout);
    }
  }

  public AppAdapter(
      List<AppFileInfo> data, Context context,
      RecyclerView rv, FlyToViewAnimator flyAnimator) {
    items.addAll(data);
    this.context = context;
    this.recyclerView = rv;
    // Sized after items is filled so each position has one flag, and the array is not resized
    // later.
    checked = new boolean[items.size()];
    this.flyAnimator = flyAnimator;
  }

  /**
   * Applies a selection change made elsewhere to one row: visibility is View.VISIBLE for a
   * selection and View.GONE for a removal, and an item not found in items is ignored.
   */
  public final void setItemChecked(FileInfo item, boolean isChecked, int visibility) {
    if (!containsSameItem(item, items)) {
      return;
    }
    int index = indexOfItem(item, items);
    // The flag is stored before the holder check, so it is kept even when the row has no cached
    // holder.
    checked[index] = isChecked;
    AppViewHolder holder = (AppViewHolder) getCachedHolder(index);
    if (holder == null || holder.checkbox == null || index > checked.length) {
      return;
    }
    holder.checkbox.setChecked(isChecked);
    // The checkbox is shown only while the row is selected.
    holder.checkbox.setVisibility(visibility);
  }

  @Override
  public void onItemAdded(final FileInfo item) {
    setItemChecked(item, true, View.VISIBLE);
  }

  @Override
  public void onItemRemoved(final FileInfo item) {
    setItemChecked(item, false, View.GONE);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @SuppressLint("WrongConstant")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    if (position >= items.size()) {
      return;
    }
    final AppFileInfo appInfo = items.get(position);
    if (appInfo == null) {
      return;
    }
    final AppViewHolder holder = (AppViewHolder) viewHolder;
    // Set children data
    holder.icon.setImageDrawable(appInfo.icon);
    holder.name.setText(appInfo.getDisplayName());
    holder.size.setText(appInfo.getFormattedSize());
    // Set list click listener
    holder.layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (position > items.size()) {
          return;
        }
        // Flips the row's flag: a row at false becomes true, which adds the entry to the catalog
        // and shows its checkbox, and a second tap reverses both.
        checked[position] = !checked[position];
        if (checked[position]) {
          if (flyAnimator != null) {
            flyAnimator.startFlyAnimation(holder.icon, context, holder.icon.getDrawable());
          }
          StatisticsQueue.getInstance().enqueueEvent("select", "app", appInfo.packageName, false);
          FileCatalog.getInstance().addItem(items.get(position));
          holder.checkbox.setVisibility(View.VISIBLE);
        } else {
          FileCatalog.getInstance().removeItem(items.get(position));
          holder.checkbox.setVisibility(View.GONE);
        }
        holder.checkbox.setChecked(checked[position]);
      }
    });
    // Read back from the catalog by unique name on every bind, so a recycled row shows the
    // catalog's current state rather than a flag left from an earlier toggle.
    checked[position] = FileCatalog.getInstance().containsPath(appInfo.getUniqueName());
    holder.checkbox.setChecked(checked[position]);
    holder.checkbox.setVisibility(checked[position] ? View.VISIBLE : View.GONE);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_app_info, parent, false);
    return new AppViewHolder(v);
  }

}
