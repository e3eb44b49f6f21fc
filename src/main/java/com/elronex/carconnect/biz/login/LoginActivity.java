/*
 * Runs the login screen, where the user either enters a name and password or unlocks with a
 * fingerprint, and the app then sends a login request through Api. A successful response stores
 * the user and vehicle list on app. next() then opens the home screen with the vehicle id from the
 * launching intent, or first shows the fingerprint intro when fingerprints are supported but not
 * yet turned on. The fingerprint path reuses credentials saved by FingerUtil and sets isFinger, so
 * the intro is skipped.
 */
package com.elronex.carconnect.biz.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.register.RegisterActivity;
import com.elronex.carconnect.biz.reset.ResetActivity;
import com.elronex.carconnect.biz.set.FingerIntroActivity;
import com.elronex.carconnect.biz.set.FingerResultListener;
import com.elronex.carconnect.biz.set.core.FingerprintCore;
import com.elronex.carconnect.biz.set.util.FingerUtil;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.resp.BusInfo;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.net.resp.VInfo;
import com.elronex.carconnect.util.PrefUtil;

import java.util.List;

/**
 * <p>登录</p>
 */
public class LoginActivity extends BizActivity {

    public static final String KEY_ID_BUS = "KEY_ID_BUS";
    public static final int PWD_MIN_LENGTH = 6;

    /**
     * idBus goes into the extras under KEY_ID_BUS; initData reads it back, and it is passed on to
     * HomeActivity after login.
     */
    public static void start(Context context, int idBus) {
        final Intent mIntent = new Intent(context, LoginActivity.class);
        mIntent.putExtra(KEY_ID_BUS, idBus);
        context.startActivity(mIntent);
    }

    /**
     * Stays 0 when the intent has no extras, and getInt also returns 0 when the key is missing.
     */
    private int idBus = 0; //车ID
    private EditText etName;//name;手机号
    private EditText etPwd;//pwd;密码

    private String strName;
    private String strPwd;

    private String userId;
    private PrefUtil prefUtil;

