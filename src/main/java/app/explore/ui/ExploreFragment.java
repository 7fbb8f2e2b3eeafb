/*
 * Hosts the explore page, which shows a grid of file sections built by FileListLoader above a
 * storage bar. onResume() computes used and total external storage and restarts the loader when
 * stopped is set. A grid tap opens ContactsFragment for position 3 once both contacts permissions
 * are held, or a DocFilesFragment for any other position. A tap on the storage bar opens
 * StorageFilesFragment. Each child goes into docViewContainer through the child fragment manager,
 * on back stack "ExplorePagerFragment", and is saved in PageStackCache. currentFragment tracks the
 * last child opened, so that back presses are passed on to it.
 */
package app.explore.ui;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import app.cache.PageStackCache;
import app.fragment.BaseFragment;
import app.files.list.FileCatalog;
import app.filetransfer.adapter.SectionAdapter;
import app.filetransfer.stats.StatisticsQueue;
import app.loader.FileListLoader;
import app.log.Logger;
import app.util.AppUtils;
import app.util2.SizeFormatter;
import com.lorvelio.sender.filetransfer.sharefile.R;
import ui.view.ErrorView;


public class ExploreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ErrorView {
    /**
     * Holds the child most recently opened by the grid or the storage bar. onBackClicked()
     * delegates to it and returns true while it is null.
     */
    public BaseFragment currentFragment;
    public GridView gridView;
    public ProgressBar progressBar;
    public RelativeLayout storageLayout;
    public TextView subtitleView;
    public FileListLoader loader;
    public SectionAdapter adapter;

    @Override
    public void onResume() {
        // Sets the called flag directly instead of calling super.onResume(), which satisfies the
        // fragment manager's check after onResume().
        mCalled = true;
        long externalStorageSize = AppUtils.getExternalStorageTotal();
        // freeSize stays 0 when the path is empty or StatFs throws. In that case used equals the
        // total, so the bar reads 100.
        long freeSize = 0;
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            if (!TextUtils.isEmpty(path)) {
                try {
                    StatFs statFs = new StatFs(path);
                    // Free bytes are the block size times the available blocks. For example, 4096
                    // × 1,000,000 gives 4,096,000,000.
                    freeSize = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
                } catch (Throwable th) {
                    Logger.log(Logger.Level.ERROR, null, "SDCardUtils", th);
                }
            }
        } catch (Exception e) {
            Logger.info("SDCardUtils", e.getMessage());
        }

