/*
 * Lists documents with name, size, a type icon and a checkbox. Tapping the row opens the file,
 * while the checkbox toggles the document in the shared FileCatalog, logs a select event named by
 * category and may play a fly animation. The checked array holds one flag per document, reread
 * from FileCatalog on every bind and updated through onItemAdded and onItemRemoved via
 * setItemChecked. A trailing placeholder row makes the item count one more than the document
 * count.
 */
package app.filetransfer.adapter;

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
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.preview.FlyToViewAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends FileListAdapter<DocumentListAdapter.DocumentViewHolder> {
    public Context context;
    public List<DocumentFileInfo> documents = new ArrayList<>();
    /**
     * Picks the statistics label: 0 gives "documents", 1 "ebook", 2 "zip", and any other value
     * leaves the label null.
     */
    public int category;
    public FlyToViewAnimator flyAnimator;

    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        public AppCompatCheckBox checkBox;
        public View dividerView;
        public TextView nameText;
        public ImageView previewImage;
        public TextView sizeText;

        public View itemLayout;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.doc_name);
            itemLayout = itemView.findViewById(R.id.file_list_item);
            sizeText = itemView.findViewById(R.id.doc_size);
            previewImage = itemView.findViewById(R.id.doc_preview);
            checkBox = itemView.findViewById(R.id.doc_select_checkbox);
            dividerView = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Finds the item's index with containsSameItem and indexOfItem and changes the flag and box
     * only while that row has a cached holder. Rows without one pick up the state from FileCatalog
     * on their next bind.
     */
    public final void setItemChecked(FileInfo item, boolean checked) {
        if (containsSameItem(item, documents)) {
            int index = indexOfItem(item, documents);
            DocumentViewHolder holder = (DocumentViewHolder) getCachedHolder(index);
            if (holder != null && holder.checkBox != null && index <= this.checked.length) {
                this.checked[index] = checked;
                holder.checkBox.setChecked(checked);
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The placeholder row and positions past the document list are left unbound.
        if (!(viewHolder instanceof PlaceholderHolder)) {
            if (position < this.documents.size()) {
                final DocumentViewHolder holder = (DocumentViewHolder) viewHolder;
                final DocumentFileInfo info = this.documents.get(position);
                holder.nameText.setText(info.getDisplayName());
                holder.nameText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(info.getFormattedSize());
                holder.sizeText.setVisibility(View.VISIBLE);
                // The icon depends only on the file path.
                holder.previewImage.setImageResource(FileTypes.getIconRes(info.path, false));
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new state is taken by flipping this adapter's own flag rather than
                        // by reading the box, and the box is then set to match.
                        checked[position] = !checked[position];
                        if (checked[position]) {
                            // The animation is optional; without an animator the selection still
                            // happens.
                            if (flyAnimator != null) {
                                flyAnimator.startFlyAnimation(holder.previewImage, context, holder.previewImage.getDrawable());
                            }
                            String category_string = null;
                            switch (category) {
                                case 0:
                                    category_string = "documents";
                                    break;
                                case 1:
                                    category_string = "ebook";
                                    break;
                                case 2:
                                    category_string = "zip";
                                    break;
                            }
                            StatisticsQueue.getInstance().enqueueSimpleEvent("select", category_string, false);
                            // Selecting adds the document to FileCatalog; the return skips the
                            // removal below.
                            FileCatalog.getInstance().addItem(documents.get(position));
                            holder.checkBox.setChecked(true);
                            return;
                        }
                        FileCatalog.getInstance().removeItem(documents.get(position));
                        holder.checkBox.setChecked(false);
                    }
                });
                // Syncs flag and box from FileCatalog by path. setChecked does not fire the click
                // listener, so this sync adds or removes nothing.
                checked[position] = FileCatalog.getInstance().containsPath(info.path);
                holder.checkBox.setChecked(checked[position]);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row body opens the file with mode 0, separately from the
                        // checkbox.
                        FileOpener.openFile(new File(info.path), context, 0);
                    }
                });
                // The last document hides its divider line.
                if (position == this.documents.size() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type of the trailing placeholder item
        if (123456 == viewType) {
            return createPlaceholder();
        }
        return new DocumentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_file, parent, false));
    }

    @Override
    public void onItemAdded(FileInfo fileInfo) {
        setItemChecked(fileInfo, true);
    }

    @Override
    public void onItemRemoved(FileInfo fileInfo) {
        setItemChecked(fileInfo, false);
    }

    @Override
    public int getItemCount() {
        // One more than the document count, for the trailing placeholder row.
        return documents.size() + 1;
    }

    /**
     * The checked array is sized to the documents only, so the placeholder row has no entry in it.
     */
    public DocumentListAdapter(List<DocumentFileInfo> documentList, Context context, int type, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.documents.addAll(documentList);
        this.checked = new boolean[this.documents.size()];
        this.category = type;
    }
}
