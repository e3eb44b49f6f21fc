/*
 * Turns FingerprintCore callbacks into log lines, toasts and one abstract onSuccess hook. Start
 * results are only logged, and a success is logged and then passed to onSuccess. Help codes show a
 * toast unless the code is 1001: code 0 shows the generic retry string, and any other code shows
 * the platform's help text. Errors toast their text unless the error is a cancellation.
 */
package com.elronex.carconnect.biz.set;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.elronex.carconnect.App;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.set.core.FingerprintCore;
import com.elronex.carconnect.util.LogU;

public abstract class FingerResultListener implements FingerprintCore.IFingerprintResultListener {
    private final static String TAG = "FingerResultListener";
    /**
     * Used only as the context for toasts, and held for as long as the listener lives.
     */
    private Context context;

    public FingerResultListener(Context context) {
        this.context = context;
    }

    @Override
    public void onStartAuthenticateResult(boolean isSuccess) {
        LogU.i(TAG, "Listener-->onStartAuthenticateResult==" + isSuccess);
    }

    @Override
    public void onAuthenticateSuccess() {
        LogU.i(TAG, "Listener-->onAuthenticateSuccess");
        onSuccess();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        LogU.i(TAG, "Listener-->onAuthenticationHelp--helpCode==" + helpCode + ", helpString==" + helpString);
        if (1001 != helpCode) {//Help code 1001 is ignored
            if (helpCode == 0) {//Code 0: show the generic retry tip
                App.showToast(context, R.string.fp_toast_failed_retry);
            } else
                App.showToast(context, helpString.toString());
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        LogU.i(TAG, "Listener-->onAuthenticationError--errorCode==" + errMsgId + ", errString==" + errString);
        if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED)//Cancellation shows no toast
            App.showToast(context, errString.toString());
    }

    /**
     * Implemented by users of this listener; called only from onAuthenticateSuccess, after it has
     * logged.
     */
    public abstract void onSuccess();

}
