/*
 * Shows a list of category rows, each with an icon, a title and a summary. The constructor copies
 * the data into items, which getCount, getItem and getItemId read by position, and getView
 * inflates or reuses a row view and fills it from the CategoryInfo at that position.
 */
package app.filetransfer.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.filetransfer.adapter.SectionAdapter;
import app.share.model.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class FileExploreBaseAdapter<T> extends BaseAdapter {
    public Context context;
    public List<T> items = new ArrayList<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the rows are built for the section adapter
        SectionAdapter adapter = (SectionAdapter) this;
        // A holder is created only when no view is recycled; otherwise the one stored as the
        // view's tag is reused, so findViewById runs once per row view.
        SectionAdapter.SectionItemHolder holder = null;
        if (convertView == null) {
            holder = adapter.new SectionItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_file_explore, null);

            holder.iconImage = convertView.findViewById(com.karumi.dexter.R.id.image);
            holder.titleText = convertView.findViewById(com.karumi.dexter.R.id.title);
            holder.subtitleText = convertView.findViewById(R.id.subTitle);

            convertView.setTag(holder);
        } else {
            holder = (SectionAdapter.SectionItemHolder) convertView.getTag();
        }

        // Set text and icon
        CategoryInfo item = (CategoryInfo) adapter.items.get(position);
        holder.iconImage.setImageResource(item.iconRes);
        holder.titleText.setText(item.title);
        holder.subtitleText.setText(item.summary);
        return convertView;
    }

    public FileExploreBaseAdapter(Context context, List<T> data) {
        this.context = context;
        // addAll puts the element references into this adapter's own list, so later adds or
        // removes on the caller's list don't change getCount.
        this.items.addAll(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a row's id changes when rows before it are added or removed.
        return position;
    }
}
