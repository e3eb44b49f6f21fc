/*
 * A ScrollView that takes over a gesture once the finger has moved vertically further than the
 * system touch slop, so a nested scrolling child such as a RecyclerView keeps only taps and small
 * moves.
 */
package com.elronex.carconnect.biz.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * <p>修复 RecyclerView 嵌套在 ScrollView 中滑动冲突</p>
 */
public class RecyclerScrollView extends ScrollView {

    private int touch;
    private int slop;

    public RecyclerScrollView(Context context) {
        super(context);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSlop(context);
    }

    /**
     * ACTION_DOWN stores the screen Y, which does not shift as this view scrolls. On each move, a
     * distance greater than slop makes this view intercept the gesture. With a slop of 8 and a
     * down at 300, a move to 305 is passed on and a move to 310 is taken.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs((int) ev.getRawY() - touch) > slop) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The slop is scaled for display density and is read once, in each constructor.
     */
    private void setSlop(Context context) {
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
