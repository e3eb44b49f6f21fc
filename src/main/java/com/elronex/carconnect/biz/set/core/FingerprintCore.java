/*
 * Runs fingerprint recognition through the system FingerprintManager and reports each outcome to
 * one listener. Set the listener first with setFingerprintManager, because outcomes arriving while
 * it is null are dropped. startAuthenticate stores a fresh CancellationSignal in
 * mCancellationSignal, and each callback compares its own captured signal with that field to tell
 * whether it still belongs to the current recognition. cancelAuthenticate and onDestroy clear the
 * field, so later success and help callbacks from that recognition go unreported.
 */
package com.elronex.carconnect.biz.set.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.elronex.carconnect.util.LogU;

/**
 * Fingerprint recognition over FingerprintManager. A finger that does not match reaches the
 * listener as help code 0; a cancel comes back from the system as error 5.
 */
public class FingerprintCore {

    private static final String TAG = "FingerprintCore";

    private final FingerprintManager mManager;
    /**
     * This may be null at any time, so every callback checks it before use.
     */
    private IFingerprintResultListener mListener;
    /**
     * This is non-null only while a recognition is current, and its identity is what marks a
     * callback as current.
     */
    private CancellationSignal mCancellationSignal;

    public FingerprintCore(Context context) {
        mManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void setFingerprintManager(IFingerprintResultListener listener) {
        mListener = listener;
    }

    /**
     * True when the device has a fingerprint reader.
     */
    public boolean isSupport() {
        // A SecurityException from the manager counts as no reader instead of propagating.
        try {
            return mManager != null && mManager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isHasEnrolledFingerprints() {
        try {
            return mManager != null && mManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * This is true from a started recognition until its success or error, a cancel, or a failed
     * start.
     */
    public boolean isAuthenticating() {
        return mCancellationSignal != null;
    }

    /**
     * Starts a recognition and reports whether it could start. Only the latest recognition
     * reaches the listener, apart from errors, which always do.
     */
    public void startAuthenticate() {
        // Without a reader, no signal is made, so isAuthenticating stays false and the listener
        // hears false.
        if (!isSupport()) {
            onStartAuthenticateResult(false);
            return;
        }
        // Calling start again replaces the field without cancelling the earlier signal, so the
        // earlier recognition's help and success are then ignored.
        final CancellationSignal signal = new CancellationSignal();
        mCancellationSignal = signal;
        try {
            mManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // The field is cleared only when it is still this signal, so an old
                    // recognition's error leaves a newer one running.
                    if (signal == mCancellationSignal) {
                        mCancellationSignal = null;
                    }
                    if (mListener != null) {
                        mListener.onAuthenticationError(errorCode, errString);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    if (signal == mCancellationSignal && mListener != null) {
                        mListener.onAuthenticationHelp(helpCode, helpString);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // A success from a signal that is no longer current is dropped completely and
                    // does not reach the listener.
                    if (signal == mCancellationSignal) {
                        mCancellationSignal = null;
                        if (mListener != null) {
                            mListener.onAuthenticateSuccess();
                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // Recognition goes on after a mismatch; the listener is told to retry.
                    if (signal == mCancellationSignal && mListener != null) {
                        mListener.onAuthenticationHelp(0, null);
                    }
                }
            }, null);
            // Success is reported only after authenticate returned without throwing.
            onStartAuthenticateResult(true);
        } catch (SecurityException e) {
            LogU.e(TAG, "startAuthenticate-->" + e);
            // The field is cleared so that isAuthenticating does not claim a recognition that
            // never began.
            mCancellationSignal = null;
            onStartAuthenticateResult(false);
        }
    }

    public void cancelAuthenticate() {
        // The field is cleared before cancelling, so the error that follows leaves a newer signal
        // alone but still reaches the listener.
        CancellationSignal signal = mCancellationSignal;
        mCancellationSignal = null;
        if (signal != null) {
            signal.cancel();
        }
    }

    /**
     * Stops any recognition and drops the listener.
     */
    public void onDestroy() {
        cancelAuthenticate();
        // Once the listener is null, any callbacks still arriving report nothing.
        mListener = null;
    }

    private void onStartAuthenticateResult(boolean isSuccess) {
        if (mListener != null) {
            mListener.onStartAuthenticateResult(isSuccess);
        }
    }

    public interface IFingerprintResultListener {

        void onStartAuthenticateResult(boolean isSuccess);

        void onAuthenticateSuccess();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationError(int errMsgId, CharSequence errString);
    }
}
