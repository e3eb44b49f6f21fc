/*
 * Base for the app's activities: it locks portrait, keeps the App, and owns a progress dialog
 * whose cancel aborts the pending request. setContentView runs initView then initData unless a
 * subclass clears initViewData first. Network results arrive through IRespListener; the default
 * onFailure maps known error codes to messages and shows them in a dialog on the UI thread.
 * initToolbar binds the shared toolbar views and, in guide mode, turns the right button into an
 * exit control. Entering or leaving guide mode logs out, sets the guide flag, loads mock entities
 * into App when entering, and returns to HomeActivity.
 */
package com.elronex.carconnect.base;

import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elronex.carconnect.App;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.db.DataGenerator;
import com.elronex.carconnect.db.entity.MockEntity;
import com.elronex.carconnect.net.Error;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.socket.IRespListener;
import com.elronex.carconnect.util.LogU;
import com.elronex.carconnect.vm.MockViewModel;
import com.elronex.carconnect.widget.NoticeDialog;
import com.elronex.carconnect.widget.ProgressDialog;
import com.koushikdutta.async.future.Cancellable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, IRespListener {
    protected static final String TAG = BaseActivity.class.getSimpleName();

    protected static final String KEY_FROM = "KEY_FROM";
    protected static final String KEY_RESP_JSON = "KEY_RESP_JSON";

    protected App app;// 应用
    /**
     * The in-flight request; subclasses assign it, and the progress dialog's cancel listener
     * cancels it if it has not finished.
     */
    public Cancellable request;

    public ProgressDialog progressDialog;

    protected View viewToolbar;
    protected TextView tvLeft;// left
    protected TextView tvTitle;// title
    protected TextView tvRight1;// right1
    protected TextView tvRight;// right

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        app = App.getApp();

        progressDialog = new ProgressDialog(this);

        progressDialog.setOnCancelListener(dialog -> {

            LogU.i(TAG, "ProgressDialog-->onCancel");

            // A request that is null or already done is left alone, so cancelling the dialog only
            // aborts live work.
            if (request != null && !request.isDone()) {

                request.cancel();

            }

        });

        progressDialog.setOnDismissListener(dialog -> {

            LogU.i(TAG, "ProgressDialog-->onDismiss");

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Views exist only once the layout is set, so the hooks run here, initView before
        // initData.
        if (initViewData) {

            initView();
            initData();

        }

    }

    /**
     * Read in setContentView; a subclass sets it false before calling setContentView to skip the
     * automatic initView and initData calls.
     */
    protected boolean initViewData = true;

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {

        // The callback may arrive off the UI thread, and the dialog must be built and shown on it.
        runOnUiThread(() -> {

            String s = message;

            // Example: ERROR_WRITE shows the same connect text as ERROR_CONNECT; an unlisted code
            // keeps the given message, and an empty one falls back to request_fail.
            switch (code) {
                case Error.ERROR_NETWORK:
                    s = getString(R.string.error_network);
                    break;
                case Error.ERROR_CONNECT:
                case Error.ERROR_WRITE:
                    s = getString(R.string.error_connect);
                    break;
                case Error.ERROR_RESP_JSON:
                    s = getString(R.string.error_resp_json);
                    break;
            }

            NoticeDialog.Builder builder = new NoticeDialog.Builder(this);

            builder.setMessage(TextUtils.isEmpty(s) ? getString(R.string.request_fail) : s);

            builder.setPositiveButton(null);

            AlertDialog dialog = builder.create();

            dialog.show();

        });

        return false;
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        return false;
    }

    protected boolean onVerify() {

        return true;
    }

    protected void showToast(CharSequence text) {

        App.showToast(this, text);

    }

    protected void showToast(@StringRes int resId) {

        App.showToast(this, resId);

    }

    protected void initView() {

    }

    protected void initData() {

    }

    protected void initToolbar() {

        viewToolbar = findViewById(R.id.view_toolbar);
        tvLeft = findViewById(R.id.tv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight1 = findViewById(R.id.tv_right1);
        tvRight = findViewById(R.id.tv_right);

        // Uses tvRight, so it must follow the lookups above.
        showGuideOut(tvRight);

    }

    @Override
    public void setTitle(CharSequence title) {

        // tvTitle is assigned only in initToolbar, so that must run before any setTitle call.
        tvTitle.setText(title);

    }

    @Override
    public void setTitle(int resId) {

        setTitle(getText(resId));

    }

    private void showGuideOut(TextView tvRight) {

        // Guide mode shows a red exit label that asks for confirmation; otherwise the right button
        // is hidden.
        if (app.isGuide()) {

            tvRight.setVisibility(View.VISIBLE);
            tvRight.setPadding(2, 0, 8, 0);
            tvRight.setText(R.string.guide_exit);
            tvRight.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

            tvRight.setOnClickListener(v -> {

                showGuideInOut(false);

            });

        } else {

            tvRight.setVisibility(View.GONE);

        }

    }

    protected void showGuideInOut(boolean in) {

        int title, msg;
        if (!in) {

            title = R.string.guide_out_title;
            msg = R.string.guide_out_msg;

        } else {

            title = R.string.guide_in_title;
            msg = R.string.guide_in_msg;

        }

        NoticeDialog.Builder builder = new NoticeDialog.Builder(this);

        builder.setTitle(title);

        builder.setMessage(msg);

        // Only OK acts; cancel just closes the dialog.
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {

            guideInOut(in);

        });

        builder.setNegativeButton(R.string.dialog_cancel, null);

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    private void guideInOut(boolean in) {

        // logout resets the guide flag, so it is set again afterwards; swapping these two lines
        // would always leave guide false.
        app.logout();
        app.setGuide(in);

        if (in) {

            // Only entering guide mode loads mocks; leaving relies on logout having cleared the
            // map.
            initMockViewModel();

        }

        HomeActivity.start(this);

    }

    protected void initMockViewModel() {

        // The ViewModel is scoped to this activity and built from DataGenerator's user id and
        // first request.
        MockViewModel mockViewModel = ViewModelProviders.of(this, new MockViewModel.Factory(app, DataGenerator.USER_ID, DataGenerator.reqs[0])).get(MockViewModel.class);

        // Every change to the observed list rebuilds the App's map for as long as this activity
        // lives.
        mockViewModel.getMockEntities().observe(this, mockEntities -> setMapMock(mockEntities));

    }

    protected void setMapMock(List<MockEntity> mockEntities) {

        // A null list leaves the App's existing map unchanged.
        if (mockEntities != null) {

            Map<String, MockEntity> mapMock = new HashMap<String, MockEntity>();

            for (MockEntity mockEntity : mockEntities) {

                // Keyed by getReq(); when two entities share a req, the later one replaces the
                // earlier.
                mapMock.put(mockEntity.getReq(), mockEntity);

            }

            app.setMapMock(mapMock);

        }

    }

}
