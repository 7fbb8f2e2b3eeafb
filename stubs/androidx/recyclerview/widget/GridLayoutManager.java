package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for androidx GridLayoutManager: the RecyclerView fills rows of mSpanCount spans, each
 * row taking the span size its lookup gives.
 */
public class GridLayoutManager extends LinearLayoutManager {
    public int mSpanCount;
    /** One span per row by default. */
    public SpanSizeLookup mSpanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context);
        this.mSpanCount = spanCount;
        // reverseLayout is ignored, while AndroidX lays the rows out from the end when it is true.
        this.orientation = orientation;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        this.mSpanSizeLookup = lookup;
        requestLayout();
    }

    /**
     * Stand-in for GridLayoutManager.SpanSizeLookup.
     */
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
