package androidx.recyclerview.widget;

import android.content.Context;
import android.database.Observable;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx RecyclerView. Every row of the adapter is a
 * direct child view, laid out by the layout manager in a column, a row or a grid of spans; any
 * change the adapter reports binds every row again. Holders are kept per position while the view
 * type stays the same, and otherwise go to the recycled view pool.
 */
public class RecyclerView extends ViewGroup {
    public static final int VERTICAL = 1;

    private Adapter adapter;
    private LinearLayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final RecycledViewPool pool = new RecycledViewPool();
    private boolean binding;
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            bindAll();
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && this.adapter.mObservable.isRegistered(mObserver)) {
            this.adapter.mObservable.unregisterObserver(mObserver);
        }
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.mObservable.registerObserver(mObserver);
            bindAll();
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        if (this.layout != null) {
            this.layout.mRecyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            // A manager already attached to another RecyclerView is silently taken over, while
            // AndroidX throws IllegalArgumentException.
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /** The holder bound at position, or null. */
    public ViewHolder findViewHolderForPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public RecycledViewPool getRecycledViewPool() {
        return pool;
    }

    /** The row goes to the top as far as the list can scroll. */
    public void scrollToPosition(int position) {
        if (layout != null) {
            // The row is put at the top, clamped at the end of the list, while AndroidX scrolls
            // only as far as needed to make it visible.
            layout.mPendingScrollPosition = position;
            layout.mPendingScrollPositionOffset = LinearLayoutManager.INVALID_OFFSET;
            requestLayout();
        }
    }

    /** Scrolls here are never animated, so none is running. */
    public void stopScroll() {
    }

    /**
     * Binds every row again, creating a holder where a position has none of the right type. A
     * change reported while the rows are being bound is covered by that same pass.
     */
    void bindAll() {
        if (binding) {
            return;
        }
        binding = true;
        try {
            bindRows();
        } finally {
            binding = false;
        }
        requestLayout();
        invalidate();
    }

    private void bindRows() {
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            removeView(holder.itemView);
            // The adapter hears nothing when a row's view leaves, while AndroidX calls
            // onViewDetachedFromWindow and onViewRecycled.
            pool.putRecycledView(holder);
        }
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = position < holders.size() ? holders.get(position) : null;
            if (holder == null || holder.mItemViewType != type) {
                if (holder != null) {
                    removeView(holder.itemView);
                    pool.putRecycledView(holder);
                }
                ViewHolder created = pool.getRecycledView(type);
                if (created == null) {
                    created = adapter.onCreateViewHolder(this, type);
                    created.mItemViewType = type;
                }
                holder = created;
                if (position < holders.size()) {
                    holders.set(position, holder);
                } else {
                    holders.add(holder);
                }
                addView(holder.itemView, position);
                holder.mPosition = position;
                adapter.onBindViewHolder(holder, position);
                adapter.onViewAttachedToWindow(holder);
            } else {
                holder.mPosition = position;
                adapter.onBindViewHolder(holder, position);
            }
        }
    }

    private int spanCount() {
        // A span count under one counts as one here, while AndroidX GridLayoutManager throws
        // IllegalArgumentException when such a count is set.
        return layout instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layout).mSpanCount) : 1;
    }

    private int spanSize(int position) {
        return layout instanceof GridLayoutManager
                ? ((GridLayoutManager) layout).mSpanSizeLookup.getSpanSize(position) : 1;
    }

    private boolean horizontal() {
        return layout != null && layout.orientation == 0;
    }

    private Rect offsets(View child) {
        Rect total = new Rect();
        Rect rect = new Rect();
        for (ItemDecoration decoration : decorations) {
            rect.setEmpty();
            decoration.getItemOffsets(rect, child, this);
            total.left += rect.left;
            total.top += rect.top;
            total.right += rect.right;
            total.bottom += rect.bottom;
        }
        return total;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightSpec) - getPaddingTop() - getPaddingBottom();
        int spans = spanCount();
        int used = 0;
        int line = 0;
        int lineSize = 0;
        int widest = 0;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            Rect insets = offsets(child);
            int marginsX = lp.leftMargin + lp.rightMargin + insets.left + insets.right;
            int marginsY = lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
            if (horizontal()) {
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), marginsX, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), marginsY, lp.height));
                line += child.getMeasuredWidth() + marginsX;
                lineSize = Math.max(lineSize, child.getMeasuredHeight() + marginsY);
                continue;
            }
            // A span size larger than the span count is cut down to it, while AndroidX
            // GridLayoutManager throws IllegalArgumentException for such a row.
            int span = Math.min(spanSize(n), spans);
            if (used + span > spans) {
                line += lineSize;
                used = 0;
                lineSize = 0;
            }
            int cell = width * span / spans;
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), marginsX, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), marginsY, lp.height));
            lineSize = Math.max(lineSize, child.getMeasuredHeight() + marginsY);
            widest = Math.max(widest, child.getMeasuredWidth() + marginsX);
            used += span;
        }
        line += lineSize;
        if (horizontal()) {
            setMeasuredDimension(resolveSize(line + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(lineSize + getPaddingTop() + getPaddingBottom(), heightSpec));
        } else {
            setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(line + getPaddingTop() + getPaddingBottom(), heightSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int spans = spanCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int used = 0;
        int lineSize = 0;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            Rect insets = offsets(child);
            if (horizontal()) {
                int childLeft = x + lp.leftMargin + insets.left;
                int childTop = y + lp.topMargin + insets.top;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                x = childLeft + child.getMeasuredWidth() + lp.rightMargin + insets.right;
                continue;
            }
            int span = Math.min(spanSize(n), spans);
            if (used + span > spans) {
                y += lineSize;
                used = 0;
                lineSize = 0;
            }
            int childLeft = getPaddingLeft() + width * used / spans + lp.leftMargin + insets.left;
            int childTop = y + lp.topMargin + insets.top;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            lineSize = Math.max(lineSize, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom);
            used += span;
        }
        if (layout != null && layout.mPendingScrollPosition >= 0) {
            int position = Math.min(layout.mPendingScrollPosition, getChildCount() - 1);
            int offset = layout.mPendingScrollPositionOffset == LinearLayoutManager.INVALID_OFFSET ? 0
                    : layout.mPendingScrollPositionOffset;
            layout.mPendingScrollPosition = -1;
            layout.mPendingScrollPositionOffset = LinearLayoutManager.INVALID_OFFSET;
            if (position >= 0) {
                View child = getChildAt(position);
                if (horizontal()) {
                    scrollTo(clamp(child.getLeft() - offset, x + getPaddingRight() - getWidth()), 0);
                } else {
                    scrollTo(0, clamp(child.getTop() - offset, y + lineSize + getPaddingBottom() - getHeight()));
                }
            }
        }
    }

    private static int clamp(int scroll, int max) {
        return Math.max(0, Math.min(scroll, max));
    }

    /** The adapter position of the first row on screen, or -1. */
    int firstVisible() {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (horizontal() ? child.getRight() > getScrollX() : child.getBottom() > getScrollY()) {
                return n;
            }
        }
        return -1;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Rows default to full width whatever the layout manager, while AndroidX
        // LinearLayoutManager defaults both sides to WRAP_CONTENT.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Stand-in for RecyclerView.ViewHolder: a row view and the adapter position it is bound to.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            return mPosition;
        }
    }

    /**
     * Stand-in for RecyclerView.Adapter.
     */
    public abstract static class Adapter {
        /** The views showing this adapter. */
        public final AdapterDataObservable mObservable = new AdapterDataObservable();

        /**
         * AndroidX declares getItemCount, onCreateViewHolder and onBindViewHolder abstract, so a
         * subclass must implement them. Here a missing override only fails with
         * UnsupportedOperationException when it is called.
         */
        public int getItemCount() {
            throw new UnsupportedOperationException(getClass().getName() + " does not count its items");
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            throw new UnsupportedOperationException(getClass().getName() + " does not create holders");
        }

        public void onBindViewHolder(ViewHolder holder, int position) {
            throw new UnsupportedOperationException(getClass().getName() + " does not bind holders");
        }

        /** The holder's view was added to the list. */
        public void onViewAttachedToWindow(ViewHolder holder) {
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            mObservable.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Stand-in for RecyclerView.AdapterDataObservable: every kind of change is reported to the
     * observers as a change of the whole list.
     */
    public static class AdapterDataObservable extends Observable<AdapterDataObserver> {

        public void notifyChanged() {
            List<AdapterDataObserver> observers;
            synchronized (mObservers) {
                observers = new ArrayList<>(mObservers);
            }
            for (int n = observers.size() - 1; n >= 0; n--) {
                observers.get(n).onChanged();
            }
        }

        public void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyChanged();
        }

        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyChanged();
        }

        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            notifyChanged();
        }

        boolean isRegistered(AdapterDataObserver observer) {
            synchronized (mObservers) {
                return mObservers.contains(observer);
            }
        }
    }

    /**
     * Stand-in for RecyclerView.AdapterDataObserver.
     */
    public abstract static class AdapterDataObserver {
        public abstract void onChanged();
    }

    /**
     * Stand-in for RecyclerView.RecycledViewPool: holders put aside by view type.
     */
    public static class RecycledViewPool {
        private final SparseArray<List<ViewHolder>> scrap = new SparseArray<>();

        /** A holder of this type taken out of the pool, or null. */
        public ViewHolder getRecycledView(int viewType) {
            List<ViewHolder> list = scrap.get(viewType);
            return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
        }

        public void putRecycledView(ViewHolder holder) {
            List<ViewHolder> list = scrap.get(holder.mItemViewType);
            if (list == null) {
                list = new ArrayList<>();
                scrap.put(holder.mItemViewType, list);
            }
            holder.mPosition = -1;
            // The pool has no size limit, while AndroidX keeps at most five holders of a view type
            // by default and drops the rest.
            list.add(holder);
        }
    }

    /**
     * Stand-in for RecyclerView.ItemDecoration: space around each row.
     */
    public abstract static class ItemDecoration {

        /** The space to leave around the row's view; none by default. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        }
    }
}
