/*
 * Base for business screens that share one frame layout. setContentView(int) loads the frame, puts
 * the caller's layout into the frame's content container, wires the toolbar's left button to back
 * navigation, then runs initView and initData in that order. Subclasses therefore call
 * setContentView once from onCreate and look up their views in initView. Activity results are only
 * logged here.
 */
package com.elronex.carconnect.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elronex.carconnect.R;
import com.elronex.carconnect.util.LogU;

/**
 * <pre>
 *     desc   : 业务模块基类
 * </pre>
 */
public abstract class BizActivity extends BaseActivity {

    /**
     * 传参用的键值
     */
    protected static final String KEY_LIST = "KEY_LIST";
    protected static final String KEY_VEHICLEID = "KEY_VEHICLEID";
    protected static final String KEY_START = "KEY_START";
    protected static final String KEY_END = "KEY_END";

    /**
     * setContentView 内容Layout，0-空
     */
    protected static final int LAYOUT_NULL = 0;

    @Override
    public void setContentView(int layoutId) {
        initViewData = false;
        // The frame becomes the window content, and the requested layout ends up inside
        // view_content.
        super.setContentView(R.layout.activity_biz);
        // Content must be in place before initView runs, or subclass lookups by view id would
        // return null.
        setContent(layoutId);
        initBizToolbar();
        initView();
        initData();
    }

    private void initBizToolbar() {
        initToolbar();
        tvLeft.setOnClickListener(v -> onBackPressed());
    }

    /**
     * 设置content
     *
     * @param layoutId 内容layoutId
     */
    private void setContent(int layoutId) {
        if (layoutId != LAYOUT_NULL) {
            View content = LayoutInflater.from(this).inflate(layoutId, null);
            ViewGroup groupContent = findViewById(R.id.view_content);
            groupContent.removeAllViews();
            groupContent.addView(content);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogU.i(TAG, "onActivityResult-->requestCode==" + requestCode + ", resultCode==" + resultCode + ", data==" + data);
    }
}
