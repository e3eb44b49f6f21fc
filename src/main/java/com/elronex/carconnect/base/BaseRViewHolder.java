/*
 * Recycler view holder that forwards clicks and long clicks on its item view to optional
 * listeners, passing the view, adapter position, item id and the view's tag. The holder registers
 * itself on the item view only for listeners passed non-null to the three-argument constructor, so
 * the one-argument constructor adds no click handling.
 */
package com.elronex.carconnect.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private OnItemClickListener onItemClickListener;

    private OnItemLongClickListener onItemLongClickListener;

    public BaseRViewHolder(View itemView) {
        super(itemView);

    }

    public BaseRViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
        this(itemView);

        if (onItemClickListener != null) {
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);
        }

        if (onItemLongClickListener != null) {
            this.onItemLongClickListener = onItemLongClickListener;
            itemView.setOnLongClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {

        if (onItemClickListener != null) {

            // The position is read at click time, so it reflects moves since binding; it can be
            // RecyclerView.NO_POSITION while the layout is changing.
            onItemClickListener.onItemClick(v, getAdapterPosition(), getItemId(), v.getTag());

        }

    }

    @Override
    public boolean onLongClick(View v) {

        if (onItemLongClickListener != null) {

            onItemLongClickListener.onItemLongClick(v, getAdapterPosition(), getItemId(), v.getTag());

        }

        // Reports every long click as consumed, so no ordinary click follows it, even when no
        // long-click listener is set.
        return true;
    }

    public interface OnItemClickListener {

        void onItemClick(View v, int position, long id, Object tag);

    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position, long id, Object tag);
    }

}
