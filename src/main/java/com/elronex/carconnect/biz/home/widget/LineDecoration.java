/*
 * Outlines every visible child of a RecyclerView with a gray rectangle, giving separators in both
 * directions.
 */
package com.elronex.carconnect.biz.home.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <p>RecyclerView 水平 & 垂直分割线 Decoration</p>
 */
public class LineDecoration extends RecyclerView.ItemDecoration {

    /**
     * Each edge is drawn at the child's current x and y, which include any translation, so the
     * outlines follow items while they animate. For example, a child at x=10, y=20, 100 wide and
     * 50 high gets lines from x 10 to 110 at y 20 and y 70, and from y 20 to 70 at x 10 and x 110.
     * Neighbouring children share edges, so those lines are drawn twice in the same place.
     */
    @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final Paint mPaint = new Paint();
        mPaint.setColor(parent.getContext().getResources().getColor(android.R.color.darker_gray));
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            final View mView = parent.getChildAt(i);
            final float mViewX = mView.getX(), mViewY = mView.getY();
            final int mViewW = mView.getWidth(), mViewH = mView.getHeight();
            final float mViewRight = mViewX + mViewW, mViewBottom = mViewY + mViewH;

            c.drawLine(mViewX, mViewY, mViewRight, mViewY, mPaint);//上
            c.drawLine(mViewX, mViewY, mViewX, mViewBottom, mPaint);//左
            c.drawLine(mViewRight, mViewY, mViewRight, mViewBottom, mPaint);//右
            c.drawLine(mViewX, mViewBottom, mViewRight, mViewBottom, mPaint);//下
        }
        super.onDraw(c, parent, state);
    }
}