        long available = freeSize;
        long used = externalStorageSize - available;
        String storageInfoString = getResources().getString(R.string.internal_storage_used) + "  " + SizeFormatter.formatSizeLocalized(used) + "/" + SizeFormatter.formatSizeLocalized(externalStorageSize);
        subtitleView.setText(storageInfoString);
        // Gives the used share as a percentage. For example, 48 GB used of 64 GB gives 75.0, so
        // setProgress(75) is called. A total of 0 yields NaN, which the int cast turns into 0.
        double progress = ((double) used / (double) externalStorageSize) * 100.0d;
        progressBar.setProgress((int) progress);
        // This runs only when stopped is set. It clears the loader's paused flag and, if the
        // loader was initialized, clears that flag too and restarts loader id 3 with this loader
        // as callbacks.
        if (stopped) {
            FileListLoader fileListLoader = loader;
            fileListLoader.paused = false;
            if (fileListLoader.initialized) {
                fileListLoader.initialized = false;
                Fragment fragment = fileListLoader.fragment;
                if (fragment == null) {
                    throw null;
                }
                LoaderManager.getInstance(fragment).restartLoader(3, null, fileListLoader);
            }
            stopped = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // loader must have been assigned by onCreate(), because there is no null check here.
        loader.destroy();
        View view = inflater.inflate(R.layout.fragment_file_explore, container, false);
        gridView = (GridView) view.findViewById(R.id.explore_grid_view);
        storageLayout = (RelativeLayout) view.findViewById(R.id.storage);
        subtitleView = (TextView) view.findViewById(R.id.subTitle);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_storage);
        storageLayout.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        // The grid items are first built from hostContext.
        adapter = new SectionAdapter(hostContext, loader.buildFileItems(hostContext));
        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new FileListLoader(this);
        loader.view = this;
    }

    public final void openContacts() {
        FragmentManager activity = getChildFragmentManager();
        if (activity == null) {
            // A null getChildFragmentManager() ends here with a NullPointerException.
            throw null;
        }
        FragmentTransaction transaction = new BackStackRecord(activity);
        // Every call creates a new ContactsFragment, even when one was opened before.
        currentFragment = new ContactsFragment();
        transaction.doAddOp(R.id.docViewContainer, currentFragment, "ContactsFragment", 1);
        transaction.addToBackStack("ExplorePagerFragment");
        // Saved under the key that ContactsFragment.onBackClicked() restores from.
        PageStackCache.savePage("ContactsFragmentStack", currentFragment);
        transaction.commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {
        // Rebuilds the items from AppUtils.appContext, not hostContext, and then redraws the grid.
        adapter.items = loader.buildFileItems(AppUtils.appContext);
        adapter.notifyDataSetChanged();
        FileCatalog.getInstance().removeMissingItems();
    }

    @Override // ui.view.ErrorView
    public void onRetry() {

    }

    @Override // ui.view.ErrorView
    public void onPresenterDestroyed() {

    }


    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The storage statistics event is queued before the transaction starts.
        StatisticsQueue.getInstance().enqueueSimpleEvent("subtab", "internal_storage", false);
        FragmentManager activity2 = getChildFragmentManager();
        if (activity2 != null) {
            FragmentTransaction transaction = new BackStackRecord(activity2);
            currentFragment = new StorageFilesFragment();
            transaction.doAddOp(R.id.docViewContainer, currentFragment, "StorageFilesFragment", 2);
            transaction.addToBackStack("ExplorePagerFragment");
            // Saved under "StorageFilesFragmentStack", the key that StorageFilesFragment is
            // expected to restore.
            PageStackCache.savePage("StorageFilesFragmentStack", currentFragment);
            transaction.commit();
        } else {
            throw null;
        }
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String statsEvent = null;
        // Position 3 opens contacts. The loop checks READ_CONTACTS and then WRITE_CONTACTS, stops
        // at the first one not held, and requests both together.
        if (position == 3) {
            String[] needPermissions = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
            boolean hasContactsPermission = true;
            int checkedCount = 0;
            while (true) {
                if (checkedCount >= 2) {
                    break;
                } else if (!AppUtils.hasPermission(needPermissions[checkedCount])) {
                    hasContactsPermission = false;
                    break;
                } else {
                    checkedCount++;
                }
            }
            if (hasContactsPermission) {
                openContacts();
            } else {
                // Request code 1003 must match the check in onRequestPermissionsResult, which opens
                // contacts once the permissions are granted.
                ActivityCompat.requestPermissions(getActivity(), needPermissions, 1003);
            }
        } else {
            FragmentManager activity = getChildFragmentManager();
            if (activity != null) {
                FragmentTransaction transaction = new BackStackRecord(activity);
                DocFilesFragment docFilesFragment = new DocFilesFragment(position);
                currentFragment = docFilesFragment;
                // Only document fragments are set as loader.listener, and the contacts path leaves
                // it unchanged.
                loader.listener = docFilesFragment;
                transaction.doAddOp(R.id.docViewContainer, docFilesFragment, "DocFilesFragment", 1);
                transaction.addToBackStack("ExplorePagerFragment");
                PageStackCache.savePage("DocFilesFragmentStack", currentFragment);
                transaction.commit();
            } else {
                throw null;
            }
        }

        // Chooses the statistics name from the position. Positions outside 0 to 3 leave statsEvent
        // null, and TextUtils.isEmpty() then skips the event.
        if (position == 3) {
            statsEvent = "contacts";
        } else if (position == 0) {
            statsEvent = "documents";
        } else if (position == 1) {
            statsEvent = "ebook";
        } else if (position == 2) {
            statsEvent = "zip";
        }
        if (!TextUtils.isEmpty(statsEvent)) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("subtab", statsEvent, false);
        }
    }


    @Override
    public Uri getContentUri() {
        // Returns the MediaStore files URI for the "external" volume.
        return MediaStore.Files.getContentUri("external");
    }

    @Override // app.fragment.BaseFragment
    public boolean onBackClicked() {
        // The back press is passed to the last opened child, so its PageStackCache restore decides
        // the result.
        if (currentFragment != null) {
            return currentFragment.onBackClicked();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        // Empty results, as returned for a cancelled request, are ignored. A single denial aborts
        // without opening contacts.
        if (i != 1003 || grantResults.length <= 0) {
            return;
        }
        for (int index = 0; index < grantResults.length; index++) {
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                return;
            }
        }
        openContacts();
    }
}
