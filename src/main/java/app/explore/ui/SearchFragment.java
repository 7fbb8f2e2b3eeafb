/*
 * Runs a file search from a SearchView and lists the matches. Typing, via onQueryTextChange, and
 * onChanged both land in runSearch, which hands the current query, or null for a blank one, to the
 * FileSearchPresenter made in onCreate; that presenter is given this fragment as its view. The
 * fragment joins AppListManager's listener list in onCreate and leaves it in onDestroyView, and
 * back cancels a search task that is still running.
 */
package app.explore.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseFragment;
import app.files.list.AppListManager;
import app.filetransfer.adapter.SearchResultAdapter;
import app.filetransfer.util.FileNodeBuilder;
import app.loader.FileSearchPresenter;
import ui.view.callback.ViewCallback;

import app.cache.PageStackCache;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, View.OnTouchListener,
        AppListManager.AppsListener, ViewCallback
{
    /**
     * Taken from the activity in onCreate; hideKeyboard and onTouch skip the keyboard call when it
     * is null.
     */
    public InputMethodManager inputMethodManager;
    public FileSearchPresenter searchLoader;
    /**
     * Shared with the adapter as its items in runSearch, and read by position in the span lookup.
     */
    public List<FileNodeBuilder> results = new ArrayList<>();
    public String query;
    public SearchView searchView;
    public SearchResultAdapter resultAdapter;
    public GridLayoutManager gridLayoutManager;
    public TextView cancelButton;
    public TextView emptyTitleView;

    /**
     * If restorePage returns false for the search stack key, true is returned at once and any
     * search keeps going. Otherwise a search task whose status is RUNNING is cancelled with
     * interruption allowed and false is returned; a finished or pending task is left alone.
     */
    @Override
    public boolean onBackClicked() {
        if (!PageStackCache.restorePage("SearchFragmentStack", this.mFragmentManager)) {
            return true;
        }
        FileSearchPresenter loader = this.searchLoader;
        AsyncTask task = loader.searchTask;
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            loader.searchTask.cancel(true);
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.mCalled = true;
        // Sets the options-menu flag directly instead of calling super; the host activity
        // invalidates its menu only the first time, and only while the fragment is added and not
        // hidden.
        if (!this.mHasMenu) {
            this.mHasMenu = true;
            if (isAdded() && !this.mHidden) {
                ((FragmentActivity.HostCallbacks) this.mHost).this$0.supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this fragment both in its constructor and as its view field, so its
        // results come back here.
        this.searchLoader = new FileSearchPresenter(getContext(), this);
        this.searchLoader.view = this;
        this.inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.gridLayoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        // The last adapter position spans all four columns; any other row spans its result's mode
        // columns, so a mode of 1 gives a quarter-width cell and 4 a full row.
        this.gridLayoutManager.mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int n) {
                if (SearchFragment.this.resultAdapter.isLastPosition(n)) {
                    return SearchFragment.this.gridLayoutManager.mSpanCount;
                }
                return SearchFragment.this.results.get(n).mode;
            }
        };
        // Paired with the remove in onDestroyView, else the shared listener list keeps a hold on
        // this fragment.
        AppListManager.getInstance().listeners.add(this);
    }

    /**
     * Repeats the search with the stored query, so the shown matches follow whatever change this
     * callback reports.
     */
    @Override
    public void onChanged() {
        this.runSearch();
    }

    /**
     * Each change of the query text searches again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.query = newText;
        this.runSearch();
        // Returning true tells the SearchView the change was handled.
        return true;
    }

    /**
     * A non-blank query goes to the presenter unchanged; the results list is cleared here only on
     * the blank path.
     */
    public final void runSearch() {
        String query2 = this.query;
        // A null (nothing typed yet), blank or whitespace-only query clears the shown results and
        // searches with null. For example, "  " gives zero rows and search(null).
        if ((query2 == null || query2.trim().equals("")) && this.results != null) {
            this.results.clear();
            if (this.resultAdapter != null) {
                this.resultAdapter.keyword = this.query;
                final SearchResultAdapter resultAdapter = this.resultAdapter;
                resultAdapter.items = this.results;
                // The checked flags are rebuilt to the new size, here zero, so no stale selection
                // remains.
                resultAdapter.checked = new boolean[resultAdapter.items.size()];
                this.resultAdapter.mObservable.notifyChanged();
                this.resultAdapter.mObservable.notifyChanged();
            }
            query2 = null;
        }
        // Runs on every call, so a blank query still reaches the presenter, as null.
        this.searchLoader.search(query2);
    }

    /**
     * Does nothing once searchView is null; the focus is cleared even when no input method manager
     * is held.
     */
    public final void hideKeyboard() {
        if (this.searchView != null) {
            if (this.inputMethodManager != null) {
                this.inputMethodManager.hideSoftInputFromWindow(this.searchView.getWindowToken(), 0);
            }
            this.searchView.clearFocus();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Touches on the list hide the keyboard through onTouch.
        this.recyclerView.setOnTouchListener(this);
        // The results list is laid out with a LinearLayoutManager here; gridLayoutManager is not
        // attached in this method.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_list_search_layout, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview);
        this.contentView = inflate.findViewById(R.id.view_empty);
        this.searchView = (SearchView) inflate.findViewById(R.id.menu_search);
        this.cancelButton = (TextView) inflate.findViewById(R.id.toolbar_cancel);
        this.emptyTitleView = (TextView) inflate.findViewById(R.id.text_empty_title);
        // The cancel text runs SearchCancelListener, which ends in onBackClicked.
        this.cancelButton.setOnClickListener(new SearchCancelListener(this));
        this.searchView.setOnQueryTextListener(this);
        // Both calls keep the SearchView expanded, so the text field shows at once rather than
        // only an icon.
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setIconified(false);
        final ImageView imageView = (ImageView) this.searchView.findViewById(com.karumi.dexter.R.id.search_mag_icon);
        imageView.setImageResource(R.drawable.ic_search_view);
        // There is a 1 px margin on each side.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(1, 0, 1, 0);
        imageView.setLayoutParams(layoutParams);
        ((ImageView) this.searchView.findViewById(com.karumi.dexter.R.id.search_close_btn))
                .setImageResource(R.drawable.ic_search_cancel);
        final EditText textView = (EditText) this.searchView.findViewById(com.karumi.dexter.R.id.search_src_text);
        // Pixel units match getDimension returning pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.search_input_hint_text_size));
        textView.setHighlightColor(ContextCompat.getColor(this.getContext(), R.color.fileExploreTitle));
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.fileExploreTitle));
        textView.setHintTextColor(ContextCompat.getColor(this.getContext(), R.color.colorSearchNoResult));
        // Swap the cursor drawable through reflection; failures are ignored
        try {
            final Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            declaredField.set(textView, R.drawable.cursor_color);
        } catch (Exception e) {
        }
        return inflate;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returning false lets the list still receive the touch and scroll.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && this.inputMethodManager != null) {
            this.inputMethodManager.hideSoftInputFromWindow(this.searchView.getWindowToken(), 0);
            this.searchView.clearFocus();
        }
        return false;
    }

    /**
     * hideKeyboard runs before searchView is nulled because it needs the view's window token;
     * afterwards the view fields and grid layout manager are gone and the fragment no longer hears
     * AppListManager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.resultAdapter != null) {
            this.resultAdapter.release();
        }
        if (this.emptyTitleView != null) {
            this.emptyTitleView = null;
        }
        if (this.cancelButton != null) {
            this.cancelButton = null;
        }
        this.hideKeyboard();
        if (this.searchView != null) {
            this.searchView = null;
        }
        if (this.gridLayoutManager != null) {
            this.gridLayoutManager.o();
            this.gridLayoutManager = null;
        }
        AppListManager.getInstance().listeners.remove(this);
    }

    /**
     * The list is made INVISIBLE, so it keeps its layout space while the empty view shows; the
     * no-result title is set only if that view is still held.
     */
    public void showNoResult() {
        this.contentView.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.INVISIBLE);
        if (this.emptyTitleView != null) {
            this.emptyTitleView.setText(R.string.search_no_result);
        }
    }

    /**
     * These three overrides take no action on this page.
     */
    @Override
    public void onPresenterDestroyed() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRetry() {
    }
}
