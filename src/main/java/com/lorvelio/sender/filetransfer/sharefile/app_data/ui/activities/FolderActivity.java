/*
 * Shows one folder, passed as the "folder_path" extra, by hosting a StorageFilesFragment rooted
 * there. The fragment reports navigation through onPathChanged, which rewrites the toolbar title.
 * Back presses, from the system or the toolbar button, go to the fragment first. onDestroy
 * detaches the listener so the fragment stops calling into this activity.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.ui.activities.HostWindow;
import app.explore.ui.StorageFilesFragment;

import java.io.File;

public class FolderActivity extends HostWindow implements View.OnClickListener, StorageFilesFragment.PathChangeListener {
    public TextView toolbarTitle;
    public ImageView backButton;

    public String folderPath;
    public StorageFilesFragment storageFragment;

    @Override
    public void onBackPressed() {
        // The screen is left only when there is no fragment or navigateUp returns true; otherwise
        // the fragment has handled the press.
        if (storageFragment == null || storageFragment.navigateUp())
            getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_folder);
        if (getIntent() != null)
            folderPath = getIntent().getStringExtra("folder_path");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        File rootFolder = new File(folderPath);
        if (rootFolder.exists()) {
            // The title starts as the folder's short name and is later replaced by the paths that
            // onPathChanged receives.
            toolbarTitle.setText(rootFolder.getName());
        }
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        storageFragment = new StorageFilesFragment();
        // currentPath and rootPath both start at folderPath. customRoot is set alongside them, so
        // the fragment is told the root was supplied here.
        storageFragment.currentPath = storageFragment.rootPath = folderPath;
        storageFragment.customRoot = true;
        storageFragment.pathListener = this;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added under the tag "StorageFilesFragment" into folder_container, after
        // its fields are set so it starts at the given folder.
        ft.add(R.id.folder_container, storageFragment,
                "StorageFilesFragment").commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (storageFragment != null)
            storageFragment.pathListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPathChanged(String path) {
        if (toolbarTitle != null)
            toolbarTitle.setText(path);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        }
    }
}
