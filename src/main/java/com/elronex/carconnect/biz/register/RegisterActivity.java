/*
 * Collects sign-up details, fetches an SMS code and registers the account through three chained
 * requests. Tapping the code button checks only the phone and sends a registration SMS request.
 * Tapping submit validates every field, then sends the phone and code for checking, and only when
 * that check succeeds does onSuccess start the registration call with phone, password and name.
 * The progress dialog stays up from submit until registration succeeds or a request fails; on
 * success the activity finishes and opens SuccessActivity marked as coming from registration, and
 * submit can only be tapped while the agreement box is checked.
 */
package com.elronex.carconnect.biz.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.SuccessActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.web.WebViewActivity;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.util.LangUtil;
import com.elronex.carconnect.util.TimerUtil;

public class RegisterActivity extends BizActivity {

    private EditText etName;       // 姓名
    private EditText etPwd;        // 密码
    private EditText etPwd2;       // 密码确认
    private EditText etPhone;      // 手机号码
    private EditText etCode;       // 验证码
    private Button btnCode;        // 获取验证码按钮
    private Button btnSubmit;      // 注册按钮

    /**
     * Trimmed copies of the inputs taken by the verify methods; reqRegistration reads these rather
     * than the views, so it sends what passed validation.
     */
    private String strName;       // 姓名
    private String strPwd;        // 密码
    private String strPwd2;       // 密码确认
    private String strPhone;      // 手机号码
    private String strCode;       // 验证码

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.activity_register);
    }

    @Override
    protected void initView() {
        etName = findViewById(R.id.et_name);
        etPwd = findViewById(R.id.et_pwd);
        etPwd2 = findViewById(R.id.et_pwd_2);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        btnCode = findViewById(R.id.btn_code);
        btnCode.setOnClickListener(this);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setEnabled(false);         // 默认 不能点击

        // 用户协议选择框监听事件
        CheckBox cbTerms = findViewById(R.id.cb_accept_terms);
        // Submit follows the checkbox state directly: checking enables it, unchecking disables it
        // again.
        cbTerms.setOnCheckedChangeListener((compoundButton, b)
                -> btnSubmit.setEnabled(b));
        TextView tvTerms = findViewById(R.id.tv_accept_terms);
        tvTerms.setText(Html.fromHtml(getString(R.string.reg_user_agreement2)));
        tvTerms.setOnClickListener(view -> showWebActivity());

    }

    /**
     * 打开 - 用户协议 页面
     */
    private void showWebActivity() {
        String url;
        // A language value of 1 loads the _en asset page; any other value falls back to the _ch
        // page.
        if (LangUtil.getLanguage(this) == 1) {
            url = "file:///android_asset/page/user_agreement_en.htm";
        } else {
            url = "file:///android_asset/page/user_agreement_ch.htm";
        }
        WebViewActivity.start(this, getString(R.string.reg_user_agreement1), url, "");
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_code:
                // Only the phone is validated before asking for a code; the countdown on btnCode
                // starts only after the send succeeds.
                if (onVerifyCode()) {
                    progressDialog.show();
                    request = Api.reqSmsSend(this, Api.TYPE_SMS_REGISTRATION, strPhone);
                }
                break;
            case R.id.btn_submit:
                // Submit first checks the SMS code with reqVerify; registration itself is sent
                // later from onSuccess.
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
        // Checks run in a fixed order and stop at the first failure with its own toast, so with an
        // empty name and a short password only the name message appears. Values are trimmed, so a
        // password typed as "  abcd  " is checked and sent as "abcd".
        strName = etName.getText().toString().trim();
        strPwd = etPwd.getText().toString().trim();
        strPwd2 = etPwd2.getText().toString().trim();
        strPhone = etPhone.getText().toString().trim();
        strCode = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(strName)) {
            showToast(R.string.reg_toast_name);
            return false;
        }
        if (TextUtils.isEmpty(strPwd)) {
            showToast(R.string.reg_toast_pwd);
            return false;
        }
        if (strPwd.length() < LoginActivity.PWD_MIN_LENGTH) {
            showToast(R.string.rr_toast_pwd_length);
            return false;
        }
        if (TextUtils.isEmpty(strPwd2)) {
            showToast(R.string.reg_toast_pwd_2);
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
        // Equality is tested last, after both lengths, the phone and the code have passed.
        if (!strPwd.equals(strPwd2)) {
            showToast(R.string.reg_toast_pwd_same);
            return false;
        }
        return super.onVerify();
    }

    private void reqRegistration() {
        // The dialog shown at submit is still up here; showing it again keeps it visible through
        // the registration call.
        progressDialog.show();
        request = Api.reqRegistration(this,
                strPhone,
                strPwd,
                strName);
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        if (Api.ID_SMS_SEND.equals(apiId)) {            // 短信验证码已发送
            progressDialog.dismiss();
            // The countdown is started through runOnUiThread so it touches btnCode on the main
            // thread.
            runOnUiThread(() -> TimerUtil.getInstance().start(RegisterActivity.this, btnCode));
        } else if (Api.ID_VERIFY.equals(apiId)) {     // 验证码校验通过
            reqRegistration();
        } else if (Api.ID_REGISTRATION.equals(apiId)) {     // 注册完成
            progressDialog.dismiss();
            runOnUiThread(() -> next(respJson));
        }
        // Returns true for every id, including ones not matched above.
        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        // Dismissed for any failing request, which also ends the verify-then-register chain since
        // reqRegistration is only reached from onSuccess.
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    private void next(String respJson) {
        // The activity finishes before SuccessActivity opens, so going back does not return to the
        // filled-in form.
        finish();
        SuccessActivity.start(this, SuccessActivity.FROM_REGISTER);
    }

}
