/*
 * RecyclerView adapter for the receive list. It only fills in the fields that TransRecyclerAdapter
 * works with.
 */
package app.filetransfer.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.filetransfer.adapter2.TransRecyclerAdapter;

import java.util.List;

/**
 * Copies the given items into transferItems. All view creation and binding is left to
 * TransRecyclerAdapter.
 */
public class ReceiveListAdapter extends TransRecyclerAdapter {
    public ReceiveListAdapter(Context context, List items, RecyclerView rv) {
        // addAll copies the elements, so later changes to the caller's list do not reach the
        // adapter. A null list would throw here.
        this.transferItems.addAll(items);
        this.context = context;
        recyclerView = rv;
    }

    /**
     * Both overrides only delegate to the parent, so the parent decides the view types and the
     * binding.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

}
