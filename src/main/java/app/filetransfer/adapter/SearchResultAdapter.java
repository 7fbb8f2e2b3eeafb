/*
 * Lists search results as a flat list of FileNodeBuilder rows: level 0 is a group title with its
 * item count, level 1 an image tile, level 2 a file row with icon, name, size and checkbox,
 * followed by one placeholder row. Selection lives in the FileCatalog singleton; the inherited
 * checked array, indexed by adapter position, mirrors it and is reloaded from the catalog on every
 * bind. Click handling goes to small listener classes that receive this adapter and write into
 * checked, and onItemRemoved unchecks a row that is still held when the catalog drops its item.
 */
package app.filetransfer.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lorvelio.sender.filetransfer.sharefile.R;

import java.util.Iterator;
import java.util.List;

import app.files.list.FileCatalog;
import app.filetransfer.adapter2.FileListAdapter;
import app.filetransfer.util.FileNodeBuilder;
import app.filetransfer.util.FileTypes;
import app.share.model.AppFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;

public class SearchResultAdapter extends FileListAdapter<SearchResultAdapter.TitleViewHolder> {
    public Context context;
    /**
     * Rows in display order; a file node's parent.items lists the files of its group.
     */
    public List<FileNodeBuilder> items;
    /**
     * When non-empty, its first case-insensitive match in a file name is coloured.
     */
    public String keyword;

    public SearchResultAdapter(List<FileNodeBuilder> items, Context context, RecyclerView view) {
        this.items = items;
        this.recyclerView = view;
        this.context = context;
        // One flag per node, sized once from the list given here; the placeholder row gets no
        // slot.
        checked = new boolean[items.size()];
    }

    @Override
    public int getItemViewType(int position) {
        if (isLastPosition(position)) {
            return 123456;
        } else {
            // Levels 0, 1 and 2 double as view types for title, image and file rows.
            return items.get(position).level;
        }
    }

