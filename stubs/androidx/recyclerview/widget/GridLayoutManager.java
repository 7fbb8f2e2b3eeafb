package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for androidx GridLayoutManager, with its obfuscated members: the RecyclerView fills
 * rows of G spans, each row taking the span size its lookup gives.
 */
public class GridLayoutManager extends LinearLayoutManager {
    /** mSpanCount. */
    public int G;
    /** mSpanSizeLookup; one span per row by default. */
    public c_2 L = new c_2() {
        @Override
        public int a(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context);
        this.G = spanCount;
        this.orientation = orientation;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        this.L = lookup;
        p();
    }

    /**
     * Stand-in for GridLayoutManager.SpanSizeLookup under its obfuscated name (c).
     */
    public abstract static class c_2 {
        /** getSpanSize. */
        public abstract int a(int position);
    }

    /**
     * Stand-in for GridLayoutManager.SpanSizeLookup under its real name.
     */
    public abstract static class SpanSizeLookup extends c_2 {
        public abstract int getSpanSize(int position);

        @Override
        public int a(int position) {
            return getSpanSize(position);
        }
    }
}
