/*
 * Holds a heading row's title text and divider line, found by ids from two different generated R
 * classes: the Dexter library's and the app's.
 */
package app.transfer.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.R;

public class TitleHolder extends RecyclerView.ViewHolder {
    public View line;
    public TextView title;

    public TitleHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(com.karumi.dexter.R.id.title);
        this.line = view.findViewById(com.lorvelio.sender.filetransfer.sharefile.R.id.line);
    }
}
