/*
 * Runs five keyword searches on AsyncTask's background thread and passes the combined list to
 * callback.onResult on the main thread. Each searcher is reached through getInstance, and all of
 * them share the same context and keyword.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.explore.ui.SearchFragment;
import app.filetransfer.search.DocumentSearcher;
import app.filetransfer.search.ImageSearcher;
import app.filetransfer.search.AppSearcher;
import app.filetransfer.search.VideoSearcher;
import app.filetransfer.search.AudioSearcher;
import app.filetransfer.util.FileNodeBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Searches apps, images, videos, music and documents in that order. The result concatenates them
 * in the same order with no de-duplication, so a file matched by two searchers appears twice.
 */
public class MultiSourceLoadTask extends AsyncTask<Void, Void, List<FileNodeBuilder>> {

    public Context context;
    public ResultCallback<List<FileNodeBuilder>> callback;
    /**
     * keyword is passed unchanged to every searcher.
     */
    public String keyword;

    public MultiSourceLoadTask(Context context, SearchFragment fragment, ResultCallback<List<FileNodeBuilder>> listener, String word) {
        this.context = context;
        callback = listener;
        keyword = word;
    }

    @Override
    public List<FileNodeBuilder> doInBackground(Void... params) {
        // Cancellation is checked only here; once searching starts, all five searches run to the
        // end.
        if (isCancelled()) {
            return null;
        }

        // The result is always a new list, empty when no searcher matches, and null only when
        // cancelled before the searches start.
        List<FileNodeBuilder> total = new ArrayList<FileNodeBuilder>();

        Collection<? extends FileNodeBuilder> list;
        // 文档
        list = AppSearcher.getInstance().search(context, keyword);
        // Each searcher must return a collection, not null, since size() is called on it. The
        // check only skips adding an empty one.
        if (list.size() > 0) {
            total.addAll(list);
        }

        // 音乐
        list = ImageSearcher.getInstance().search(context, keyword);
        if (list.size() > 0) {
            total.addAll(list);
        }

        // 图片
        list = VideoSearcher.getInstance().search(context, keyword);
        if (list.size() > 0) {
            total.addAll(list);
        }

        // 视频
        list = AudioSearcher.getInstance().search(context, keyword);
        if (list.size() > 0) {
            total.addAll(list);
        }

        // 压缩文件
        list = DocumentSearcher.getInstance().search(context, keyword);
        if (list.size() > 0) {
            total.addAll(list);
        }

        return total;
    }

    @Override
    public void onPostExecute(List<FileNodeBuilder> result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
}