    private Dialog mDialogFinger;
    private FingerprintCore mFingerprintCore;//指纹
    /**
     * Set on each request so that next() knows whether the login came from the fingerprint path.
     */
    private boolean isFinger = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefUtil = new PrefUtil(this);
        setContentView(R.layout.activity_login);
        setTitle(R.string.activity_login);
        mFingerprintCore = new FingerprintCore(this);
        // mResultListener is set by a field initializer, so it already exists when it is handed to
        // the fingerprint core here.
        mFingerprintCore.setFingerprintManager(mResultListener);
    }

    @Override protected void initView() {
        etName = findViewById(R.id.et_name);
        etPwd = findViewById(R.id.et_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        final ImageView ivFingerprint = findViewById(R.id.iv_fingerprint);
        ivFingerprint.setOnClickListener(this);
        initFingerButton(ivFingerprint);
    }

    @Override protected void initData() {
        final Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            idBus = mBundle.getInt(KEY_ID_BUS); //接收车ID
        }
        // Guide values are filled first, so when both apply, the stored fingerprint user's name
        // written next replaces the guide name.
        initDataGuide();
        initViewData();
    }

    private void initViewData() {
        // 检查是否使用指纹登录
        String keyFprint = FingerUtil.getkeyFprint();
        String[] users = FingerUtil.getUser(this);
        // Needs at least three stored entries, used as name, password and id, and a matching
        // fingerprint key; otherwise the form is left as it is.
        if (users != null && users.length > 2 && FingerUtil.KEY_FPRINT.equals(keyFprint)) {
            strName = users[0];
            strPwd = users[1];
            userId = users[2];
            etName.setText(strName);
            etPwd.requestFocus();
        }
    }

    private void initDataGuide() {
        // When app reports guide mode, fixed values are put into both fields.
        if (app.isGuide()) {
            etName.setText("18812345678");
            etPwd.setText("123456");
        }
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login: // 登录
                if (onVerify()) {
                    reqLogin(false);
                }
                break;
            case R.id.btn_register: // 注册
                RegisterActivity.start(this);
                break;
            case R.id.btn_reset: // 重置密码
                ResetActivity.start(this);
                break;
            case R.id.iv_fingerprint: // 指纹
                startFinger();
                break;
        }
    }

    /**
     * Trims both fields and checks them in order: name present, password present, then password at
     * least PWD_MIN_LENGTH long. For example, "12345" fails and "123456" passes. Each failure
     * shows its own toast and returns before the base check runs.
     */
    @Override public boolean onVerify() {
        strName = etName.getText().toString().trim();
        strPwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(strName)) {
            showToast(R.string.login_toast_name);
            return false;
        }
        if (TextUtils.isEmpty(strPwd)) {
            showToast(R.string.login_toast_pwd);
            return false;
        }
        if (strPwd.length() < PWD_MIN_LENGTH) {
            showToast(R.string.rr_toast_pwd_length);
            return false;
        }
        return super.onVerify();
    }

    /**
     * 请求登录
     */
    private void reqLogin(boolean isFinger) {
        // Recorded before sending because the result arrives later, in onSuccess, and next() reads
        // the flag then.
        this.isFinger = isFinger;
        progressDialog.show();
        // Kept in the inherited request field; the result comes back through onSuccess or
        // onFailure.
        request = Api.reqLogin(this, strName, strPwd);
    }

    @Override public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        progressDialog.dismiss();
        // success() sets app state and starts activities, so it is posted to the UI thread;
        // runOnUiThread runs it at once if already there.
        runOnUiThread(() -> success(resp));
        return true;
    }

    @Override public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    /**
     * 处理登录成功
     */
    private void success(ApiResp resp) {
        // Without busInfo nothing happens: the progress dialog is already closed and the screen
        // stays as it is.
        if (resp != null && resp.busInfo != null) {
            final BusInfo mBusInfo = resp.busInfo;
            final UInfo mUInfo = mBusInfo.uInfo;
            final List<VInfo> mVInfoList = mBusInfo.vInfo;
            // The trimmed password used for the request is stored along with the user info.
            app.setuInfo(mUInfo, strPwd);//设置用户大管家数据
            app.setVehicleList(mVInfoList);//设置车辆列表数据
            next();
        }
    }

    private void next() {
        // Fingerprint logins go straight home; otherwise home opens only when the intro is not
        // shown.
        if (isFinger || !showFingerIntro()) {
            HomeActivity.start(this, idBus);
        }
    }

    private boolean showFingerIntro() {
        boolean mIsSupport = FingerUtil.isSupportFingerprint(this);
        boolean mIsNoShow = prefUtil.getBoolean(FingerUtil.KEY_FINGER_NOSHOW, false);
        boolean mIsOpenFinger = FingerUtil.isOpen(this);
        // The intro appears only when the device supports fingerprints, the no-show preference is
        // not set (it counts as false when missing), and fingerprint login is not already on. The
        // login screen is finished first, so back does not return to it.
        if (mIsSupport && !mIsNoShow && !mIsOpenFinger) {
            finish();
            FingerIntroActivity.start(this);
            return true;
        }
        return false;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        cancelFinger();
    }

    //===================指纹===================
    private FingerResultListener mResultListener = new FingerResultListener(this) {
        @Override public void onSuccess() {
            if (mDialogFinger != null) mDialogFinger.dismiss();
            // 重新获取用户信息
            final String[] userInfo = FingerUtil.getUser(LoginActivity.this);
            // The saved credentials are read again at this point, so a match logs in with the name
            // and password stored now; with fewer than three entries, only a toast is shown.
            if (userInfo != null && userInfo.length > 2) {
                strName = userInfo[0];
                strPwd = userInfo[1];
                userId = userInfo[2];
                reqLogin(true);
            } else {
                showToast(R.string.login_toast_finger_no);
            }
        }
    };

    private void cancelFinger() {
        if (mFingerprintCore != null) {
            mFingerprintCore.onDestroy();
            mFingerprintCore = null;
        }
        mResultListener = null;
    }

    /**
     * 界面初始化指纹图标
     */
    private void initFingerButton(View ivFingerprint) {
        boolean isOpenFinger = FingerUtil.isOpen(this);//是否开启指纹
        String[] userInfo = FingerUtil.getUser(this);//获得本地用户的用户名和密码
        // The icon shows only when fingerprint login is on and a stored user exists; otherwise
        // GONE removes it from the layout.
        if (isOpenFinger && userInfo != null) {
            ivFingerprint.setVisibility(View.VISIBLE);
        } else {
            ivFingerprint.setVisibility(View.GONE);
        }
    }

    private void startFinger() {
        // The dialog is kept so that a successful match can close it; its cancel action stops
        // recognition on the same core.
        mDialogFinger = FingerUtil.startFingerprintRecognition(this, mFingerprintCore, v -> FingerUtil.cancelFingerprintRecognition(mFingerprintCore));
    }
}
