/*
 * Guide screen with a request button and two text areas. initView binds the views and calls
 * initMockViewModel, whose mock data is delivered to setMapMock and listed in tvTest. initData
 * then writes the sb builder into tvTestApi.
 */
package com.elronex.carconnect.biz.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.db.entity.MockEntity;

import java.util.List;

/**
 * <pre>
 *     desc   : 手册
 * </pre>
 */
public class GuideActivity extends BizActivity {

    private TextView tvTestApi;
    private TextView tvTest;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    private StringBuilder sb = new StringBuilder();

    @Override
    protected void initView() {
        // Clicks go to this activity's onClick, which passes them on to the base class.
        findViewById(R.id.btn_request).setOnClickListener(this);
        tvTestApi = findViewById(R.id.tv_test_api);
        tvTest = findViewById(R.id.tv_test);
        initMockViewModel();
    }

    @Override
    protected void initData() {
        super.initData();
        tvTestApi.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Mock数据回调
     *
     * @param mocks mocks
     */
    @Override
    protected void setMapMock(List<MockEntity> mocks) {
        setText(mocks);
    }

    /**
     * A null list clears the text. Each entity is followed by a blank line, so two mocks give
     * text, blank line, text, blank line.
     */
    private void setText(List<MockEntity> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (MockEntity mock : list) {
                sb.append(mock.toString());
                sb.append("\n\n");
            }
        }
        tvTest.setText(sb.toString());
    }

    /**
     * 在磁盘线程查询全部数据并显示
     */
    private void queryAll() {
        app.getExecutors().diskIO().execute(() -> setText(app.getRepository().queryAll()));
    }

}
