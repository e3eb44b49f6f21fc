package com.elronex.carconnect.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * The SMS code countdown. Call on the main thread.
 */
public class TimerUtil {

    private static final int SECONDS = 60;

    private static TimerUtil sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTick;
    private Button mButton;
    private CharSequence mText;
    private boolean mEnabled;

    public static synchronized TimerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TimerUtil();
        }
        return sInstance;
    }

    /**
     * Disables the button and shows the seconds left ("60s" ... "1s"), then gives back its text
     * and state. A running countdown ends first; one whose activity is finishing stops early.
     */
    public void start(Activity activity, Button button) {
        stop();
        mButton = button;
        mText = button.getText();
        mEnabled = button.isEnabled();
        button.setEnabled(false);
        final int[] left = {SECONDS};
        mTick = new Runnable() {
            @Override
            public void run() {
                if (left[0] <= 0 || activity.isFinishing()) {
                    stop();
                    return;
                }
                button.setText(left[0] + "s");
                left[0]--;
                mHandler.postDelayed(this, 1000);
            }
        };
        mTick.run();
    }

    private void stop() {
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
            mTick = null;
            mButton.setText(mText);
            mButton.setEnabled(mEnabled);
            mButton = null;
        }
    }
}
