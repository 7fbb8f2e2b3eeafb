/*
 * Keeps references to every control of one transfer list row (name and size text, selection
 * checkbox, circular progress bar, operate button, divider views and the list container) so the
 * adapter can update a row's state by writing through these public fields instead of looking views
 * up on each bind.
 */
package app.transfer.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.CircleProgressBar;

public class TransferHolder extends RecyclerView.ViewHolder {
    public AppCompatCheckBox checkbox;
    public View line;
    public ImageView lineImage;
    public View list;
    public TextView name;
    public Button operateButton;
    public CircleProgressBar progress;
    public TextView size;

    /**
     * All lookups run against the row's root view; any id absent from its layout leaves the
     * matching field null.
     */
    public TransferHolder(View view) {
        super(view);
        this.operateButton = (Button) view.findViewById(R.id.operate_btn);
        this.lineImage = (ImageView) view.findViewById(R.id.transfer_img_line);
        this.list = view.findViewById(R.id.transfer_list);
        this.name = (TextView) view.findViewById(R.id.transfer_name);
        this.size = (TextView) view.findViewById(R.id.transfer_size);
        this.checkbox = (AppCompatCheckBox) view.findViewById(R.id.transfer_checkbox);
        this.progress = (CircleProgressBar) view.findViewById(R.id.cp_progress);
        this.line = view.findViewById(R.id.line);
    }
}
