/*
 * Main screen of a file-sharing app. It hosts a tabbed ViewPager of file categories, a navigation
 * drawer locked against swiping, and a bottom area that swaps between send/receive icons and a
 * selection bar. Tapping receive, or the send flow's ready step, first runs the airplane-mode
 * check and then collects unmet PrepareStep entries. If any are unmet, a PrepareDialogFragment is
 * shown and later calls back onSendReady or onReceiveReady; otherwise the next screen opens
 * directly. The FileCatalog singleton is shared state: onCreate resets its itemsByKey selection
 * and registers this activity, onSectionsChanged reads its size to drive the selection bar, and
 * onDestroy unregisters. A static interstitial ad is created in onCreate, and a native ad is
 * loaded into the exit dialog shown on back.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.splashdata.activity.WebActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.material.tabs.TabLayout;

import app.util3.ThreadUtil;
import app.transfer.log.TransferLog;
import app.wifi.WifiApManager;
import app.transfer.wifi.processor.TaskProcessor;
import app.ui.callback.BasePermissionActivity;
import app.ui.callback.CategoryCountRunnable;
import app.ui.callback.DialogDismissListener;
import app.ui.callback.MainActivityDialogListener;
import app.ui.callback.NativeAdBinder;
import app.ui.callback.PermissionActivity;
import app.ui.callback.SendSelectedListener;
import app.ui.callback.ThankYouNavListener;
import app.ui.callback.TransferDrawerToggle;
import app.ui.callback.TransferMainAdListener;
import app.filetransfer.adapter.TabPagerAdapter;
import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.dialog.FileSelectDialog;
import app.dialog.PrepareDialogFragment;
import app.dialog.RatingDialog;
import app.dialog.ResultDialog;
import app.explore.ui.ExploreFragment;
import app.explore.ui.SearchFragment;
import app.explore.ui.StorageFilesFragment;
import app.fragment.BaseFragment;
import app.cache.PageStackCache;
import app.share.model.FileInfo;
import app.share.model.FileSource;
import app.share.model.PrepareStep;
import app.share.model.ShareResult;
import app.state.StateFactory;
import app.loader.FileCategoryPresenter;
import app.receiver.RefreshReceiver;
import app.files.list.FileCatalog;
import app.files.list.MediaLibrary;
import app.files.list.AddedTimeComparator;
import app.files.list.ShareListManager;
import ui.view.callback.ViewCallback;
import app.wifi.check.WifiConnectivityHelper;
import app.prefs.PrefsUtil;
import app.filetransfer.stats.StatisticsQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TransferMainActivity extends BasePermissionActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, PrepareDialogFragment.PrepareListener,
        DialogCallback, FileCatalog.ListChangeListener, CompoundButton.OnCheckedChangeListener,
        FileCatalog.ResultCallback, ViewCallback {
    /**
     * Shared static interstitial, replaced on every onCreate. requestInterstitialAd loads into it,
     * so it must be created before that call, as onCreate does.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Supplies the BaseFragment for each tab position. onBackPressed asks the current page's
     * fragment first, onCheckedChanged inspects position 0, and onDestroy clears its items.
     */
    public StateFactory pageSource;
    public AppCompatImageView fileSendIcon;
    public AppCompatImageView fileReceiveIcon;
    public Button chooseFileCountButton;
    public Button sendFilesButton;
    public View bgLayout;
    public Dialog exitDialog;
    public LinearLayout adContainer;
    public ConfirmDialog cancelSendDialog;
    /**
     * Its categoryIcons array decides how many tabs get a custom icon view in onCreate.
     */
    public FileCategoryPresenter tabIcons;
    public DrawerLayout drawerLayout;
    public Switch showHideSwitch;
    /**
     * inBackground is set true by onStart, onSaveInstanceState and onStop, and cleared by onCreate
     * and onResume, so it is false only while resumed; onBackPressed does nothing while it is
     * true. startedFromMain is true when the launch intent had no "start_main" extra.
     */
    public boolean inBackground, startedFromMain;

    /**
     * Read from the "start_main" extra, defaulting to -1. In startSelectedActivity, 0 opens
     * ReceiveActivity, 1 opens SendActivity, and -1 asks for the camera permission to scan.
     */
    public int startMode = -1;
    public TabPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public RefreshReceiver packageReceiver;
    public FileSelectDialog fileListDialog;
    public SearchFragment searchFragment;
    public ViewPager viewPager;
    public ImageView drawerIcon;
    public ImageView searchIcon;
    public ImageView historyIcon;
    public View drawerHeader;
    public ConfirmDialog airplaneDialog;
    public ImageView photoView;
    public TextView userNameView;
    public View shareLayout;
    public View rateUsLayout;
    public View moreLayout;
    public View privacyLayout;

    /**
     * Builds a fresh AdRequest for the static interstitialAd; the passed activity is not read, and
     * the static field must already be non-null.
     */
    public static void requestInterstitialAd(TransferMainActivity transferMainActivity) {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void startCategoryCount(TransferMainActivity transferMainActivity) {
        // Hands a CategoryCountRunnable for this activity to ThreadUtil so the counting runs
        // through its executor rather than inline.
        ThreadUtil.execute(new CategoryCountRunnable(transferMainActivity));
    }

    /**
     * Zero or negative counts are dropped. For example, count 3 with event "x" queues the event
     * ("send", "x", "3").
     */
    public static void logCategoryCount(TransferMainActivity transferMainActivity, int count, String event) {
        if (count > 0) {
            StatisticsQueue.getInstance().enqueueEvent("send", event, String.valueOf(count), false);
        }
    }

    /**
     * Send check. Request code 1102 ties the airplane-mode settings return back to this method
     * through onActivityResult. Unmet steps for mode 1 are collected in the fixed order 4, 2, 0,
     * 3, 1, and that order is the list handed to the prepare dialog. While airplane mode is on,
     * nothing further happens until the settings screen returns.
     */
    public final void checkSendPermissions() {
        if (checkAirplaneMode(1102)) {
            ArrayList arrayList = new ArrayList();
            if (PrepareStep.isStepUnmet(4, 1)) {
                arrayList.add(PrepareStep.forIndex(4));
            }
            if (PrepareStep.isStepUnmet(2, 1)) {
                arrayList.add(PrepareStep.forIndex(2));
            }
            if (PrepareStep.isStepUnmet(0, 1)) {
                arrayList.add(PrepareStep.forIndex(0));
            }
            if (PrepareStep.isStepUnmet(3, 1)) {
                arrayList.add(PrepareStep.forIndex(3));
            }
            if (PrepareStep.isStepUnmet(1, 1)) {
                arrayList.add(PrepareStep.forIndex(1));
            }
            // When ReceiveActivity.isActive is set, the unmet steps are ignored and the next
            // screen opens anyway. Example: with only steps 2 and 3 unmet and no receive running,
            // the list is [step 2, step 3] and the prepare dialog opens with type 1.
            if (arrayList.size() == 0 || ReceiveActivity.isActive) {
                startSelectedActivity();
            } else {
                startTransferPrepare(arrayList, 1);
            }
        }
    }

    /**
     * Same as the send check with mode 0, except that step 0 is never checked. With nothing unmet
     * it opens the QR code screen, as onReceiveReady does.
     */
    public final void checkReceivePermissions() {
        // Request code 1101 lets onActivityResult route the return from airplane-mode settings
        // back here.
        if (checkAirplaneMode(1101)) {
            ArrayList arrayList = new ArrayList();
            if (PrepareStep.isStepUnmet(4, 0)) {
                arrayList.add(PrepareStep.forIndex(4));
            }
            if (PrepareStep.isStepUnmet(2, 0)) {
                arrayList.add(PrepareStep.forIndex(2));
            }
            if (PrepareStep.isStepUnmet(3, 0)) {
                arrayList.add(PrepareStep.forIndex(3));
            }
            if (PrepareStep.isStepUnmet(1, 0)) {
                arrayList.add(PrepareStep.forIndex(1));
            }
            // Example: with steps 4 and 1 unmet, the dialog receives [step 4, step 1] in that
            // order with type 0.
            if (arrayList.size() != 0) {
                startTransferPrepare(arrayList, 0);
            } else {
                startActivity(new Intent(TransferMainActivity.this, ReceiveQrcodeActivity.class));
                SplashActivity.showInterstitialAd();
            }
        }
    }

    // Returns true when airplane mode is off; otherwise asks the user to switch it off.
    public final boolean checkAirplaneMode(final int requestCode) {
        boolean airplaneModeOn = false;
        // Reads the system setting through the context held by the WifiConnectivityHelper
        // singleton. A missing setting defaults to 0, which counts as off; only the value 1 counts
        // as on.
        if (Settings.System.getInt(WifiConnectivityHelper.getInstance().context.getContentResolver(), "airplane_mode_on", 0) == 1) {
            airplaneModeOn = true;
        }
        if (!airplaneModeOn) {
            return true;
        }
        // Kept in airplaneDialog so onActivityResult can dismiss it when the settings screen
        // returns.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        this.airplaneDialog = confirmDialog;
        confirmDialog.callback = new DialogCallback() {
            @Override
            public void onDisconnect() {
                TransferMainActivity.this.airplaneDialog.dismiss();
            }

            @Override
            @SuppressLint({"WrongConstant"})
            public void onContinue() {
                // Opened for a result so that returning from settings delivers requestCode (1101
                // or 1102) to onActivityResult, which reruns the matching check.
                Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                TransferMainActivity.this.startActivityForResult(intent, requestCode);
            }
        };
        this.airplaneDialog.message = getString(R.string.txt_airplane_mode_off);
        this.airplaneDialog.mode = 4;
        this.airplaneDialog.host = this;
        this.airplaneDialog.show();
        return false;
    }

    /**
     * Chooses the next screen from startMode. Values other than -1, 0 and 1 start nothing.
     */
    public void startSelectedActivity() {
        int i = this.startMode;
        if (i != -1) {
            if (i != 0) {
                if (i == 1) {
                    startActivity(new Intent(this, SendActivity.class));
                }
            } else {
                startActivity(new Intent(this, ReceiveActivity.class));
            }
        } else {
            // With startMode -1 (a normal launch), the camera permission is requested under code
            // 1000. When it is granted, onPermissionsGranted opens ScanActivity.
            PermissionActivity.PermissionGroup permissionGroup = new PermissionActivity.PermissionGroup();
            permissionGroup.permissions = new String[]{Manifest.permission.CAMERA};
            permissionGroup.descriptionId = R.string.txt_permission_desc_camera_scan;
            requestPermissions(false, Collections.singleton(permissionGroup), 1000, false);
        }
    }

    /**
     * DialogCallback for cancelSendDialog when the user confirms cancelling. It logs the choice,
     * asks FileCatalog to rescan, and dismisses the dialog.
     */
    @Override
    public void onDisconnect() {
        StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_cancel_dialog_cancel_send", false);
        FileCatalog.getInstance().rescan();
        this.cancelSendDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is shared by PersonalInfoActivity and the camera permission request.
        // Only RESULT_OK reloads the user info. 1101 and 1102 return from airplane-mode
        // settings, and rerun the receive or send check so the flow resumes.
        if (requestCode != 1000 || resultCode != RESULT_OK) {
            if (requestCode == 1101) {
                Dialog dialog = this.airplaneDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                checkReceivePermissions();
                return;
            } else if (requestCode == 1102) {
                Dialog dialog2 = this.airplaneDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                checkSendPermissions();
                return;
            } else {
                return;
            }
        }
        // Reached only for request 1000 with RESULT_OK. A null stored value leaves the drawer
        // header as it was.
        FileSource userInfo = PrefsUtil.getUserInfo("user_info");
        if (userInfo != null) {
            updateUserInfo(userInfo);
        }
    }

    /**
     * Loads the stored image URI into the drawer photo with Glide and shows the stored path text
     * as the name. Null input is ignored, since onCreate passes whatever PrefsUtil returns.
     */
    public final void updateUserInfo(FileSource fileSource) {
        if (fileSource != null) {
            RequestBuilder<Drawable> request = Glide.with(getBaseContext()).load(fileSource.sourceUri);
            // Glide first shows a copy decoded at one tenth of the full size while the full image
            // loads.
            request.thumbnail(0.1f);
            request.into(this.photoView);
            this.userNameView.setText(fileSource.path);
        }
    }

    @Override
    public void onBackPressed() {
        boolean drawerWasOpen;
        // An open drawer takes the back press, and nothing else happens for that press.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
            drawerWasOpen = true;
        } else {
            drawerWasOpen = false;
        }
        // The search fragment, when one has been opened, and then the current tab's fragment must
        // both return true from onBackClicked before the activity acts on the press.
        if (!drawerWasOpen && !this.inBackground) {
            SearchFragment searchFragment2 = this.searchFragment;
            if ((searchFragment2 == null || searchFragment2.onBackClicked()) && this.pageSource.getItem(this.viewPager.getCurrentItem()).onBackClicked()) {
                // The selection bar is showing. With files selected, back asks whether to cancel
                // sending. With none selected, an activity opened from main goes back to the
                // send/receive icons.
                if (this.bgLayout.getVisibility() == View.VISIBLE) {
                    // An example of the two branches: with 2 files selected, the confirm dialog
                    // appears once and a second press while it shows does nothing more; with 0
                    // selected and a normal launch, the icons return and no exit dialog appears.
                    if (!FileCatalog.getInstance().itemsByKey.isEmpty()) {
                        Dialog dialog = this.cancelSendDialog;
                        if (dialog == null || !dialog.isShowing()) {
                            this.cancelSendDialog = new ConfirmDialog(this);
                            String string = getString(R.string.cancel_send_prompt);
                            this.cancelSendDialog.callback = this;
                            this.cancelSendDialog.message = string;
                            this.cancelSendDialog.mode = 2;
                            this.cancelSendDialog.host = this;
                            this.cancelSendDialog.show();
                            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_cancel_dialog_show", false);
                        }
                        return;
                    } else if (this.startedFromMain) {
                        setBottomBarVisible(true);
                        return;
                    }
                }
                // Reached when no earlier branch returned. A new exit dialog is built on every
                // such press.
                this.exitDialog = new Dialog(this, R.style.BackDialogStyle);
                // The no-title feature must be requested before setContentView.
                this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.exitDialog.setContentView(R.layout.exit_app_dialog);
                // Not cancelable, so only its cancel and exit buttons close it.
                this.exitDialog.setCancelable(false);
                this.exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_trans)));
                this.adContainer = (LinearLayout) this.exitDialog.findViewById(R.id.adsize);
                // The native ad is requested only with a network. Otherwise the container is
                // INVISIBLE, which keeps its layout space.
                if (isNetworkAvailable()) {
                    this.adContainer.setVisibility(View.VISIBLE);
                    AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
                    // The app-install ad is handed to NativeAdBinder along with the exit dialog,
                    // and ad events go to a TransferMainAdListener.
                    builder.forAppInstallAd(new NativeAdBinder(this, this.exitDialog));
                    VideoOptions options = new VideoOptions.Builder().build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(options).build();
                    builder.withNativeAdOptions(adOptions);
                    TransferMainAdListener transferMainAdListener = new TransferMainAdListener(this);
                    builder.withAdListener(transferMainAdListener);
                    AdLoader adLoader = builder.build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                } else {
                    this.adContainer.setVisibility(View.INVISIBLE);
                }
                // Both buttons get handlers built with this activity; the "cancle" id is used as
                // it stands in the layout.
                this.exitDialog.findViewById(R.id.cancle).setOnClickListener(new DialogDismissListener(this));
                this.exitDialog.findViewById(R.id.exit).setOnClickListener(new ThankYouNavListener(this));
                this.exitDialog.show();
            }
        }
    }

    /**
     * true shows both send/receive icons (VISIBLE) and makes the selection bar INVISIBLE; false
     * makes the icons GONE and shows the bar. The two states never overlap.
     */
    @SuppressLint("WrongConstant")
    public final void setBottomBarVisible(boolean visible) {
        int receiveVisibility = View.VISIBLE;
        this.fileSendIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            receiveVisibility = View.GONE;
        }
        this.fileReceiveIcon.setVisibility(receiveVisibility);
        this.bgLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        boolean storageShown;
        // The new choice is saved before any reload so StorageFilesFragment reads the updated
        // preference when it lists again.
        PrefsUtil.putBoolean("show_hide_files", isChecked, null);
        BaseFragment item = this.pageSource.getItem(0);
        if (item instanceof ExploreFragment) {
            ExploreFragment exploreFragment = (ExploreFragment) item;
            Fragment fragment = exploreFragment.currentFragment;
            if (fragment != null && (fragment instanceof StorageFilesFragment)) {
                // storageShown is true only when the fragment is added, not hidden, has a view
                // attached to a window, and that view is VISIBLE. Only then is the current folder
                // listed again with the new setting.
                if (!fragment.isAdded() || fragment.isHidden()) {
                    storageShown = false;
                } else {
                    View view = fragment.getView();
                    if (view == null || view.getWindowToken() == null || fragment.getView().getVisibility() != View.VISIBLE) {
                        storageShown = false;
                    } else {
                        storageShown = true;
                    }
                }
                if (storageShown) {
                    StorageFilesFragment storageFilesFragment = (StorageFilesFragment) exploreFragment.currentFragment;
                    storageFilesFragment.load(storageFilesFragment.currentPath, false);
                }
            }
        }
        // The event name follows the new switch state.
        StatisticsQueue.getInstance().enqueueSimpleEvent("setting", isChecked ? "hidden_file_show_enabled" : "hidden_file_show_unenabled", false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Created before requestInterstitialAd, which dereferences the static field.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new TransferMainAdListener(this));
        requestInterstitialAd(this);
        this.tabIcons = new FileCategoryPresenter();
        this.tabIcons.view = this;
        this.pageSource = new StateFactory();
        this.viewPager = findViewById(R.id.view_pager);
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.pageSource);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps up to four pages on each side of the current one alive. With positions 0 to 4, as
        // onPageSelected names them, no tab fragment is destroyed while swiping.
        this.viewPager.setOffscreenPageLimit(4);
        // Opens on position 2, which onPageSelected logs as the app tab.
        this.viewPager.setCurrentItem(2);
        this.viewPager.addOnPageChangeListener(this);
        this.tabLayout = findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // 1 is TabLayout.MODE_FIXED, so all tabs share the width and none scrolls.
        this.tabLayout.setTabMode(1);
        int[] icons = this.tabIcons.categoryIcons;
        // categoryIcons must not be longer than the pager's page count, since getTabAt returns
        // null for a missing tab.
        for (int i = 0; i < icons.length; i++) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.custom_tab_layout);
            ((ImageView) tab.getCustomView().findViewById(R.id.tab_img)).setImageResource(icons[i]);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        // 1 is LOCK_MODE_LOCKED_CLOSED, so swiping cannot open the drawer; only the drawer icon's
        // openDrawer call opens it.
        this.drawerLayout.setDrawerLockMode(1);
        this.drawerHeader = findViewById(R.id.drawer_header);
        this.drawerHeader.setOnClickListener(this);
        this.photoView = findViewById(R.id.photoView);
        this.userNameView = findViewById(R.id.user_name);
        this.showHideSwitch = findViewById(R.id.show_hide_switch);
        // Defaults to true when the preference was never saved.
        this.showHideSwitch.setChecked(PrefsUtil.getBoolean("show_hide_files", true));
        // Attached after setChecked so restoring the saved state does not fire onCheckedChanged,
        // which would re-save it and log an event.
        this.showHideSwitch.setOnCheckedChangeListener(this);

        this.shareLayout = findViewById(R.id.layShare);
        this.shareLayout.setOnClickListener(this);
        this.rateUsLayout = findViewById(R.id.layRateUs);
        this.rateUsLayout.setOnClickListener(this);
        this.moreLayout = findViewById(R.id.layMore);
        this.moreLayout.setOnClickListener(this);
        this.privacyLayout = findViewById(R.id.layPrivacy);
        this.privacyLayout.setOnClickListener(this);
        ActionBarDrawerToggle drawerToggle = new TransferDrawerToggle(this, this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toolbar's own drawer indicator is hidden; drawerIcon opens the drawer instead.
        drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        this.fileSendIcon = findViewById(R.id.file_send);
        this.fileSendIcon.setOnClickListener(this);
        this.fileReceiveIcon = (AppCompatImageView) findViewById(R.id.file_receive);
        this.fileReceiveIcon.setOnClickListener(this);
        this.chooseFileCountButton = findViewById(R.id.choose_file_count);
        this.chooseFileCountButton.setOnClickListener(this);
        this.sendFilesButton = findViewById(R.id.send_files);
        this.sendFilesButton.setOnClickListener(new SendSelectedListener(this));
        this.bgLayout = findViewById(R.id.bg_layout);
        this.drawerIcon = findViewById(R.id.drawer);
        this.drawerIcon.setOnClickListener(this);
        this.searchIcon = (ImageView) findViewById(R.id.search);
        this.searchIcon.setOnClickListener(this);
        this.historyIcon = (ImageView) findViewById(R.id.history);
        this.historyIcon.setOnClickListener(this);
        updateUserInfo(PrefsUtil.getUserInfo("user_info"));
        FileCatalog.getInstance().listeners.add(this);
        FileCatalog fileCatalog = FileCatalog.getInstance();
        // The selection map is replaced with an empty one on each creation, so the selection bar
        // starts empty; the rescan then refreshes the catalog.
        fileCatalog.itemsByKey = new HashMap<>();
        fileCatalog.rescan();
        this.startMode = getIntent().getIntExtra("start_main", -1);
        this.startedFromMain = this.startMode == -1;
        // Only a normal launch registers for FileCatalog callbacks, and onDestroy removes it under
        // the same startMode check. A launch with an explicit mode shows the selection bar at
        // once.
        if (this.startedFromMain) {
            FileCatalog.getInstance().callbacks.add(this);
        } else {
            setBottomBarVisible(false);
        }
        this.inBackground = false;
        this.packageReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry package: URIs, and a filter with actions but no data scheme
        // would not match them. The receiver is unregistered in onDestroy.
        intentFilter.addDataScheme("package");
        registerReceiver(this.packageReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Rebuilds pendingItems from the per-type groups. It sorts a copy with
            // AddedTimeComparator, attaches cached children to folder entries, and shows them in a
            // FileSelectDialog.
            case R.id.choose_file_count:
                StatisticsQueue.getInstance().enqueueSimpleEvent("send", "selected_file_click", false);
                FileCatalog instance = FileCatalog.getInstance();
                instance.pendingItems.clear();
                instance.groupByType();
                // Walks the grouped map by index through keyAt; null groups are skipped.
                for (int i = 0; i < instance.itemsByType.size(); i++) {
                    long key = instance.itemsByType.keyAt(i);
                    if (instance.itemsByType.get(key) != null) {
                        instance.pendingItems.addAll(instance.itemsByType.get(key));
                    }
                }
                ArrayList arrayList = new ArrayList(instance.pendingItems);
                Collections.sort(arrayList, new AddedTimeComparator(instance));
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    FileInfo fileInfo = (FileInfo) arrayList.get(i2);
                    // For folder entries, suffixIndex 1 reads children from ShareListManager's
                    // filesByFolder and 2 from MediaLibrary's foldersByPath, both keyed by path. A
                    // null or empty cache, or an empty path, leaves children unchanged; a path
                    // absent from the map sets children to null.
                    if (fileInfo.isDirectory) {
                        int i3 = fileInfo.suffixIndex;
                        if (i3 == 1) {
                            HashMap cache = ShareListManager.getInstance().filesByFolder;
                            if (cache != null && !cache.isEmpty() && !TextUtils.isEmpty(fileInfo.path)) {
                                fileInfo.children = (List) cache.get(fileInfo.path);
                            }
                        } else if (i3 == 2) {
                            HashMap hashMap = MediaLibrary.getInstance().foldersByPath;
                            if (hashMap != null && !hashMap.isEmpty() && !TextUtils.isEmpty(fileInfo.path)) {
                                fileInfo.children = (List) hashMap.get(fileInfo.path);
                            }
                        }
                    }
                }
                this.fileListDialog = new FileSelectDialog(this);
                this.fileListDialog.activity = this;
                this.fileListDialog.selectedFiles.addAll(arrayList);
                this.fileListDialog.show();
                return;
            case R.id.drawer:
                StatisticsQueue.getInstance().enqueueSimpleEvent("action_bar", "main_menu_click", false);
                // With the drawer locked against swiping, this click is how it opens.
                this.drawerLayout.openDrawer(Gravity.START);
                return;
            case R.id.drawer_header:
                StatisticsQueue.getInstance().enqueueSimpleEvent("setting", "personal_info_click", false);
                // Code 1000 makes onActivityResult reload the header on RESULT_OK.
                startActivityForResult(new Intent(this, PersonalInfoActivity.class), 1000);
                return;
            case R.id.file_receive:
                StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_click", false);
                checkReceivePermissions();
                return;
            case R.id.file_send:
                StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_click", false);
                // Send only swaps in the selection bar; sending starts from sendFilesButton's
                // SendSelectedListener.
                setBottomBarVisible(false);
                return;
            case R.id.history:
                StatisticsQueue.getInstance().enqueueSimpleEvent("action_bar", "main_received_files_click", false);
                startActivity(new Intent(this, HistoryActivity.class));
                return;
            case R.id.layMore:
                // The store page opens only with a network. ActivityNotFoundException, raised when
                // no app handles the VIEW intent, becomes a toast.
                if (isNetworkAvailable()) {
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                    try {
                        startActivity(intent2);
                        return;
                    } catch (ActivityNotFoundException unused) {
                        Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.layPrivacy:
                if (isNetworkAvailable()) {
                    startActivity(new Intent(getApplicationContext(), WebActivity.class));
                    return;
                }
                Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                return;
            case R.id.layRateUs:
                StatisticsQueue.getInstance().enqueueSimpleEvent("five_star_praise", "five_star_praise_show", false);
                RatingDialog ratingDialog = new RatingDialog(this);
                ratingDialog.show();
                return;
            case R.id.layShare:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Sender" + "\nCreated By : " + "https://play.google.com/store/apps/details?id=com.lorvelio.sender.filetransfer.sharefile");
                // The banner drawable is written into MediaStore images, and the returned content
                // URI is attached as the shared stream alongside the text.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), R.drawable.banner) , null, null)));
                startActivity(Intent.createChooser(shareIntent, "Share App using"));
                return;
            case R.id.search:
                StatisticsQueue.getInstance().enqueueSimpleEvent("action_bar", "main_search_click", false);
                // A new SearchFragment is added over fragment_container on each click and put on
                // the back stack, so back removes it. It is also stored in PageStackCache, which
                // onDestroy clears.
                this.searchFragment = new SearchFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container, this.searchFragment, "SearchFragment");
                PageStackCache.savePage("SearchFragmentStack", this.searchFragment);
                // The back-stack entry is named after the class of the fragment found under the
                // pager's id.
                transaction.addToBackStack(getSupportFragmentManager().findFragmentById(R.id.view_pager).getClass().getName());
                transaction.commit();
                return;
            default:
        }
    }

    /**
     * True when an active network exists and is connected or connecting; no active network gives
     * false.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears page state and the static page cache and unregisters from FileCatalog, undoing
        // the onCreate registration.
        this.pageSource.items.clear();
        FileCatalog.getInstance().listeners.remove(this);
        PageStackCache.pageStacks.clear();
        // Mirrors onCreate: only a normal launch releases the hotspot and removes the FileCatalog
        // callback.
        if (this.startMode == -1) {
            TaskProcessor taskProcessor = TaskProcessor.getInstance(AppUtils.appContext);
            if (taskProcessor != null) {
                WifiApManager apManager = taskProcessor.apManager;
                // Close the local-only hotspot on exit
                if (apManager != null && Build.VERSION.SDK_INT >= 26 && apManager.hotspotReservation != null) {
                    TransferLog.logDebug("==============Close Local Hot AP When exit================");
                    apManager.hotspotReservation.close();
                    apManager.hotspotReservation = null;
                }
            }
            FileCatalog.getInstance().callbacks.remove(this);
        }
        this.fileListDialog = null;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.packageReceiver);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Code 1000 is the camera request from startSelectedActivity; scan type 0 is passed to the
        // scanner.
        if (requestCode == 1000) {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("scan_type", 0);
            startActivity(intent);
            SplashActivity.showInterstitialAd();
        }
    }

    @Override
    public Collection<PermissionActivity.PermissionGroup> getPermissionGroups() {
        PermissionActivity.PermissionGroup permissionGroup = new PermissionActivity.PermissionGroup();
        permissionGroup.descriptionId = R.string.txt_permission_desc_storage;
        permissionGroup.permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        return Collections.singleton(permissionGroup);
    }

    @Override
    public void onResult(ShareResult shareResult) {
        // A result dialog is shown only when the result exists, is not marked finished, and has a
        // nonzero time and file count. For example, a result with 5 files and 0 spend time shows
        // nothing.
        if (shareResult != null && !shareResult.finished && shareResult.totalSpendTime != 0 && shareResult.fileCount != 0) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_result_show", false);
            ResultDialog resultDialog = new ResultDialog(this);
            resultDialog.activity = this;
            resultDialog.transferResult = shareResult;
            resultDialog.show();
        }
    }

    /**
     * DialogCallback for cancelSendDialog when the user keeps sending: it only dismisses, leaving
     * the selection untouched. The airplane dialog uses its own anonymous callback instead.
     */
    @Override
    public void onContinue() {
        this.cancelSendDialog.dismiss();
    }

    /**
     * Called by the prepare dialog once the send flow's steps are met.
     */
    @Override
    public void onSendReady() {
        startSelectedActivity();
    }

    /**
     * Called by the prepare dialog once the receive flow's steps are met; matches the no-unmet
     * branch of checkReceivePermissions.
     */
    @Override
    public void onReceiveReady() {
        startActivity(new Intent(this, ReceiveQrcodeActivity.class));
        SplashActivity.showInterstitialAd();
    }

    /**
     * This and the following empty methods satisfy the implemented interfaces; the activity does
     * nothing on these events.
     */
    @Override
    public void onRetry() {
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onItemAdded(FileInfo fileInfo) {
    }

    @Override
    public void onItemRemoved(FileInfo fileInfo) {
    }

    @Override
    public void onItemsRemoved() {
    }

    /**
     * The selection size drives the bar. For example, 3 selected items show "3" and enable both
     * buttons, and the icons are swapped out. At 0, the buttons show "0" and the choose prompt and
     * are disabled, without changing which bottom view is visible.
     */
    @Override
    public void onSectionsChanged() {
        int size = FileCatalog.getInstance().itemsByKey.size();
        if (size > 0) {
            setBottomBarVisible(false);
            this.chooseFileCountButton.setEnabled(true);
            this.chooseFileCountButton.setText(String.valueOf(size));
            this.sendFilesButton.setEnabled(true);
            this.sendFilesButton.setText(R.string.send);
            return;
        }
        this.chooseFileCountButton.setText("0");
        this.chooseFileCountButton.setEnabled(false);
        this.sendFilesButton.setEnabled(false);
        this.sendFilesButton.setText(R.string.choose_file_to_send);
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Maps tab positions 0 to 4 to file, video, app, photo and music event names.
     */
    @Override
    public void onPageSelected(int position) {
        StatisticsQueue instance = StatisticsQueue.getInstance();
        String event = null;
        if (position != 0) {
            if (position == 1) {
                event = "tab_video_selected";
            } else if (position == 2) {
                event = "tab_app_selected";
            } else if (position == 3) {
                event = "tab_photo_selected";
            } else if (position == 4) {
                event = "tab_music_selected";
            }
        } else {
            event = "tab_file_selected";
        }
        instance.enqueueSimpleEvent("tab", event, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only here is the flag cleared after startup, so back presses act only while resumed.
        this.inBackground = false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Back presses are ignored from state saving until the next onResume.
        super.onSaveInstanceState(bundle);
        this.inBackground = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set true on start too, so between onStart and onResume the activity still counts as
        // background.
        this.inBackground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.inBackground = true;
    }

    /**
     * transferType 1 marks the send flow and 0 the receive flow. The fragment's listener continues
     * through onSendReady or onReceiveReady.
     */
    public final void startTransferPrepare(List<PrepareStep> steps, int transferType) {
        // The steps are copied into the fragment's list, and it is shown under the tag
        // "TransferPrepareDialog".
        PrepareDialogFragment prepareDialogFragment = new PrepareDialogFragment();
        prepareDialogFragment.listener = this;
        prepareDialogFragment.items.addAll(steps);
        prepareDialogFragment.transferType = transferType;
        prepareDialogFragment.show(getSupportFragmentManager(), "TransferPrepareDialog");
        StatisticsQueue.getInstance().enqueueSimpleEvent("transfer_prepare", "prepare_show", false);
    }

    /**
     * Binds an app-install ad into the exit dialog's view: headline, icon and call-to-action
     * first, then video or a still image. Without video, the ad must carry at least one image,
     * because the first image is read.
     */
    public static void populateNativeAd(TransferMainActivity transferMainActivity, NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView nativeAppInstallAdView) {
        VideoController videoController = nativeAppInstallAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new MainActivityDialogListener(transferMainActivity));
        nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
        nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon));
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((Button) nativeAppInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        MediaView mediaView = (MediaView) nativeAppInstallAdView.findViewById(R.id.appinstall_media);
        ImageView imageView = (ImageView) nativeAppInstallAdView.findViewById(R.id.appinstall_image);
        // Video content uses the MediaView and hides the ImageView; otherwise the reverse holds
        // and the first image is shown.
        if (videoController.hasVideoContent()) {
            nativeAppInstallAdView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            nativeAppInstallAdView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            imageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
        }
        // Attached last, after every asset view has been registered on the ad view.
        nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
    }

    @Override
    public void onPresenterDestroyed() {
    }

    public void onItemsResult() {
    }
}
