package app.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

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
  public SearchFragment browseFragment;
  
  public FileSearchPresenter(Context context, SearchFragment browseFragment)
  {
    this.context = context;
    this.browseFragment = browseFragment;
  }
  
  @Override
  public void release() {}
  
  public void search(String query)
  {
    // Only a task that is currently running is cancelled, so its results cannot replace those for
    // the new query.
    AsyncTask localAsyncTask = searchTask;
    if ((localAsyncTask != null) && (localAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
      searchTask.cancel(true);
    }
    // A null or empty query shows the empty state and starts no task.
    if (TextUtils.isEmpty(query))
    {
      ((SearchFragment)view).showNoResult();
      return;
    }
    searchTask = new MultiSourceLoadTask(context, browseFragment, new ResultCallback()
    {
      @Override
      public void onResult(Object paramAnonymousObject)
      {
        List list = (List)paramAnonymousObject;
        int size = list.size();
        if (size > 0)
        {
          SearchFragment localSearchFragment1 = (SearchFragment)view;
          // 8 is View.GONE and 0 is View.VISIBLE.
          localSearchFragment1.contentView.setVisibility(8);
          localSearchFragment1.recyclerView.setVisibility(0);
          localSearchFragment1.results = list;
          SearchResultAdapter adapter = localSearchFragment1.resultAdapter;
          if (adapter == null)
          {
            localSearchFragment1.resultAdapter = new SearchResultAdapter(list, localSearchFragment1.r(), localSearchFragment1.recyclerView);
            localSearchFragment1.resultAdapter.keyword = localSearchFragment1.query;
            localSearchFragment1.recyclerView.setLayoutManager(localSearchFragment1.gridLayoutManager);
            localSearchFragment1.recyclerView.setAdapter(localSearchFragment1.resultAdapter);
          }
          else
          {
            // Reusing the adapter means the checked array must be rebuilt at the new list size,
            // which also clears earlier selections.
            adapter.keyword = localSearchFragment1.query;
            adapter.items = list;
            adapter.checked = new boolean[list.size()];
            adapter.b_4.a();
          }
        }
        else
        {
          ((SearchFragment)view).showNoResult();
        }
      }
    }, query);
    // The thread pool is used so a new search does not wait behind an earlier task on the default
    // serial executor.
    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }
}
