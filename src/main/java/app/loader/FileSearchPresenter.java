/*
 * Runs a file search for a query on a background task and shows the results in the search
 * fragment. search cancels an earlier task that is still running, shows the empty state for an
 * empty query, and otherwise starts a MultiSourceLoadTask. Its callback either fills the result
 * list or shows the no-result state.
 */
package app.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import app.explore.ui.SearchFragment;
import app.filetransfer.adapter.SearchResultAdapter;
import app.tasks.MultiSourceLoadTask;
import app.tasks.ResultCallback;
import ui.base.BasePresenter;

import java.util.List;

public class FileSearchPresenter
  extends BasePresenter
{
  public MultiSourceLoadTask searchTask;
  public SearchFragment searchFragment;
  
  public FileSearchPresenter(Context context, SearchFragment searchFragment)
  {
    this.context = context;
    this.searchFragment = searchFragment;
  }
  
  @Override
  public void release() {}
  
  public void search(String query)
  {
    // Only a task in the RUNNING state is cancelled; the field is then replaced by the new task.
    if ((searchTask != null) && (searchTask.getStatus() == AsyncTask.Status.RUNNING)) {
      searchTask.cancel(true);
    }
    // TextUtils.isEmpty is true for both null and a zero-length query, so neither case starts a
    // task.
    if (TextUtils.isEmpty(query))
    {
      ((SearchFragment)view).showNoResult();
      return;
    }
    searchTask = new MultiSourceLoadTask(context, searchFragment, new ResultCallback()
    {
      @Override
      public void onResult(Object result)
      {
        List list = (List)result;
        // An empty result list goes to the else branch and shows the no-result view.
        if (list.size() > 0)
        {
          SearchFragment fragment = (SearchFragment)view;
          fragment.contentView.setVisibility(View.GONE);
          fragment.recyclerView.setVisibility(View.VISIBLE);
          fragment.results = list;
          SearchResultAdapter adapter = fragment.resultAdapter;
          // The first non-empty result builds the adapter and binds it with the grid layout. Later
          // results reuse it, replace its items and reset checked to one false flag per item, so
          // earlier selections are dropped.
          if (adapter == null)
          {
            fragment.resultAdapter = new SearchResultAdapter(list, fragment.getContext(), fragment.recyclerView);
            fragment.resultAdapter.keyword = fragment.query;
            fragment.recyclerView.setLayoutManager(fragment.gridLayoutManager);
            fragment.recyclerView.setAdapter(fragment.resultAdapter);
          }
          else
          {
            adapter.keyword = fragment.query;
            adapter.items = list;
            adapter.checked = new boolean[list.size()];
            adapter.mObservable.notifyChanged();
          }
        }
        else
        {
          ((SearchFragment)view).showNoResult();
        }
      }
    }, query);
    // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of waiting
    // on the serial default executor.
    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }
}
