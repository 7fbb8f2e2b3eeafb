package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for androidx LinearLayoutManager: the RecyclerView lays its rows out one after another
 * in this orientation and scrolls to the pending position on its next layout.
 */
public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    static final int INVALID_OFFSET = Integer.MIN_VALUE;

    public int mPendingScrollPosition = -1;
    public int mPendingScrollPositionOffset = INVALID_OFFSET;
    /** Only a restored state would set it. */
    public SavedState mPendingSavedState;

    int orientation = VERTICAL;
    RecyclerView mRecyclerView;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        // Any value is kept, while AndroidX throws IllegalArgumentException for one that is
        // neither HORIZONTAL nor VERTICAL.
        this.orientation = orientation;
        requestLayout();
    }

    /** The first visible position, or -1. */
    public int findFirstVisibleItemPosition() {
        return mRecyclerView != null ? mRecyclerView.firstVisible() : -1;
    }

    public void requestLayout() {
        if (mRecyclerView != null) {
            mRecyclerView.requestLayout();
        }
    }

    /** Called when the page lets the list go; this manager holds nothing to release. */
    public void o() {
    }

    /**
     * Stand-in for LinearLayoutManager.SavedState.
     */
    public static class SavedState {
        public int mAnchorPosition = -1;
    }
}
