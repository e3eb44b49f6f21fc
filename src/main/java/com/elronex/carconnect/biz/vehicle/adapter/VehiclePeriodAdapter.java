/*
 * Lists track periods in a RecyclerView, one row per ItemPeriod, showing its number, start time
 * and end time. Every row uses the same layout, and its clicks go to the listener given to the
 * constructor through BaseRViewHolder.
 */
package com.elronex.carconnect.biz.vehicle.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseRViewHolder;
import com.elronex.carconnect.biz.vehicle.item.ItemPeriod;

import java.util.List;

public class VehiclePeriodAdapter extends RecyclerView.Adapter {

    private List<ItemPeriod> mList;
    private BaseRViewHolder.OnItemClickListener onItemClickListener;

    public VehiclePeriodAdapter(List<ItemPeriod> mList, BaseRViewHolder.OnItemClickListener onItemClickListener) {
        this.mList = mList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is taken from the item, but onCreateViewHolder ignores it, so every row
        // gets the same layout.
        return mList.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vehicle_period, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemPeriod item = mList.get(position);
        // The item's tag is placed on the row view, where click handling can read it.
        holder.itemView.setTag(item.getItemTag());

        if (holder instanceof MyViewHolder) {
            bindView((MyViewHolder) holder, position, item);
        }
    }

    /**
     * Copies the number, start and end strings straight into the row's three text views, with no
     * formatting.
     */
    private void bindView(MyViewHolder holder, int position, ItemPeriod item) {
        String periodNum = item.getPeriodNum();
        String periodStart = item.getPeriodStart();
        String periodEnd = item.getPeriodEnd();
        holder.tvNum.setText(periodNum);
        holder.tvStartDate.setText(periodStart);
        holder.tvEndDate.setText(periodEnd);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id.
        return position;
    }

    private class MyViewHolder extends BaseRViewHolder {

        private TextView tvNum;
        private TextView tvStartDate;
        private TextView tvEndDate;

        private MyViewHolder(View itemView) {
            // Passing the adapter's listener here is what delivers row clicks to the activity.
            super(itemView, onItemClickListener, null);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvStartDate = itemView.findViewById(R.id.tv_start_date);
            tvEndDate = itemView.findViewById(R.id.tv_end_date);
        }
    }
}