    @Override
    public void onSectionsChanged() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
        // 123456 is the type getItemViewType gives the placeholder row that getItemCount adds.
        if (123456 == type) {
            return super.createPlaceholder();
        } else {
            switch (type) {
                case 0:
                    return new TitleViewHolder(LayoutInflater.from(context)
                            .inflate(R.layout.item_search_title, group, false));

                case 1:
                    return new ImageViewHolder(LayoutInflater.from(context)
                            .inflate(R.layout.item_date_single_img, group, false));

                case 2:
                    return new FileViewHolder(LayoutInflater.from(context)
                            .inflate(R.layout.item_search_file, group, false));

                // Levels other than 0 to 2 get no holder.
                default:
                    return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof PlaceholderHolder)) {
            // The placeholder position never reaches here, so position stays within items.
            final FileNodeBuilder node = items.get(position);
            switch (node.level) {
                case 0:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    titleViewHolder.titleView.setText(node.name + " (" + node.itemCount + ")");
                    if (position == 0) {
                        titleViewHolder.lineView.setVisibility(View.GONE);
                    } else {
                        titleViewHolder.lineView.setVisibility(View.VISIBLE);
                    }
                    break;

                case 2:
                    FileViewHolder fileViewHolder = ((FileViewHolder) holder);
                    final FileInfo item = node.item;
                    if (item != null) {
                        RequestBuilder builder = null;
                        // Cleared first, so a recycled row keeps no earlier item's icon.
                        fileViewHolder.imageView.setImageDrawable(null);
                        // icon source depends on the file category's position in its enum
                        switch (item.fileType.ordinal()) {
                            // Ordinal 0 prefers an AppFileInfo's loaded icon and falls back to
                            // loading getSourceName(). Ordinals with no case, such as 1, leave
                            // the image empty.
                            case 0:
                                if (item instanceof AppFileInfo && ((AppFileInfo) item).icon != null) {
                                    fileViewHolder.imageView.setImageDrawable(((AppFileInfo) item).icon);
                                } else {
                                    builder = Glide.with(context)
                                            .load(item.getSourceName())
                                            .apply(buildIconOptions(6));
                                }
                                break;
                            // Ordinal 2 loads the image at getFilePath(item) with the same options
                            // as image tiles.
                            case 2:
                                builder = Glide.with(context)
                                        .load(getFilePath(item))
                                        .apply(buildImageOptions(item));
                                break;
                            // Ordinal 3 always shows the default music drawable, loaded through
                            // Glide so the thumbnail step below applies.
                            case 3:
                                builder = Glide.with(context)
                                        .load(R.drawable.ic_music_default); // 设置资源文件
                                break;
                            // Ordinal 4 picks a static icon from the path and directory flag; an
                            // item that is not a DocumentFileInfo keeps the cleared image.
                            case 4:
                                if (item instanceof DocumentFileInfo) {
                                    DocumentFileInfo docItem = (DocumentFileInfo) item;
                                    int iconRes = FileTypes.getIconRes(docItem.path, docItem.isDirectory);
                                    fileViewHolder.imageView.setImageResource(iconRes);
                                }
                                break;
                        }
                        // Only cases that built a request reach Glide; directly set drawables and
                        // resources are already shown.
                        if (builder != null) {
                            // 显示缩率图
                            builder.thumbnail(0.1f);
                            builder.into(fileViewHolder.imageView);
                        }
                        TextView targetView = fileViewHolder.nameView;
                        String displayName = item.getDisplayName();
                        CharSequence nameStr = displayName;
                        // Example: displayName "Report.pdf" and keyword "PORT" lower to
                        // "report.pdf" and "port", indexOf gives 2, and the span covers characters
                        // 2 to 6, "port". Only the first match is coloured, and no match leaves
                        // plain text.
                        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(displayName)) {
                            SpannableString sp = new SpannableString(displayName);
                            ForegroundColorSpan span = new ForegroundColorSpan(
                                    ContextCompat.getColor(context, R.color.color_2E97F2));
                            int index = displayName.toLowerCase().indexOf(keyword.toLowerCase());
                            if (index != -1) {
                                sp.setSpan(span, index, index + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                nameStr = sp;
                            }
                        }
                        targetView.setText(nameStr);
                        fileViewHolder.sizeView.setText(item.getFormattedSize());
                        fileViewHolder.checkBox.setVisibility(View.VISIBLE);
                        // The check listener keeps this bind's position, while the row-body
                        // listener reads the holder's current adapter position when clicked.
                        fileViewHolder.checkBox.setOnClickListener(new SearchFileCheckListener(this, position, item, fileViewHolder));
                        fileViewHolder.container.setOnClickListener(new SearchItemClickListener(this, fileViewHolder, item));
                        // Reloaded from the catalog on each bind, so a flag left by an earlier row
                        // at this position is overwritten before the box is set.
                        checked[position] = FileCatalog.getInstance().containsPath(item.getUniqueName());
                        fileViewHolder.checkBox.setChecked(checked[position]);
                        List<? extends FileInfo> groupList = node.parent.items;
                        // lastIndexOf goes by equals; in a group of three, the item at index 2
                        // equals size - 1 and shows no divider.
                        int lastIndex = groupList.lastIndexOf(item);
                        if (lastIndex == groupList.size() - 1) {
                            fileViewHolder.divider.setVisibility(View.GONE);
                        } else {
                            fileViewHolder.divider.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 1:
                    ImageViewHolder imageViewHolder = ((ImageViewHolder) holder);
                    final FileInfo imgFile = node.item;
                    // A null file or a layout without the checkbox leaves the tile unbound.
                    if (imgFile != null && imageViewHolder.checkBox != null) {
                        RequestBuilder request = Glide.with(context)
                                .load(imgFile.path) // 设置资源文件
                                .apply(buildImageOptions(imgFile));
                        request.thumbnail(0.1f); // 显示缩率图
                        request.into(imageViewHolder.imageView);
                        // Tile clicks are split: the checkbox toggles selection and the image
                        // opens a preview with the photo type.
                        imageViewHolder.checkBox.setOnClickListener(new SearchImageCheckListener(this, position, imgFile, imageViewHolder));
                        checked[position] = FileCatalog.getInstance().containsPath(imgFile.getUniqueName());
                        imageViewHolder.checkBox.setChecked(checked[position]);
                        imageViewHolder.imageView.setOnClickListener(new ImagePreviewListener(this, imgFile));
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemRemoved(FileInfo item) {
        Iterator<FileNodeBuilder> it = items.iterator();
        // Title rows are skipped; the first image or file node with a matching unique name wins,
        // else targetNode stays null.
        FileNodeBuilder targetNode = null;
        while (it.hasNext()) {
            FileNodeBuilder node = it.next();
            if (node.level == 0) {
                continue;
            }
            FileInfo o = node.item;
            if (o != null && item.getUniqueName().equals(o.getUniqueName())) {
                targetNode = node;
                break;
            }
        }
        int index = items.indexOf(targetNode);
        RecyclerView.ViewHolder viewHolder = getCachedHolder(index);
        if (targetNode == null) {
            return;
        }
        // Only a held holder is touched; other rows get their flag back from the catalog when next
        // bound.
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) viewHolder;
            if (imageHolder.checkBox != null) {
                imageHolder.checkBox.setChecked(false);
                ((FileInfo) item).checked = false;
                // index is the node's position in items, which is also its adapter position and
                // its slot in checked.
                checked[index] = false;
            }
        } else if (viewHolder instanceof FileViewHolder) {
            FileViewHolder fileHolder = (FileViewHolder) viewHolder;
            if (fileHolder.checkBox != null) {
                fileHolder.checkBox.setChecked(false);
                ((FileInfo) item).checked = false;
                checked[index] = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the placeholder at the end.
        return items.size() + 1;
    }

    /**
     * Group header: title text, plus a line hidden on the first row.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View lineView;

        public TitleViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(com.karumi.dexter.R.id.title);
            lineView = view.findViewById(R.id.line);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public AppCompatCheckBox checkBox;

        public ImageViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.image_preview);
            checkBox = view.findViewById(R.id.img_checkbox);
        }
    }

    /**
     * File row: container takes row-body clicks, separate from the checkbox's own handler.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View container;
        public TextView nameView;
        public TextView sizeView;
        public AppCompatCheckBox checkBox;
        public View divider;

        public FileViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.search_img);
            this.container = view.findViewById(R.id.search_list);
            this.nameView = view.findViewById(R.id.search_name);
            this.sizeView = view.findViewById(R.id.search_size);
            this.checkBox = view.findViewById(R.id.search_checkbox);
            this.divider = view.findViewById(R.id.line);
        }
    }
}
