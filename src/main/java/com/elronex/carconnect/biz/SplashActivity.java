/*
 * Full-screen launch screen. Once the splash layout is shown, an ad image slides in from the left,
 * and when the slide ends a one-second timer replaces this screen with HomeActivity. The timer is
 * shared by the animation listener and onDestroy, which cancels it so that a screen left early
 * does not still open home.
 */
package com.elronex.carconnect.biz;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseActivity;
import com.elronex.carconnect.biz.home.HomeActivity;

/**
 * <pre>
 *     desc   : 启动画面
 * </pre>
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 没有状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features are requested before this call because Android rejects them once content
        // is set. startAnimation then relies on view_parent from this layout.
        setContentView(R.layout.activity_splash);
        startAnimation();
    }

    private void setContentView() {
        View view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);
        // 渐变展示启动屏
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setDuration(1000);
        view.startAnimation(aa);
    }

    private void startAnimation() {
        ViewGroup viewGroup = findViewById(R.id.view_parent);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.img_ad_1);

        viewGroup.addView(imageView);

        // X runs from -0.8 to 0 of the parent's width while Y stays at 0.3 of its height, so in a
        // 1000 px wide parent the image starts 800 px to the left and ends at the left edge.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.8f, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0.3f);
        // Without fill-after, the image would jump back to its start position when the slide ends.
        ta.setFillAfter(true);
        ta.setInterpolator(new AccelerateInterpolator());
        ta.setDuration(1000);

        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Home opens about two seconds after the slide starts: one second of slide, then
                // one second of timer.
                timer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        imageView.startAnimation(ta);
    }

    private CountDownTimer timer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            startHome();
        }
    };

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void startHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back from home does not
        // return here.
        finish();
    }
}
