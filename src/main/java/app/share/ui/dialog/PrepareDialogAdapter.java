/*
 * Shows a checklist of PrepareStep rows, each with a title, explanation, icon and an action button
 * whose clicks go to the OnPrepareItemClickListener with that step. refreshStatus rechecks the
 * device state behind each listed step and swaps the action button for a success icon on rows
 * whose condition holds. It then appends the step named by its first argument when
 * PrepareStep.isStepUnmet reports it unmet and that step is not listed yet. Rows are reached
 * through the inherited getCachedHolder, so only rows that currently have a holder are updated.
 */
package app.share.ui.dialog;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.filetransfer.adapter2.FileListAdapter;
import app.share.model.PrepareStep;
import d.c.a.a.a.b.i.bluetooth.BluetoothHelper;
import d.c.a.a.a.b.i.wifi.WifiHotspotManager;
import app.wifi.check.WifiConnectivityHelper;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.util.ArrayList;
import java.util.List;

public class PrepareDialogAdapter extends FileListAdapter<PrepareDialogAdapter.PrepareItemHolder> {

    /**
     * Receives the step whose action button was pressed.
     */
    public interface OnPrepareItemClickListener {
        void onItemClick(PrepareStep step);
    }

    public List<PrepareStep> items = new ArrayList<>();

    public OnPrepareItemClickListener listener;

    /**
     * Works in two passes: first it refreshes rows from live device state, then it may append one
     * step. The two arguments only affect the second pass.
     */
    public void refreshStatus(int unSatisfiedIndex, int requirement) {
        boolean alreadyListed = false;
        for (int i = 0; i < items.size(); i++) {
            // A row without a cached holder is skipped and keeps whatever its views showed.
            PrepareItemHolder itemHolder = (PrepareItemHolder) getCachedHolder(i);
            int stepIndex = items.get(i).stepIndex;
            boolean unmet = false;
            if (itemHolder != null) {
                // A step is unmet while Wi-Fi, Bluetooth or location is off, the hotspot is on or a
                // VPN is up; such a row shows its action button.
                switch (stepIndex) {
                    case 1:
                        unmet = !BluetoothHelper.getInstance().adapter.isEnabled();
                        break;
                    case 4:
                        unmet = !AppUtils.isLocationEnabled();
                        break;
                    case 0:
                        WifiManager wifiManager = WifiConnectivityHelper.getInstance().wifiManager;
                        // With no WifiManager, the Wi-Fi step counts as met.
                        if (wifiManager != null) {
                            unmet = !wifiManager.isWifiEnabled();
                        }
                        break;
                    case 2:
                        unmet = WifiHotspotManager.getInstance().isHotspotEnabled();
                        break;
                    case 3:
                        unmet = WifiConnectivityHelper.getInstance().isVpnConnected();
                        break;
                    // Step indexes outside 0 to 4 stay unmet = false and so always count as met.
                    default:
                        break;
                }
                final boolean met = !unmet;

                if (itemHolder.actionButton != null){
                    // INVISIBLE rather than GONE, so the button and the icon keep their space and
                    // the row does not change size.
                    itemHolder.actionButton.setVisibility(met ? View.INVISIBLE : View.VISIBLE);
                }

                if (itemHolder.successIcon != null) {
                    itemHolder.successIcon.setVisibility(met ? View.VISIBLE : View.INVISIBLE);
                }

            }
        }

        if (PrepareStep.isStepUnmet(unSatisfiedIndex, requirement)) {
            for (int i = 0; i < items.size(); i++) {
                // Matching on stepIndex keeps one row per step, even when refreshStatus is called
                // repeatedly with the same index.
                if (items.get(i).stepIndex == unSatisfiedIndex) {
                    alreadyListed = true;
                    break;
                }
            }


            if (!alreadyListed) {
                // The step is appended and reported at the last index; for example, 2 rows become
                // 3 and row 2 is inserted. The first pass has already run, so the new row's button
                // and icon are not set until the next refreshStatus.
                items.add(PrepareStep.forIndex(unSatisfiedIndex));
                mObservable.notifyItemRangeInserted(items.size() -1, 1);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        PrepareItemHolder holder = (PrepareItemHolder)viewHolder;

        holder.titleText.setText(items.get(position).title);
        holder.explainText.setText(items.get(position).description);
        holder.iconView.setImageResource(items.get(position).iconRes);
        // Each step supplies its own button label, so rows differ only by their PrepareStep data.
        holder.actionButton.setText(items.get(position).actionText);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the step up at click time by the position captured at bind time.
                listener.onItemClick(items.get(position));
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prepare_dialog, parent, false);
        return new PrepareItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the steps into the adapter's own list; recyclerView goes to the inherited field that
     * getCachedHolder relies on.
     */
    public PrepareDialogAdapter(List<PrepareStep> items, Context context, OnPrepareItemClickListener listener, RecyclerView recyclerView) {
        super();
        this.items.addAll(items);
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    public class PrepareItemHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView explainText;
        public ImageView iconView;
        public ImageView successIcon;
        public Button actionButton;
        public PrepareItemHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.item_title);
            this.explainText = view.findViewById(R.id.item_explan);
            this.actionButton = view.findViewById(R.id.dialog_btn);
            this.iconView = view.findViewById(R.id.dialog_icon);
            this.successIcon = view.findViewById(R.id.success_icon);

        }
    }
}
