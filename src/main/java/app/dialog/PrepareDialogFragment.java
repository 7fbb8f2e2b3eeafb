/*
 * Bottom-anchored dialog that walks the user through the device prerequisites for a transfer:
 * Wi-Fi, Bluetooth, hotspot, VPN and location, shown as steps 0 to 4 of a PrepareDialogAdapter.
 * onStart() builds the views and a WifiStateMonitor whose state callbacks refresh single step
 * rows. onResume() and onActivityResult() re-check steps after the user returns from system
 * settings. Tapping a step either switches a radio on directly or opens the matching settings
 * screen. After every refresh, updateNextButton() shows the next-step button only when no step is
 * unmet for transferType; NextStepClickListener then notifies listener and dismisses.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentHostCallback;
import androidx.recyclerview.widget.LinearLayoutManager;

import d.c.a.a.a.b.i.bluetooth.BluetoothHelper;
import app.filetransfer.stats.StatisticsQueue;
import app.loader.WifiStateMonitor;
import app.share.model.PrepareStep;
import app.share.ui.dialog.PrepareDialogAdapter;
import app.util3.ThreadUtil;
import app.wifi.check.WifiConnectivityHelper;
import d.c.a.a.a.b.i.wifi.WifiHotspotManager;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ready to send popup window
 */
public class PrepareDialogFragment extends DialogFragment implements View.OnClickListener, PrepareDialogAdapter.OnPrepareItemClickListener, WifiStateMonitor.WifiStateListener {
    /**
     * Step rows shown by the adapter; this list is passed to PrepareDialogAdapter as is.
     */
    public List<PrepareStep> items = new ArrayList<>();
    public MaxHeightRecyclerView recyclerView;
    public PrepareDialogAdapter prepareAdapter;
    public ImageView closeButton;
    public Button nextStepButton;
    public TextView hotpotCreateText;

    public WifiStateMonitor wifiStateMonitor;
    public PrepareListener listener;
    /**
     * Decides which listener method the next-step button calls (1 send, 0 receive) and is passed
     * to every step check and refresh.
     */
    public int transferType;

