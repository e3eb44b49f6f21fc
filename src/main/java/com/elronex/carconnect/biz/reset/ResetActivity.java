/*
 * Resets a forgotten password by phone: an SMS code is requested, then on submit the phone and
 * code are checked and, once that succeeds, the new password is sent for the phone. The steps are
 * chained through onSuccess, which starts the reset only after the verify request passes, then
 * finishes this screen and opens SuccessActivity marked as coming from a reset. There is no name
 * field or agreement box, so submit is enabled from the start.
 */
package com.elronex.carconnect.biz.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.SuccessActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.util.TimerUtil;

public class ResetActivity extends BizActivity {

    private EditText etPwd;        // 密码
    private EditText etPwd2;       // 密码确认
    private EditText etPhone;      // 手机号码
    private EditText etCode;       // 验证码
    private Button btnCode;        // 获取验证码按钮

    private String strPwd;        // 密码
    private String strPwd2;       // 密码确认
    private String strPhone;      // 手机号码
    private String strCode;       // 验证码

    public static void start(Context context) {
        Intent intent = new Intent(context, ResetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        setTitle(R.string.activity_reset);
    }

    @Override
    protected void initView() {
        etPwd = findViewById(R.id.et_pwd);
        etPwd2 = findViewById(R.id.et_pwd_2);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        btnCode = findViewById(R.id.btn_code);
        btnCode.setOnClickListener(this);
        // The submit button is kept only as a local because nothing here changes its state after
        // the listener is set.
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_code:
                if (onVerifyCode()) {
                    progressDialog.show();
                    // Same SMS request as sign-up but with TYPE_SMS_RESET as the type; only the
                    // phone is checked first.
                    request = Api.reqSmsSend(this, Api.TYPE_SMS_RESET, strPhone);
                }
                break;
            case R.id.btn_submit:
                // All fields must pass onVerify before the code is checked with reqVerify; the
                // reset call itself waits for that request's success.
                if (onVerify()) {
                    progressDialog.show();
                    request = Api.reqVerify(this,
                            strPhone,
                            strCode);
                }
                break;
        }
    }

    protected boolean onVerifyCode() {
        strPhone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            showToast(R.string.rr_toast_phone);
            return false;
        }
        return true;
    }

    @Override
    protected boolean onVerify() {

        // Trimmed values are saved in the fields so reqReset later sends exactly what was checked.
        // The first failing check returns false with its toast; for example, matching passwords
        // that are too short stop at the length check before the phone or code is looked at.
        strPwd = etPwd.getText().toString().trim();
        strPwd2 = etPwd2.getText().toString().trim();
        strPhone = etPhone.getText().toString().trim();
        strCode = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(strPwd)) {
            showToast(R.string.reset_toast_pwd);
            return false;
        }
        if (strPwd.length() < LoginActivity.PWD_MIN_LENGTH) {
            showToast(R.string.rr_toast_pwd_length);
            return false;
        }
        if (TextUtils.isEmpty(strPwd2)) {
            showToast(R.string.reset_toast_pwd_2);
            return false;
        }
        if (strPwd2.length() < LoginActivity.PWD_MIN_LENGTH) {
            showToast(R.string.rr_toast_pwd_length);
            return false;
        }
        if (TextUtils.isEmpty(strPhone)) {
            showToast(R.string.rr_toast_phone);
            return false;
        }
        if (TextUtils.isEmpty(strCode)) {
            showToast(R.string.rr_toast_code);
            return false;
        }
        // Mismatched passwords are only reported once both lengths, the phone and the code have
        // passed.
        if (!strPwd.equals(strPwd2)) {
            showToast(R.string.reset_toast_pwd_same);
            return false;
        }
        return super.onVerify();
    }

    private void reqReset() {
        // Sends the phone and new password only; the SMS code was checked by the earlier verify
        // request and is not sent again.
        progressDialog.show();
        request = Api.reqReset(this, strPhone, strPwd);
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        if (Api.ID_SMS_SEND.equals(apiId)) {            // 短信验证码已发送
            progressDialog.dismiss();
            // Restarts the countdown on btnCode on the main thread once the reset SMS has been
            // sent.
            runOnUiThread(() -> TimerUtil.getInstance().start(ResetActivity.this, btnCode));
        } else if (Api.ID_VERIFY.equals(apiId)) {     // 验证码校验通过
            reqReset();
        } else if (Api.ID_RESET.equals(apiId)) {     // 密码重置完成
            progressDialog.dismiss();
            runOnUiThread(() -> next(respJson));
        }
        // Every id, matched or not, is reported as handled.
        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        // Any failed request closes the dialog and leaves the user on the form to try again.
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    private void next(String respJson) {
        // Finishing first removes the form from the back stack before the success screen opens.
        finish();
        SuccessActivity.start(this, SuccessActivity.FROM_RESET);
    }

}
