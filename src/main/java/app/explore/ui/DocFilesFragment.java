/*
 * Shows one category of files from the MediaFileRepository singleton, chosen by the constructor
 * index: 0 reads documentFiles, 1 reads bookFiles, 2 reads archiveFiles, and any other value uses
 * an empty list. onCreate() sets up a NoOpLoader and the repository. onCreateView() inflates the
 * layout and calls onPause() for the first fill, which builds a DocumentListAdapter once, guarded
 * by isListLoaded. Later, onLoaded() refills that same adapter in place. Clicks on the title or
 * back button go through the "DocFilesFragmentStack" entry in PageStackCache.
 */
package app.explore.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.PageStackCache;
import app.files.list.MediaFileRepository;
import app.filetransfer.adapter.DocumentListAdapter;
import app.loader.NoOpLoader;
import app.share.model.DocumentFileInfo;
import app.util.AppUtils;
import com.lorvelio.sender.filetransfer.sharefile.R;
import ui.view.callback.ViewCallback;

import java.util.ArrayList;
import java.util.List;

public class DocFilesFragment extends BaseFileFragment implements View.OnClickListener, ViewCallback {

    public ImageView backButton;
    /**
     * Set only by the constructor. It indexes array_files for the title and picks the repository
     * list in both switches.
     */
    public int category;
    public MediaFileRepository fileCategories;
    /**
     * Stays false until onPause() has filled the list once. onLoaded() resets it when no adapter
     * exists yet.
     */
    public boolean isListLoaded;
    public LinearLayoutManager layoutManager;
    public TextView titleView;
    public NoOpLoader loader;

    @Override
    public boolean onBackClicked() {
        // True only when restorePage() returned false for this key.
        return !PageStackCache.restorePage("DocFilesFragmentStack", mFragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflaters, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Relies on onCreate() having assigned loader, since there is no null check.
        loader.destroy();
        View view = inflaters.inflate(R.layout.fragment_recycler_file_list, container, false);
        titleView = (TextView) view.findViewById(R.id.doc_title);
        // category must be a valid index into array_files, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        titleView.setText(getContext().getResources().getStringArray(R.array.array_files)[category]);
        // The title and the back button share this listener, so a tap on either one runs
        // onBackClicked().
        titleView.setOnClickListener(this);
        contentView = view.findViewById(R.id.view_empty);
        backButton = (ImageView) view.findViewById(R.id.doc_back);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // By this point recyclerView and fileCategories are both set, so the guard in onPause()
        // can pass on this first call.
        onPause();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is built from AppUtils.appContext rather than from getContext().
        loader = new NoOpLoader(AppUtils.appContext);
        fileCategories = MediaFileRepository.getInstance();
        loader.view = this;
    }

    @Override
    public void onLoaded() {
        List<DocumentFileInfo> documents;
        // Uses the same mapping as onPause(). For example, category 1 reads bookFiles and category
        // 7 gets a new empty list.
        switch (category) {
            case 0:
                documents = this.fileCategories.documentFiles;
                break;
            case 1:
                documents = this.fileCategories.bookFiles;
                break;
            case 2:
                documents = this.fileCategories.archiveFiles;
                break;
            default:
                documents = new ArrayList<>();
                break;
        }
        // This refreshes an adapter that onPause() created. While adapter is null, onPause() runs
        // again and builds it from the loaded list, or shows the empty view.
        if (adapter == null) {
            // Clearing the flag lets the guard in onPause() pass again, so the list is built from
            // scratch.
            isListLoaded = false;
            onPause();
            return;
        }
        // When an adapter exists but the new list is empty, only the empty view is shown and the
        // adapter keeps its old rows.
        if (documents == null || documents.size() == 0) {
            setViewsVisible(true);
            return;
        }
        setViewsVisible(false);
        DocumentListAdapter documentListAdapter = (DocumentListAdapter) adapter;
        // Size is taken before clear() for the removed range. For example, 12 old documents give
        // notifyItemRangeRemoved(0, 12).
        int itemCount = documentListAdapter.documents.size();
        documentListAdapter.documents.clear();
        documentListAdapter.mObservable.notifyItemRangeRemoved(0, itemCount);
        documentListAdapter.documents.addAll(documents);
        // checked is reallocated to match the new size, which drops earlier selections. For
        // example, 7 new documents give a boolean[7] that is all false.
        documentListAdapter.checked = new boolean[documentListAdapter.documents.size()];
        documentListAdapter.mObservable.notifyChanged();
    }

    @Override
    public void onPause() {
        List<DocumentFileInfo> documents;
        // isListLoaded limits this block to one run per instance, unless onLoaded() finds no
        // adapter. Later calls do nothing, and refreshes go through onLoaded().
        if (!isListLoaded && this.fileCategories != null && recyclerView != null) {
            switch (category) {
                case 0:
                    documents = this.fileCategories.documentFiles;
                    break;
                case 1:
                    documents = this.fileCategories.bookFiles;
                    break;
                case 2:
                    documents = this.fileCategories.archiveFiles;
                    break;
                default:
                    documents = new ArrayList<>();
                    break;
            }
            // On the empty path adapter keeps its prior value, which may be null, and that value
            // is still passed to setAdapter.
            if (documents == null || documents.size() == 0) {
                setViewsVisible(true);
            } else {
                setViewsVisible(false);
                // The adapter receives the list reference from the repository together with the
                // category and recyclerView.
                DocumentListAdapter documentListAdapter = new DocumentListAdapter(documents, getContext(), category, recyclerView);
                adapter = documentListAdapter;
                documentListAdapter.flyAnimator = createSelectionBar();
            }
            recyclerView.setAdapter(adapter);
            // The flag is set on both branches, so later calls to onPause() skip the fill even
            // when the list was empty.
            isListLoaded = true;
        }
    }

    @SuppressLint("ValidFragment")
    public DocFilesFragment(int index) {
        this.category = index;
    }

    @Override
    public void onDestroyView() {
        // Drops the view-bound references once the view is destroyed. o() is called on
        // layoutManager before its field is cleared.
        super.onDestroyView();
        if (backButton != null) {
            backButton = null;
        }
        if (titleView != null) {
            titleView = null;
        }
        if (layoutManager != null) {
            layoutManager.o();
            layoutManager = null;
        }
    }

    @Override // ui.view.callback.ViewCallback
    public void onRetry() {

    }

    @Override // ui.view.callback.ViewCallback
    public void onPresenterDestroyed() {

    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Handles both the title and the back button, and discards the result of onBackClicked().
        onBackClicked();
    }
}
