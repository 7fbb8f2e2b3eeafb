/*
 * Caches the preview image, the rectangular progress bar and the selection checkbox of one image
 * grid item, so a RecyclerView adapter can bind each item without searching the view tree again.
 */
package app.transfer.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.RectangleProgressBar;

public class ImageHolder extends RecyclerView.ViewHolder {
    public AppCompatCheckBox checkbox;
    public ImageView preview;
    public RectangleProgressBar progress;

    /**
     * Each lookup runs once per holder; an id missing from the item layout leaves that field null.
     */
    public ImageHolder(View view) {
        super(view);
        this.preview = (ImageView) view.findViewById(R.id.image_preview);
        this.progress = (RectangleProgressBar) view.findViewById(R.id.image_progress);
        this.checkbox = (AppCompatCheckBox) view.findViewById(R.id.image_checkbox);
    }
}
