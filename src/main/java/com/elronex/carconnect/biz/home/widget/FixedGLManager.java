package com.elronex.carconnect.biz.home.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that never scrolls by itself, as it sits inside a RecyclerScrollView that scrolls it.
 */
public class FixedGLManager extends GridLayoutManager {

    public FixedGLManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
