/*
 * Shows the contacts list. onCreate() creates a ContactLoader and sets its view to this fragment.
 * onCreateView() inflates the shared file-list layout, takes its title from entry 3 of array_files
 * and calls onPause() to attach whatever adapter is already held. showFiles() builds a new
 * ContactListAdapter for a non-empty list, or shows the empty view. The back button and
 * onBackClicked() go through the "ContactsFragmentStack" entry in PageStackCache.
 */
package app.explore.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.PageStackCache;
import app.filetransfer.adapter.ContactListAdapter;
import app.fragment.BaseFragment;
import app.loader.ContactLoader;
import app.share.model.ContactFileInfo;
import com.lorvelio.sender.filetransfer.sharefile.R;
import ui.view.FileListView;

import java.util.List;

public class ContactsFragment extends BaseFragment implements View.OnClickListener, FileListView {

    public LinearLayoutManager layoutManager;
    public ImageView backButton;

    public ContactLoader loader;
    public TextView titleView;
    public ContactListAdapter adapter;

    @Override
    public boolean onBackClicked() {
        // Returns the negation of restorePage(), so true means no page was restored for this key.
        return !PageStackCache.restorePage("ContactsFragmentStack", mFragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflaters, ViewGroup container,
                                 Bundle savedInstanceState) {
        // loader is used without a null check, so onCreate() must have assigned it before the view
        // is built.
        loader.destroy();
        View view = inflaters.inflate(R.layout.fragment_recycler_file_list, container, false);
        titleView = (TextView) view.findViewById(R.id.doc_title);
        contentView = view.findViewById(R.id.view_empty);
        // Index 3 matches the grid position at which ExploreFragment opens this fragment.
        titleView.setText(getContext().getResources().getStringArray(R.array.array_files)[3]);
        backButton = view.findViewById(R.id.doc_back);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Attaches the current adapter field, which is still null before showFiles() has delivered
        // a non-empty list.
        onPause();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new ContactLoader(getContext(), this);
        loader.view = this;
    }

    @Override // ui.view.FileListView
    public void onRetry() {

    }

    @Override // ui.view.FileListView
    public void onPresenterDestroyed() {

    }

    @Override // ui.view.FileListView
    public void showFiles(List<ContactFileInfo> files) {
        if (files != null && files.size() != 0) {
            setViewsVisible(false);
            // Each non-empty delivery replaces the adapter with a new one. The field keeps it so
            // that onPause() can attach it again.
            ContactListAdapter contactListAdapter = adapter = new ContactListAdapter(files);
            recyclerView.setAdapter(contactListAdapter);
            return;
        }
        // For a null or empty list, any previous adapter stays attached and only the empty view is
        // switched on.
        setViewsVisible(true);
    }

    @Override
    public void onPause() {
        // recyclerView has no null check here, so this must not run before onCreateView() has set
        // it.
        recyclerView.setAdapter(adapter);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The boolean result of onBackClicked() is discarded.
        onBackClicked();
    }
}
