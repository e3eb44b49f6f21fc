/*
 * A ViewPager that draws a row of dot indicators over its pages: one outlined circle per page and
 * one filled circle that slides as the user scrolls. onPageScrolled stores the latest scroll
 * position in fields, and dispatchDraw reads them after the children are drawn. Callers must pass
 * the page count through setCircleNum; with the default of 0 nothing is drawn.
 */
package com.elronex.carconnect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.elronex.carconnect.R;

public class IndicatorViewPager extends ViewPager {

    private int circleNum = 0;

    /**
     * A single Paint is shared by both passes; dispatchDraw switches its style to stroke for the
     * outlines and to fill for the moving dot.
     */
    private Paint circlePaint = new Paint();

    private static final int CIRCLE_RADIUS = 8; // 小圆点半径

    private static final int CIRCLE_GAP = 8; // 小圆点之间间隔的距离

    private static final int CIRCLE_MARGIN_BOTTOM = 20; // 距底部的距离

    /**
     * Does not trigger a redraw on its own; the new count is used the next time dispatchDraw runs.
     */
    public void setCircleNum(int circleNum) {
        this.circleNum = circleNum;
    }

    public IndicatorViewPager(@NonNull Context context) {
        this(context, null);
    }

    public IndicatorViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(2);
        // The dot color is read from R.color.colorPrimary once, in the constructor.
        circlePaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // One page or none gets no indicator.
        if (circleNum > 1) {
            int contentWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
            int contentHeight = getHeight() - (getPaddingTop() + getPaddingBottom());

            // All sizes are raw pixels. With 3 dots the total is 3 * 16 + 2 * 8 = 64. The loop
            // below spaces dot centers 3 * CIRCLE_RADIUS = 24 apart, which equals 2 * radius + gap
            // only while both constants are 8.
            int totalWidth = circleNum * CIRCLE_RADIUS * 2 + (circleNum - 1) * CIRCLE_GAP;
            // 加上当前页的滚动偏移，使圆点随页面内容固定在可见区域
            int cx = (contentWidth - totalWidth) / 2 + CIRCLE_RADIUS + position * contentWidth + positionOffsetPixels;
            // The dots' center line sits CIRCLE_MARGIN_BOTTOM pixels above the padded content
            // height.
            int cy = contentHeight - CIRCLE_MARGIN_BOTTOM;
            circlePaint.setStyle(Paint.Style.STROKE);
            for (int index = 0; index < circleNum; index++) {
                int interval = CIRCLE_RADIUS * 3 * index;
                canvas.drawCircle(cx + interval, cy, CIRCLE_RADIUS, circlePaint);
            }
            // The filled dot is drawn after the outlines so that it covers the outline of the
            // current page.
            circlePaint.setStyle(Paint.Style.FILL);
            int interval = CIRCLE_RADIUS * 3 * position;
            // The filled dot slides by the fractional scroll. At position 1 with offset 0.5 it
            // sits 24 + 12 = 36 pixels right of the first center.
            float movement = CIRCLE_RADIUS * 3 * positionOffset;
            canvas.drawCircle(cx + interval + movement, cy, CIRCLE_RADIUS, circlePaint);
        }
    }

    private int position;
    private float positionOffset;
    private int positionOffsetPixels;

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The superclass call comes first so that the pager's own scroll dispatch runs before the
        // draw state is updated.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Kept for dispatchDraw, which assumes every page is exactly contentWidth wide with no page
        // margin.
        this.position = position;
        this.positionOffset = positionOffset;
        this.positionOffsetPixels = positionOffsetPixels;
    }
}
