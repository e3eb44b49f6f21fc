/*
 * Shows a list of ItemTab entries in a RecyclerView, with one adapter_home_tab row per entry
 * showing its name and icon. Each row's id, view type and tag come from its ItemTab. Taps go to
 * the listener handed to the constructor, which each view holder passes on to BaseRViewHolder.
 */
package com.elronex.carconnect.biz.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseRViewHolder;
import com.elronex.carconnect.biz.home.item.ItemTab;

import java.util.List;

public class HomeTabAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list itself, not a copy, so after changing it the caller must notify
     * the adapter or the counts and bound rows fall out of step.
     */
    private List<ItemTab> mList;
    private BaseRViewHolder.OnItemClickListener onItemClickListener;

    public HomeTabAdapter(List<ItemTab> list, BaseRViewHolder.OnItemClickListener onItemClickListener) {
        mList = list;
        this.onItemClickListener = onItemClickListener;
        // Stable ids come from each ItemTab's getItemId, so ids must be unique within the list for
        // RecyclerView to match rows across updates.
        setHasStableIds(true);
    }

    @Override public long getItemId(int position) {
        return mList.get(position).getItemId();
    }

    @Override public int getItemCount() {
        return mList.size();
    }

    @Override public int getItemViewType(int position) {
        return mList.get(position).getItemType();
    }

    /**
     * Every view type gets the same layout and holder, so the type from getItemViewType does not
     * change how a row looks here.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_tab, parent, false);
        return new MyViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemTab itemTab = mList.get(position);
        // The tag is set on the row view for any holder type, before binding, so code that handles
        // the row view can read which ItemTab it shows.
        holder.itemView.setTag(itemTab.getItemTag());
        if (holder instanceof MyViewHolder) {
            bindView((MyViewHolder) holder, position, itemTab);
        }
    }

    private void bindView(final MyViewHolder holder, final int position, final ItemTab itemTab) {
        final String itemName = itemTab.getItemName();
        final int itemIconResID = itemTab.getItemIconResID();
        holder.textView1.setText(itemName);
        holder.imageView1.setImageResource(itemIconResID);
    }

    private class MyViewHolder extends BaseRViewHolder {

        private TextView textView1;
        private ImageView imageView1;

        private MyViewHolder(View itemView) {
            // Hands the adapter's click listener to the base holder; the listener is read from the
            // enclosing adapter, which is why this holder is an inner class rather than a static
            // one.
            super(itemView, onItemClickListener, null);
            textView1 = itemView.findViewById(R.id.text_view_1);
            imageView1 = itemView.findViewById(R.id.image_view_1);
        }
    }
}
