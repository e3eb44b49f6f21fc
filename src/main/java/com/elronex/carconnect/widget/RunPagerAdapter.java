/*
 * ViewPager calls instantiateItem as a page comes into range and destroyItem as it leaves, then
 * matches views to keys with isViewFromObject; because each key is the view itself, no lookup
 * table is kept.
 */
package com.elronex.carconnect.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RunViewPager's pages: one given view each, the view itself being the page key.
 */
class RunPagerAdapter extends PagerAdapter {

    private final List<View> mViews;

    RunPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a NullPointerException.
        return mViews == null ? 0 : mViews.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
