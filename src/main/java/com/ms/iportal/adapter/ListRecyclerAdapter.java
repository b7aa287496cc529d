/*
 * Shows a list of text pairs in a RecyclerView, one TextView row per pair. A single click listener
 * is shared by every row, and each row's tag holds the pair's key so the listener can tell which
 * item was tapped.
 */
package com.ms.iportal.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.iportal.R;
import com.ms.iportal.buffer.struct.EPair;

import java.util.List;

/**
 * 列表适配器: 每行显示EPair的值, 行的Tag为其键
 */
public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: changes made by the caller appear only after the adapter is
     * notified.
     */
    private final List<EPair> itemsSource;
    private final View.OnClickListener clickListener;

    public ListRecyclerAdapter(List<EPair> itemsSource, View.OnClickListener clickListener) {
        this.itemsSource = itemsSource;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, and false leaves attaching to the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_recycler, parent, false);
        // The listener is set once per created row and does not change when the row is rebound.
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EPair pair = itemsSource.get(position);
        // Rows are recycled, so the tag is reset on every bind. The row's root view must be a
        // TextView for the cast below.
        holder.itemView.setTag(pair.getKey());
        ((TextView) holder.itemView).setText(pair.getValue());
    }

    @Override
    public int getItemCount() {
        return itemsSource.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
