/*
 * A RelativeLayout that fills itself with a ViewPager, lays a row of indicator dots along its
 * bottom, advances the page every three seconds and reports a near-stationary tap as an item
 * click. setViewPagerViews supplies the pages, builds the dots, attaches the adapter and
 * listeners, and starts a background thread running run(). That thread advances the shared
 * position and posts it through pagerHandler, which calls setCurrentItem on the thread that
 * created the view. onPageSelected then writes the selected index back into position and recolors
 * the dots. The touch listener pauses advancing while a finger is down or moving, and stop() ends
 * the loop.
 */
package com.elronex.carconnect.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elronex.carconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动滚动的可点击的 ViewPager
 *
 */
public class RunViewPager extends RelativeLayout implements Runnable {

    private ViewPager viewPager;
    private LinearLayout viewDots;
    private List<View> views;
    private List<ImageView> dots;
    private Thread thread;
    /**
     * Current page index, written by the background loop and by onPageSelected, and read by the
     * touch listener when reporting a click.
     */
    private int position = 0;
    private AdapterView.OnItemClickListener onItemClickListener;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int selectPosition) {
            // Syncing position with manual swipes makes the next auto-advance continue from the
            // page the user chose, and makes clicks report the page being shown.
            position = selectPosition;
            for (int i = 0; i < dots.size(); i++) {
                if (selectPosition == i) {
                    dots.get(i).setBackgroundResource(R.drawable.bg_dot_focused);
                } else {
                    dots.get(i).setBackgroundResource(R.drawable.bg_dot_normal);
                }
            }

        }
    };


    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing isContinue pauses the advance loop while the finger is down, so the
                    // page does not jump during a drag.
                    isContinue = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isContinue = false;
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getX() - downX;
                    float upY = event.getY() - downY;
                    // A tap is a release within 10 pixels of the press on both axes: a press at
                    // (100, 50) released at (106, 58) gives 6 and 8 and counts as a click, while a
                    // 12-pixel drift counts as a swipe.
                    if (Math.abs(upX) <= 10 && Math.abs(upY) <= 10) {
                        // No parent or view is passed; the page index is given as both position
                        // and id.
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(null, null, position, position);
                    }
                    isContinue = true;
                    break;
                default:
                    isContinue = true;
                    break;
            }
            // Returning false leaves the event to the ViewPager, so swiping still works.
            return false;
        }
    };

    public RunViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public RunViewPager(Context context) {
        this(context, null);
    }

    public RunViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        viewPager = new ViewPager(getContext());
        LayoutParams viewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, viewParams);

        viewDots = new LinearLayout(getContext());
        viewDots.setGravity(Gravity.CENTER);
        LayoutParams dotParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dotParams.addRule(ALIGN_PARENT_BOTTOM);
        dotParams.bottomMargin = dp2px(5);
        addView(viewDots, dotParams);
    }

    public void setViewPagerViews(List<View> views, AdapterView.OnItemClickListener onItemClickListener) {
        this.views = views;
        this.onItemClickListener = onItemClickListener;
        // Dots are built only for two or more pages, so a single page shows no indicator.
        if (views != null && views.size() > 1)
            addDots(views.size());

        viewPager.setAdapter(new RunPagerAdapter(views));
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOnTouchListener(touchListener);

        // A running thread is reused; one that ended (no views yet) is created again.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    private void addDots(int size) {
        dots = new ArrayList<>();
        viewDots.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView view = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(10), dp2px(10));
            params.setMargins(dp2px(2), 0, dp2px(2), 0);
            view.setLayoutParams(params);

            // The first dot starts focused to match page 0, which the adapter shows first.
            if (i == 0)
                view.setBackgroundResource(R.drawable.bg_dot_focused);
            else
                view.setBackgroundResource(R.drawable.bg_dot_normal);
            dots.add(view);
            viewDots.addView(view);
        }
    }

    private volatile boolean isAlive = true;
    private volatile boolean isContinue = true;

    public void stop() {
        isAlive = false;
    }

    @Override
    public void run() {
        // With no pages the thread ends at once, which lets the next setViewPagerViews call start
        // a fresh one.
        if (views == null || views.size() == 0)
            return;

        while (isAlive) {
            if (isContinue) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The index wraps to the first page: with 3 views, position 2 becomes (2 + 1) % 3
                // = 0.
                position = (position + 1) % views.size();
                // The index travels as the message's what field, because the page change must be
                // made by the handler rather than by this background thread.
                pagerHandler.sendEmptyMessage(position);
            }
        }
    }

    private Handler pagerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            viewPager.setCurrentItem(what);
            super.handleMessage(msg);
        }
    };

    private int dp2px(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 5 dp gives 7.5
        // + 0.5 = 8 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
