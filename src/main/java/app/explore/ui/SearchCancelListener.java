/*
 * Click handler for the search page's cancel control. The statistics event is queued before going
 * back, so each cancel click is counted whatever onBackClicked then does.
 */
package app.explore.ui;

import android.view.View;

import app.filetransfer.stats.StatisticsQueue;

/**
 * Logs the cancel click and then calls onBackClicked, ignoring its result.
 */
public class SearchCancelListener implements View.OnClickListener {
    public final SearchFragment searchFragment;

    public SearchCancelListener(final SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(final View view) {
        StatisticsQueue.getInstance().enqueueSimpleEvent("search", "search_cancel_click", false);
        this.searchFragment.onBackClicked();
    }
}
