/*
 * Intro page shown before fingerprint setup. Every way out (the jump button, the set button and
 * back) finishes this page and starts HomeActivity. The set button then also opens
 * FingerprintActivity, which is started last and so lands above home. The checkbox stores its
 * state as a preference under FingerUtil.KEY_FINGER_NOSHOW on each change.
 */
package com.elronex.carconnect.biz.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.set.util.FingerUtil;
import com.elronex.carconnect.util.PrefUtil;

/**
 * 指纹说明页
 */

public class FingerIntroActivity extends BizActivity {

    private PrefUtil prefUtil;

    public static void start(Context context) {
        Intent starter = new Intent(context, FingerIntroActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView so the checkbox listener always has a PrefUtil to write
        // to.
        prefUtil = new PrefUtil(this);
        setContentView(R.layout.activity_finger_intro);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_fingerprint_set).setOnClickListener(this);
        findViewById(R.id.tv_fingerprint_jump).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.agree_checkbox)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 不再显示
            prefUtil.putBoolean(FingerUtil.KEY_FINGER_NOSHOW, isChecked);
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fingerprint_jump:
                goHome();
                break;
            case R.id.tv_fingerprint_set:
                // Home is started before FingerprintActivity, so FingerprintActivity ends up on
                // top and back from it returns to home.
                goHome();
                FingerprintActivity.start(FingerIntroActivity.this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never just closes this page; it always goes through goHome.
        goHome();
    }

    private void goHome() {
        finish();
        HomeActivity.start(FingerIntroActivity.this);
    }

}
