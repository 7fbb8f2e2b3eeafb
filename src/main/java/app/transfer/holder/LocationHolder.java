/*
 * Holds the title text, location text and divider line of one list row, looked up once when
 * RecyclerView creates the holder so each later bind reuses the same references.
 */
package app.transfer.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

public class LocationHolder extends RecyclerView.ViewHolder {
    public TextView location;
    public View line;
    public TextView title;

    public LocationHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.rv_title);
        this.location = (TextView) view.findViewById(R.id.location);
        this.line = view.findViewById(R.id.line);
    }
}
