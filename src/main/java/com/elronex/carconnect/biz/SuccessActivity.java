/*
 * Confirmation screen shared by several flows. start stores one FROM_* code in the intent, and
 * initView reads it to pick the title, the message and the OK action. The code is kept in
 * fromActivity so onBackPressed can repeat the delete-user exit, which logs out and restarts home
 * as a fresh task; for other codes, OK and back both just finish.
 */
package com.elronex.carconnect.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.home.HomeActivity;

/**
 * <pre>
 *     desc   : 操作成功
 * </pre>
 */
public class SuccessActivity extends BizActivity {

    public static final int FROM_REGISTER = 1;// 来自注册
    public static final int FROM_RESET = 2;//来自重置
    public static final int FROM_VEHICLEADD = 3;//来自添加车辆
    public static final int FROM_DELETEUSER = 4;//来自删除用户

    private int fromActivity;

    public static void start(Context context, int fromActivity) {
        Intent intent = new Intent(context, SuccessActivity.class);
        intent.putExtra(KEY_FROM, fromActivity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        // The back arrow is hidden only after setContentView has run the toolbar setup.
        tvLeft.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        TextView tvMsg = findViewById(R.id.tv_msg);
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing is set and fromActivity stays 0, so back only finishes.
        if (bundle != null) {
            fromActivity = bundle.getInt(KEY_FROM);
            // A code outside the four constants leaves the default title, message and OK button
            // untouched.
            switch (fromActivity) {
                case FROM_REGISTER:
                    setTitle(R.string.activity_register);
                    tvMsg.setText(R.string.reg_msg_success);
                    findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
                    break;
                case FROM_RESET:
                    setTitle(R.string.activity_reset);
                    tvMsg.setText(R.string.reset_msg_success);
                    findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
                    break;
                case FROM_VEHICLEADD:
                    setTitle(R.string.activity_vehicle_add);
                    tvMsg.setText(R.string.vehicle_add_success);
                    findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
                    break;
                case FROM_DELETEUSER:
                    setTitle(R.string.activity_delete_user);
                    tvMsg.setText(R.string.delete_user_success);
                    findViewById(R.id.btn_ok).setOnClickListener(v -> {
                        app.logout();
                        HomeActivity.start(this);
                    });
                    break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Super finishes this screen first; for a deleted user, the task is then cleared to a
        // logged-out home.
        super.onBackPressed();
        if (FROM_DELETEUSER == fromActivity) {
            app.logout();
            HomeActivity.start(this);
        }
    }
}
