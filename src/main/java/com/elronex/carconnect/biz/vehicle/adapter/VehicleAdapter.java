/*
 * Feeds a RecyclerView with the vehicle list and keeps a trailing "add vehicle" row after the
 * vehicles. Items whose type equals VIEW_TYPE_ADD use the add layout; every other item uses the
 * vehicle row. A remove mode, toggled by setRemoveVisible, decides whether each row shows its
 * delete icon or the selection check at vehiclePosition. Row clicks go to the listener passed in,
 * and delete taps go to OnItemRemoveListener.
 */
package com.elronex.carconnect.biz.vehicle.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseRViewHolder;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;

import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter {

    /**
     * Compared with each item's getItemType in onCreateViewHolder to choose the add layout.
     */
    private int VIEW_TYPE_ADD = 1;
    private List<ItemVehicle> mList;
    private BaseRViewHolder.OnItemClickListener onItemClickListener;
    /**
     * True while remove mode is on; it decides which icon bindView shows on every row.
     */
    private boolean isVisible = false;
    /**
     * -1 matches no position, so no row shows the selection check.
     */
    private int vehiclePosition = -1;
    private OnItemRemoveListener onItemRemoveListener;

    public void setVehiclePosition(int vehiclePosition) {
        this.vehiclePosition = vehiclePosition;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener onItemRemoveListener) {
        this.onItemRemoveListener = onItemRemoveListener;
    }

    /**
     * Flips remove mode, redraws every row, and returns the new state, so the caller can update
     * its own UI.
     */
    public boolean setRemoveVisible() {
        isVisible = !isVisible;
        notifyDataSetChanged();
        return isVisible;
    }

    /**
     * Inserts just before the last entry, keeping the add row at the end. Example: [A, B, add] has
     * size 3, so C goes in at index 2, giving [A, B, C, add].
     */
    public void addVehicle(ItemVehicle itemVehicle) {
        mList.add(mList.size() - 1, itemVehicle);
        notifyDataSetChanged();
    }

    /**
     * The add entry is appended to the list object passed in, so the caller's list grows by one. A
     * null list is replaced by a new list that holds only the add entry.
     */
    public VehicleAdapter(List<ItemVehicle> mList, BaseRViewHolder.OnItemClickListener onItemClickListener, int vehiclePosition) {
        this.mList = mList;
        this.onItemClickListener = onItemClickListener;
        this.vehiclePosition = vehiclePosition;
        addAdd();
    }

    // Appends the trailing "add vehicle" entry
    private void addAdd() {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        ItemVehicle itemVehicle = new ItemVehicle();
        itemVehicle.setItemType(VIEW_TYPE_ADD);
        mList.add(itemVehicle);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vehicle_add, parent, false);
            return new AddViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vehicle_rview, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemVehicle item = mList.get(position);
        // The item's tag is stored on the row view, where click handling can read it.
        holder.itemView.setTag(item.getItemTag());

        if (holder instanceof MyViewHolder) {
            bindView((MyViewHolder) holder, position, item);
        } else if (holder instanceof AddViewHolder) {
            bindAddVehicleView((AddViewHolder) holder, position, item);
        }
    }

    private void bindView(MyViewHolder holder, int position, ItemVehicle item) {
        String vehicleId = item.getVehicleId();
        String vehicleNum = item.getVehicleNum();
        String vehicleBrand = item.getVehicleBrand();
        holder.tvVehicleId.setText(vehicleId);
        holder.tvVehicleNum.setText(vehicleNum);
        holder.tvVehicleBrand.setText(vehicleBrand);
        // In remove mode every row shows the delete icon and hides the check. Otherwise only the
        // row at vehiclePosition shows the check; for example, with vehiclePosition 2 only the
        // third row shows it.
        if (isVisible) {
            holder.ivVehicleDelete.setVisibility(View.VISIBLE);
            holder.ivVehicleSelect.setVisibility(View.INVISIBLE);
        } else {
            holder.ivVehicleDelete.setVisibility(View.INVISIBLE);
            if (position == vehiclePosition) {
                holder.ivVehicleSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivVehicleSelect.setVisibility(View.INVISIBLE);
            }
        }

        holder.ivVehicleDelete.setOnClickListener((view) -> {
            if (onItemRemoveListener != null) {
                // position is captured at bind time and passed as pos, id and tag, with a null
                // view.
                onItemRemoveListener.onItemRemove(null, position, position, position);
            }
        });
    }

    /**
     * The add row needs no data bound to it; its click still goes through the listener given to
     * AddViewHolder.
     */
    private void bindAddVehicleView(AddViewHolder holder, int position, ItemVehicle item) {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class MyViewHolder extends BaseRViewHolder {

        TextView tvVehicleId;
        TextView tvVehicleNum;
        TextView tvVehicleBrand;
        ImageView ivVehicleDelete;
        ImageView ivVehicleSelect;

        private MyViewHolder(View itemView) {
            super(itemView, onItemClickListener, null);
            tvVehicleId = itemView.findViewById(R.id.tv_vehicle_id);
            tvVehicleNum = itemView.findViewById(R.id.tv_vehicle_num);
            tvVehicleBrand = itemView.findViewById(R.id.tv_vehicle_brand);
            ivVehicleDelete = itemView.findViewById(R.id.iv_vehicle_delete);
            ivVehicleSelect = itemView.findViewById(R.id.iv_vehicle_select);
        }
    }

    private class AddViewHolder extends BaseRViewHolder {

        private AddViewHolder(View itemView) {
            super(itemView, onItemClickListener, null);
        }
    }

    public interface OnItemRemoveListener {
        void onItemRemove(View view, int pos, long id, Object tag);
    }
}
