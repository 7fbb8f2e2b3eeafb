/*
 * Passes its context and list straight to FileExploreBaseAdapter and adds nothing but a holder
 * type with an icon, a title and a subtitle view.
 */
package app.filetransfer.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.filetransfer.adapter2.FileExploreBaseAdapter;

public class SectionAdapter extends FileExploreBaseAdapter {
    public SectionAdapter(Context context, List list) {
        super(context, list);
    }

    public class SectionItemHolder {
        public ImageView iconImage;
        public TextView titleText;
        public TextView subtitleText;
    }
}
