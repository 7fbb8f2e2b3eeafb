package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for com.google.android.material.tabs.TabLayout: a row of tabs, one per page of a
 * ViewPager, titled by its adapter. Clicking a tab shows its page; the tab of the shown page is
 * the selected one. Mode 1 (fixed) shares the width equally.
 */
public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private int tabMode;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            Tab tab = new Tab(new FrameLayout(getContext()), adapter.getPageTitle(i));
            tab.view.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabs.add(tab);
            addView(tab.view);
        }
        setTabMode(tabMode);
        // Each call to this stub adds one more listener and keeps the earlier ones, and it never
        // watches the adapter for changes. The material TabLayout replaces its previous listener
        // and rebuilds its tabs when the adapter's data changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        select(viewPager.getCurrentItem());
    }

    public void setTabMode(int mode) {
        tabMode = mode;
        for (Tab tab : tabs) {
            tab.view.setLayoutParams(mode == 1 ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
        }
    }

    /** One tab: its title, or a custom view in its place. */
    public static class Tab {
        final FrameLayout view;
        private View customView;

        Tab(FrameLayout view, CharSequence text) {
            this.view = view;
            TextView title = new TextView(view.getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(text);
            view.addView(title);
        }

        /**
         * The material Tab puts the tab's title into a TextView with id android.R.id.text1 inside
         * the custom view, while this stub leaves the inflated view as it is.
         */
        public Tab setCustomView(int layoutResId) {
            customView = LayoutInflater.from(view.getContext()).inflate(layoutResId, view, false);
            view.removeAllViews();
            view.addView(customView);
            return this;
        }

        public View getCustomView() {
            return customView;
        }
    }
}
