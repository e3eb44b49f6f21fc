/*
 * Settings screen with one checkbox that turns fingerprint use on or off. At start the checkbox
 * mirrors the stored open flag and stored user. A user tap either starts recognition (when
 * checked) or asks for confirmation before closing (when unchecked). Every programmatic change
 * goes through setCheckBox, which stops the change listener from acting on it and cancels any
 * running recognition. FingerprintCore is created in onCreate with the shared result listener and
 * released on back or destroy.
 */
package com.elronex.carconnect.biz.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.widget.CheckBox;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.set.core.FingerprintCore;
import com.elronex.carconnect.biz.set.util.FingerUtil;
import com.elronex.carconnect.widget.NoticeDialog;

public class FingerprintActivity extends BizActivity {

    private CheckBox cbFingerprint;

    /**
     * True only while a change comes from the user; setCheckBox sets it to false around its own
     * setChecked call.
     */
    private boolean isManualCheck = true;
    private Dialog mDialogFinger;//Finger Recognition Popup Window
    private FingerprintCore mFingerprintCore;
    /**
     * On recognition success, closes the recognition popup if it is still showing, then stores the
     * open flag and reports it.
     */
    private FingerResultListener mResultListener = new FingerResultListener(this) {
        @Override
        public void onSuccess() {
            if (mDialogFinger != null && mDialogFinger.isShowing()) mDialogFinger.dismiss();
            successOpen();
        }
    };

    public static void start(Context context) {
        Intent starter = new Intent(context, FingerprintActivity.class);
        context.startActivity(starter);
    }

    /**
     * The listener sees isManualCheck as false and does nothing, so, for example, successClose
     * calling setCheckBox(false) does not open the close dialog again. It then cancels any
     * recognition in progress.
     */
    public void setCheckBox(boolean isChecked) {
        isManualCheck = false;
        cbFingerprint.setChecked(isChecked);
        isManualCheck = true;
        FingerUtil.cancelFingerprintRecognition(mFingerprintCore);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        setTitle(R.string.activity_fingerprint);

        mFingerprintCore = new FingerprintCore(this);
        mFingerprintCore.setFingerprintManager(mResultListener);
    }

    @Override
    protected void initView() {
        cbFingerprint = findViewById(R.id.cb_fingerprint);
        cbFingerprint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isManualCheck) openOrCloseFingerprint(isChecked);
        });
        initCheckBox();
    }

    private void initCheckBox() {
        boolean isOpen = FingerUtil.isOpen(this);
        String[] userIdAndPwd = FingerUtil.getUser(this);
        // Checked only when both hold. For example, an open flag of true with no stored user gives
        // an unchecked box.
        if (isOpen && userIdAndPwd != null) setCheckBox(true);
        else setCheckBox(false);
    }

    //Open/close fingerprint
    private void openOrCloseFingerprint(boolean isChecked) {
        // The returned dialog is kept so that a success can dismiss it, and the callback passed
        // here sets the box back to unchecked when FingerUtil invokes it.
        if (isChecked)
            mDialogFinger = FingerUtil.startFingerprintRecognition(this, mFingerprintCore, v -> setCheckBox(false));
        else closeFingerprint();
    }

    //Ask before closing fingerprint
    private void closeFingerprint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fp_dialog_close_title);
        builder.setMessage(R.string.fp_dialog_close_msg);
        // OK clears the stored flag. Cancel puts the box back to checked, because the user's tap
        // has already unchecked it.
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> successClose());
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> setCheckBox(true));
        AlertDialog alertDialog = builder.create();
        // Neither back nor an outside touch can close the dialog, so the user must choose OK or
        // Cancel. Otherwise the box could stay unchecked while the flag is still open.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    //Fingerprint opened successfully
    private void successOpen() {
        // The flag is saved before the box is updated, so the stored state is already set when the
        // message shows.
        FingerUtil.setOpen(this, true);
        setCheckBox(true);
        showDialogMsg(R.string.fp_success_open);
    }

    //Fingerprint closed successfully
    private void successClose() {
        FingerUtil.setOpen(this, false);
        setCheckBox(false);
        showDialogMsg(R.string.fp_success_close);
    }

    private void showDialogMsg(@StringRes int msg) {
        NoticeDialog.Builder builder = new NoticeDialog.Builder(this);
        builder.setTitle(msg);
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    private void cancel() {
        // cancel runs on both back and destroy. The null check makes the second call skip the
        // core, since the first call has already cleared it.
        if (mFingerprintCore != null) {
            mFingerprintCore.onDestroy();
            mFingerprintCore = null;
        }
        mResultListener = null;
    }
}
