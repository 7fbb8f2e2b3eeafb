/*
 * Fills the inherited TransRecyclerAdapter with the given transfer tasks and keeps the
 * RecyclerView and Context on inherited fields. Creating and binding rows are left entirely to the
 * superclass.
 */
package app.filetransfer.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filetransfer.adapter2.TransRecyclerAdapter;
import app.filetransfer.util.FileTask;

import java.util.List;

public class SimpleFileAdapter extends TransRecyclerAdapter {
    public SimpleFileAdapter(Context context, List<FileTask> tasks, RecyclerView recyclerView) {
        // Entries are added to the inherited list, so later changes to the caller's list do not
        // reach the adapter.
        this.transferItems.addAll(tasks);
        this.recyclerView = recyclerView;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }
}
