/*
 * RecyclerView item decoration built from a space, a span count and an edge flag.
 */
package ui.view.decoration;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public ItemSpacingDecoration(int space, int spanCount, boolean includeEdge) {

    }
}
