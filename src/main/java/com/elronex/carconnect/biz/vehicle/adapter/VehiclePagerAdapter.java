/*
 * Supplies the ViewPager with one page per vehicle, showing its id, number and brand. Each page
 * also has previous and next arrows that are hidden at the ends of the list. Page, arrow and
 * page-body clicks report the page position to an optional OnItemClickListener. The page view
 * itself serves as the key object, so instantiateItem, isViewFromObject and destroyItem all work
 * with that same View.
 */
package com.elronex.carconnect.biz.vehicle.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;

import java.util.List;

public class VehiclePagerAdapter extends PagerAdapter {

    private List<ItemVehicle> mList;
    /**
     * Optional; every click handler checks it for null before calling it, so clicks before it is
     * set do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public VehiclePagerAdapter(List<ItemVehicle> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked for a page.
        return mList == null ? 0 : mList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated without a parent and added to the container manually below. The parent check
        // detaches the view first in case it is already attached somewhere else.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_vehicle_pager, null);
        initView(view, position);

        ViewParent viewParent = view.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(view);
        }
        container.addView(view);

        // The view is returned as the page key, which isViewFromObject then matches by identity.
        return view;
    }

    private void initView(View view, final int position) {
        TextView tvVehicleId = view.findViewById(R.id.tv_vehicle_id);
        TextView tvVehicleNum = view.findViewById(R.id.tv_vehicle_num);
        TextView tvVehicleBrand = view.findViewById(R.id.tv_vehicle_brand);
        ImageView ivVehiclePrevious = view.findViewById(R.id.iv_vehicle_previous);
        ImageView ivVehicleNext = view.findViewById(R.id.iv_vehicle_next);

        // Example: with 3 vehicles, page 0 hides previous, page 2 hides next, and page 1 shows
        // both. A single vehicle hides both arrows.
        int size = mList.size();
        if (position == 0) {
            ivVehiclePrevious.setVisibility(View.GONE);
        } else {
            ivVehiclePrevious.setVisibility(View.VISIBLE);
        }
        if (position == size - 1) {
            ivVehicleNext.setVisibility(View.GONE);
        } else {
            ivVehicleNext.setVisibility(View.VISIBLE);
        }

        // position is captured when the page is built, so each arrow reports its own page index.
        ivVehiclePrevious.setOnClickListener((v) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onPreviousClick(v, position);
            }
        });
        ivVehicleNext.setOnClickListener((v) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onNextClick(v, position);
            }
        });

        ItemVehicle item = mList.get(position);
        tvVehicleId.setText(item.getVehicleId());
        tvVehicleNum.setText(item.getVehicleNum());
        tvVehicleBrand.setText(item.getVehicleBrand());

        view.setOnClickListener((v) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the page view, so removing it from the container is all the cleanup
        // there is.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public interface OnItemClickListener {
        void onPreviousClick(View v, int pos);

        void onNextClick(View v, int pos);

        void onItemClick(View v, int pos);
    }
}
