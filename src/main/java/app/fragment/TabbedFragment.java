/*
 * Abstract page that shows a tab strip over a ViewPager. onCreate() first calls initViews(), then
 * creates the pager adapter on the child fragment manager and calls initPages() so a subclass can
 * fill it. onCreateView() inflates the layout and finds the views, and onViewCreated() attaches
 * the adapter and ties the tabs to the pager. The back button and the folder title both send
 * clicks to onBackClicked(). showLoading() and hideLoading() start and stop a rotation animation
 * on loadingView.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.google.android.material.tabs.TabLayout;

import app.filetransfer.adapter.TabFragmentAdapter;

public abstract class TabbedFragment extends BaseFragment implements View.OnClickListener {
    public TabLayout tabLayout;
    public View folderTitle;
    public TextView titleView;
    public TabFragmentAdapter pagerAdapter;
    public String[] tabTitles;
    public ViewPager viewPager;
    public ImageView backButton;
    public View loadingView;

    public TabbedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView(), so the view fields are still null here. pagerAdapter
        // exists only from the next line on, so initPages() is the hook that can use it.
        initViews();
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());
        initPages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates from the container's context, so container must be non-null.
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_tab_viewpager,
                container, false);
        tabLayout = v.findViewById(R.id.tabs_file);
        folderTitle = v.findViewById(R.id.folder_title);
        backButton = v.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        folderTitle.setOnClickListener(this);
        titleView = v.findViewById(R.id.title);
        viewPager = v.findViewById(R.id.view_pager_file);
        loadingView = v.findViewById(R.id.iv_loading);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // pagerAdapter was created in onCreate(); setupWithViewPager then builds the tabs from the
        // adapter's pages.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Every click this listener gets, from the back button or the title, is treated as back.
        // The return value of onBackClicked() is ignored.
        onBackClicked();
    }

    public abstract void initPages();
    public abstract void initViews();

    public void showLoading() {
        // Needs onCreateView() to have run, because loadingView is assigned there.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.common_loading_rotate));
    }

    public void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public void hideFolderTitle() {
        // Unlike the loading methods, this null-checks its view, so it can be called before the
        // view exists.
        if(this.folderTitle != null) {
            folderTitle.setVisibility(View.GONE);
        }
    }
}
