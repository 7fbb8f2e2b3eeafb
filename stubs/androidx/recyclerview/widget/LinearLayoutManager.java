package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for androidx LinearLayoutManager, with its obfuscated members: the RecyclerView lays
 * its rows out one after another in this orientation and scrolls to the pending position on its
 * next layout.
 */
public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    static final int INVALID_OFFSET = Integer.MIN_VALUE;

    /** mPendingScrollPosition and mPendingScrollPositionOffset. */
    public int z = -1;
    public int A = INVALID_OFFSET;
    /** mPendingSavedState; only a restored state would set it. */
    public d_2 B;

    int orientation = VERTICAL;
    RecyclerView mRecyclerView;

    public LinearLayoutManager(Context context) {
    }

    /** setOrientation. */
    public void h(int orientation) {
        this.orientation = orientation;
        p();
    }

    /** findFirstVisibleItemPosition, or -1. */
    public int t() {
        return mRecyclerView != null ? mRecyclerView.firstVisible() : -1;
    }

    /** requestLayout. */
    public void p() {
        if (mRecyclerView != null) {
            mRecyclerView.requestLayout();
        }
    }

    /** Called when the page lets the list go; this manager holds nothing to release. */
    public void o() {
    }

    /**
     * Stand-in for LinearLayoutManager.SavedState (obfuscated d).
     */
    public static class d_2 {
        /** mAnchorPosition. */
        public int b = -1;
    }
}
