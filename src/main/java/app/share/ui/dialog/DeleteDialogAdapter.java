/*
 * Lists the selected files inside a FileSelectDialog, each row with an image, name, size and a
 * delete button. The image source is chosen by the ordinal of the item's fileType. Pressing delete
 * drops the item from the shared FileCatalog and from the adapter's own copy of the list. It then
 * tells the RecyclerView which rows went and which moved, and closes the dialog once nothing is
 * left.
 */
package app.share.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.filetransfer.adapter2.FileListAdapter;
import app.filetransfer.util.FileEntry;
import app.filetransfer.util.FileTypes;
import app.dialog.FileSelectDialog;
import app.files.list.FileCatalog;
import app.share.model.AppFileInfo;
import app.share.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class DeleteDialogAdapter extends FileListAdapter<DeleteDialogAdapter.DeleteItemHolder> {
    public List<FileInfo> items = new ArrayList<>();
    public Context context;
    public FileSelectDialog dialog;
    /**
     * Copies the given items, so deletions here do not change the caller's list.
     */
    public DeleteDialogAdapter(List<FileInfo> items, Context context, FileSelectDialog dialog) {
        super();
        this.items.addAll(items);
        this.context = context;
        this.dialog = dialog;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        FileInfo item = items.get(position);
        DeleteItemHolder holder = (DeleteItemHolder) viewHolder;

        // Picks the image by enum position. Ordinal 0 casts to AppFileInfo and so needs the item
        // to be one; 1 and 2 load through Glide; 4 sets an icon. Any other ordinal leaves the
        // image view as it was.
        switch (item.fileType.ordinal()) {
            case 0:
                holder.itemImage.setImageDrawable(((AppFileInfo)item).icon);
                break;
            case 2:
                RequestBuilder request = Glide.with(context)
                        .load(getFilePath(item))
                        .apply(FileListAdapter.buildImageOptions(item));
                request.into(holder.itemImage);
                break;
            case 1:
                RequestBuilder rb = Glide.with(context)
                        .load(item.path)
                        .apply(FileListAdapter.buildImageOptions(item));
                rb.thumbnail(0.1f);

                rb.into(holder.itemImage);
                break;
            case 4:
                // An apk FileEntry shows its own icon. Everything else gets a resource by file
                // type.
                if (FileTypes.getTypeCode(item.path, item.isDirectory) == FileTypes.TYPE_APK && item instanceof FileEntry) {
                    holder.itemImage.setImageDrawable(((FileEntry) item).icon);
                } else {
                    holder.itemImage.setImageResource(FileTypes.getIconRes(item.path, item.isDirectory));
                }

                break;
        }
        // Every row is laid out as a file, so the folder label is always hidden.
        holder.folderNameText.setVisibility(View.GONE);
        holder.fileNameText.setVisibility(View.VISIBLE);
        holder.fileSizeText.setVisibility(View.VISIBLE);
        holder.fileNameText.setText(item.getDisplayName());
        holder.fileSizeText.setText(item.getFormattedSize());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time. The check ignores a click whose
                // position lies past the end of the shrunk list, for example a stale position 2
                // once only 2 items remain.
                if (position <= items.size() - 1) {
                    FileCatalog.getInstance().removeItem(items.get(position));
                    items.remove(position);
                    // Removal and the shift are reported separately. With 5 items and position 1,
                    // one row is removed, leaving 4, and rows 1 to 3 (4 - 1 = 3 rows) are marked
                    // changed.
                    mObservable.notifyItemRangeRemoved(position, 1);
                    // The rows that moved up are reported changed, so they bind their new
                    // positions.
                    mObservable.notifyItemRangeChanged(position, items.size() - position);
                    // Deleting the last item closes the dialog.
                    if (items.isEmpty()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_item, parent, false);
        return new DeleteItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DeleteItemHolder extends RecyclerView.ViewHolder {

        public TextView fileNameText;
        public TextView folderNameText;
        public TextView fileSizeText;
        public ImageView itemImage;
        public ImageView deleteButton;
        public DeleteItemHolder(View view) {
            super(view);
            this.fileNameText = view.findViewById(R.id.file_name);
            this.folderNameText = view.findViewById(R.id.folder_name);
            this.fileSizeText = view.findViewById(R.id.file_size);
            this.deleteButton = view.findViewById(R.id.delete);
            this.itemImage = view.findViewById(R.id.item_image);
        }
    }
}