    /**
     * Views are bound only when mDialog, getActivity(), the window and getContext() are all present. onResume(),
     * updateNextButton() and the state callbacks dereference prepareAdapter and nextStepButton, so
     * they rely on this having inflated the layout.
     */
    @Override
    public void onStart() {
        // Sets mCalled itself instead of calling super.onStart(), then shows mDialog directly.
        mCalled = true;
        if (this.mDialog != null) {
            mViewDestroyed = false;
            this.mDialog.show();
        }
        if (this.mDialog != null && getActivity() != null) {
            Window dialogWindow;
            if (getActivity().getWindowManager() != null && (dialogWindow = this.mDialog.getWindow()) != null) {
                View inflate = null;
                if (dialogWindow != null && getActivity() != null && getContext() != null) {
                    dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_for_app);
                    inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prepare_list, null);
                    this.mDialog.setContentView(inflate);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
                    params.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);
                    inflate.setLayoutParams(params);
                    this.mDialog.setCanceledOnTouchOutside(false);
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // window width   screen * 95%
                    dialogWindow.setLayout((int) (dm.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
                    WindowManager.LayoutParams params2 = dialogWindow.getAttributes();
                    // With BOTTOM gravity, y is the offset from the screen's bottom edge, so the
                    // dialog sits dialog_margin_bottom above it.
                    params2.y = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);
                    dialogWindow.setAttributes(params2);
                }
                // inflate is null when the window or context was missing, which leaves every view
                // field, the adapter and the monitor unset.
                if (inflate != null) {
                    nextStepButton = (Button) inflate.findViewById(R.id.next_step);
                    nextStepButton.setOnClickListener(new NextStepClickListener(this));
                    closeButton = (ImageView) inflate.findViewById(R.id.close);
                    closeButton.setOnClickListener(this);
                    hotpotCreateText = inflate.findViewById(R.id.hotpot_create);
                    recyclerView = inflate.findViewById(R.id.dialog_recycler);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    prepareAdapter = new PrepareDialogAdapter(items, getContext(), this, recyclerView);
                    recyclerView.setAdapter(prepareAdapter);
                    // Its state callbacks use prepareAdapter, which is created just above. The
                    // monitor of an earlier start is unregistered before it is replaced.
                    if (wifiStateMonitor != null) {
                        wifiStateMonitor.unregister();
                    }
                    wifiStateMonitor = new WifiStateMonitor(getContext(), this);
                }
            }
        }
    }

    @Override
    public void onResume() {
        mCalled = true;
        // The VPN step (3) and the button are re-checked on every resume, so a VPN toggled in
        // another app is reflected on return; prepareAdapter must already exist from onStart().
        PrepareDialogAdapter myAdapter = prepareAdapter;
        WifiConnectivityHelper.getInstance().isVpnConnected();
        myAdapter.refreshStatus(3, transferType);
        updateNextButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1104 returns from the write-settings screen: if writing is now allowed, or the API level
        // is below 23, and the hotspot is off, the tether settings open next. 1103 returns from
        // location settings and refreshes step 4. Other request codes, including 1101 from the
        // tether screen, are ignored.
        if (requestCode != 1104) {
            if (requestCode == 1103) {
                PrepareDialogAdapter myAdapter = prepareAdapter;
                // 4 is the location service step
                PrepareStep.isStepUnmet(4, transferType);
                myAdapter.refreshStatus(4, transferType);
            }
        } else if ((Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(getContext()) : true) && !WifiHotspotManager.getInstance().isHotspotEnabled()) {
            openTetherSettings();
        }
    }


    /**
     * Open Android hotspot settings page
     */
    public final void openTetherSettings() {
        // The explicit settings component may be absent on some devices; the resulting
        // ActivityNotFoundException is only logged, so nothing opens.
        try {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));
            // Its result arrives as 1101, which onActivityResult() does not act on.
            startActivityForResult(intent, 1101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), mTheme);
        // requestFeature must run before any content is set, which happens later in onStart().
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void onClick(View v) {
        int id = v.getId();
        // Only the close button uses this listener; the next-step button has its own
        // NextStepClickListener.
        if (id == R.id.close) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("transfer_prepare", "prepare_close", false);
            dismissInternal(false, false);
        }
    }

    /**
     * Releases the Wi-Fi monitor and the adapter created in onStart(). Both stay null if onStart() never bound
     * the views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wifiStateMonitor != null) {
            wifiStateMonitor.unregister();
        }
        if (prepareAdapter != null) {
            prepareAdapter.release();
        }
    }

    /**
     * stepIndex picks the action: 0 turns Wi-Fi on if it is off, 1 enables Bluetooth, 2 handles
     * the hotspot, 3 opens VPN settings and 4 opens location settings; other values do nothing.
     * The rows themselves are refreshed later by the state callbacks, onResume() or
     * onActivityResult(), not here.
     */
    public void onItemClick(PrepareStep prepareItem) {
        int i = prepareItem.stepIndex;
        if (i == 0) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("transfer_prepare", "prepare_open_wlan", false);
            WifiConnectivityHelper wifiHelper = WifiConnectivityHelper.getInstance();
            // Wi-Fi is only switched on, never off, so tapping the step when Wi-Fi is already on
            // just logs the event.
            if (!wifiHelper.wifiManager.isWifiEnabled()) {
                wifiHelper.wifiManager.setWifiEnabled(true);
            }
        } else if (i == 1) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("transfer_prepare", "prepare_open_bluetooth", false);
            BluetoothHelper.getInstance().adapter.enable();
        } else if (i == 2) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("transfer_prepare", "prepare_close_hotspot", false);
            boolean allowHotspotWrite = true;
            // Below API 23, writing system settings is treated as allowed, so the hotspot path
            // goes straight to the tether check.
            if (Build.VERSION.SDK_INT >= 23) {
                allowHotspotWrite = Settings.System.canWrite(getContext());
            } else {
                allowHotspotWrite = true;
            }
            if (!allowHotspotWrite) {
                Intent intent2 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent2, 1104);// Open settings for change system settings permission
                // The guide is posted 500 ms after the write-settings screen is requested; that
                // screen's result comes back as 1104.
                ShowPermissionGuideTask guideTask = new ShowPermissionGuideTask(this);
                // Show the permission settings guide page for the hotspot switch
                ThreadUtil.mainHandler.postDelayed(guideTask, 500);
            } else if (!WifiHotspotManager.getInstance().isHotspotEnabled()) {
                openTetherSettings();
            }
        } else if (i != 3) {
            // Step 4 logs no statistics event, unlike steps 0 to 3.
            if (i == 4) {
                // Open the system positioning service switch
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1103);
            }
        } else {
            StatisticsQueue.getInstance().enqueueSimpleEvent("transfer_prepare", "prepare_close_vpn", false);
            Intent vpn = new Intent("android.net.vpn.SETTINGS");
            // Goes through the host with request code -1, so no result is delivered, and the VPN
            // step is re-checked in onResume() instead.
            FragmentHostCallback host = this.mHost;
            if (host != null) {
                // A null mHost raises IllegalStateException instead of opening the VPN settings.
                host.onStartActivityFromFragment(this, vpn, -1, null);
            } else {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
        }
    }


    @SuppressLint("WrongConstant")
    public final void updateNextButton() {
        // Requires nextStepButton to have been bound by onStart().
        Button button = this.nextStepButton;
        int i = this.transferType;
        byte visible = 0;
        // The button is visible only when none of steps 0–4 is unmet for transferType; any unmet
        // step hides it with GONE.
        if (!PrepareStep.isStepUnmet(0, i) && !PrepareStep.isStepUnmet(3, i) && !PrepareStep.isStepUnmet(2, i) && !PrepareStep.isStepUnmet(1, i) && !PrepareStep.isStepUnmet(4, i)) {
            visible = 1;
        }
        // For example, with only step 2 unmet, the condition short-circuits at the third check and
        // the button becomes GONE.
        button.setVisibility(visible == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Only states 7 and 8 refresh the Bluetooth row (step 1); every state still re-evaluates the
     * button.
     */
    public void onBluetoothState(int newState) {
        if (newState == 7 || newState == 8) {
            prepareAdapter.refreshStatus(1, transferType);
        }
        updateNextButton();
    }

    /**
     * Only states 5 and 6 refresh the hotspot row (step 2); every state still re-evaluates the
     * button.
     */
    public void onHotspotState(int newState) {
        if (newState == 5 || newState == 6) {
            prepareAdapter.refreshStatus(2, transferType);
        }
        updateNextButton();
    }

    /**
     * Only states 1 and 3 refresh the Wi-Fi row (step 0); every state still re-evaluates the
     * button.
     */
    public void onWifiState(int newState) {
        if (newState == 1 || newState == 3) {
            prepareAdapter.refreshStatus(0, transferType);
        }
        updateNextButton();
    }

    /**
     * NextStepClickListener calls onSendReady when transferType is 1 and onReceiveReady when it is 0.
     */
    public interface PrepareListener {
        void onSendReady();

        void onReceiveReady();
    }
}
