/*
 * Saves login credentials for fingerprint sign-in, keeps an on/off flag for it, and runs the
 * fingerprint prompt dialogs. getfPrint joins account, password and uid with '|' and encrypts them
 * with 3DES, using a key that getDeviceUuidSecret derives from device identifiers. setOpen stores
 * the flag and copies or clears the encrypted credentials together, and getUser decrypts and
 * splits them again with the same key. Preference keys switch on App.getApp().isGuide(), so guide
 * mode and normal mode each keep their own values. startFingerprintRecognition checks support and
 * enrolment through FingerprintCore before it starts authentication and shows the cancel dialog.
 */
package com.elronex.carconnect.biz.set.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elronex.carconnect.App;
import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseActivity;
import com.elronex.carconnect.biz.set.core.FingerprintCore;
import com.elronex.carconnect.util.AppUtil;
import com.elronex.carconnect.util.DESCoder;
import com.elronex.carconnect.util.LogU;
import com.elronex.carconnect.util.PrefUtil;
import com.elronex.carconnect.widget.CustomDialog;
import com.elronex.carconnect.widget.NoticeDialog;

import java.util.UUID;

/**
 * Finger print util
 */
public class FingerUtil {
    private static final String TAG = FingerUtil.class.getSimpleName();

    private static final String KEY_OPEN = "OPEN";
    public static final String KEY_FPRINT = "FPRINT";

    private static final String KEY_OPEN_DEMO = "OPEN_DEMO";
    private static final String KEY_FPRINT_DEMO = "FPRINT_DEMO";

    public static final String KEY_FINGER_NOSHOW = "NOSHOW";

    /**
     * Guide mode uses its own preference key, so toggling fingerprint there leaves the normal
     * setting unchanged; getkeyFprint below splits the stored credentials the same way.
     */
    private static String getKeyOpen() {
        return App.getApp().isGuide() ? KEY_OPEN_DEMO : KEY_OPEN;
    }

    public static String getkeyFprint() {
        return App.getApp().isGuide() ? KEY_FPRINT_DEMO : KEY_FPRINT;
    }

    /**
     * Returns "" when any of the three values is empty or encryption throws. Otherwise it returns
     * the 3DES ciphertext of "account|password|uid"; for example "a", "p" and "u" become the
     * encrypted form of "a|p|u". getUser splits on the same separator.
     */
    public static String getfPrint(Context context, String account, String password, String uid) {
        String fPrint = "";
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(uid)) {
            try {
                fPrint = account + "|" + password + "|" + uid;
                fPrint = DESCoder.encryptWith3DES(fPrint, getDeviceUuidSecret(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogU.i(TAG, "fPrint==" + fPrint);
        return fPrint;
    }

    /**
     * Writes the flag first and then the credentials, so both keys always change together.
     */
    public static void setOpen(Activity context, boolean open) {
        String key = getKeyOpen();

        new PrefUtil(context).putBoolean(key, open);

        setUser(context, open);
    }

    public static boolean isOpen(Activity context) {
        String key = getKeyOpen();

        return new PrefUtil(context).getBoolean(key, false);
    }

    /**
     * When enabled, this stores whatever App.getApp().getfPrint() currently holds, which may be
     * empty. When disabled it writes "", and getUser then returns null.
     */
    private static void setUser(Activity context, boolean open) {
        String key = getkeyFprint();
        if (open) {
            String fPrint = App.getApp().getfPrint();
            new PrefUtil(context).putString(key, fPrint);
        } else {
            new PrefUtil(context).putString(key, "");
        }
    }

    /**
     * Returns null when nothing is stored, the stored value is empty, or decryption throws. The
     * value only decrypts while getDeviceUuidSecret yields the same key it gave when the value was
     * written.
     */
    public static String[] getUser(Activity context) {
        String key = getkeyFprint();
        String enStr = new PrefUtil(context).getString(key, null);
        if (!TextUtils.isEmpty(enStr)) {
            String deStr;
            try {
                deStr = DESCoder.decryptWith3DES(enStr, getDeviceUuidSecret(context));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // split takes a regex, so the '|' is escaped. A value built by getfPrint gives
            // {account, password, uid}.
            return deStr.split("\\|");
        }
        return null;
    }

    /**
     * 3DES加解密的密钥
     *
     * @return 密钥
     */
    private static String getDeviceUuidSecret(Context ctx) {
        // Concatenating with "" turns a null ANDROID_ID into the text "null", so the hashCode call
        // below cannot throw; the same applies to Build.SERIAL.
        final String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure
                .ANDROID_ID);
        final String signId = "qazwsxpokmijn";
        final String serial = "" + Build.SERIAL;

        // The UUID's high 64 bits come from the ANDROID_ID hash. The low 64 bits come from the
        // hash of the fixed string, shifted into the upper half, OR'd with the serial hash.
        final UUID uuid = new UUID(androidId.hashCode(),
                ((long) signId.hashCode() << 32) | serial.hashCode());

        // Uses the standard 36-character UUID text as the key string.
        return uuid.toString();
    }


    /**
     * 开启指纹识别, 然后对Dialog作取消用
     *
     * @param activity {@link Activity}
     * @param listener cancel btn click listener
     * @return fingerprint dialog
     */
    public static Dialog startFingerprintRecognition(final Activity activity, final FingerprintCore core, View
            .OnClickListener listener) {
        LogU.i(TAG, "startFingerprintRecognition");
        // When fingerprint is unsupported or no fingerprint is enrolled, a notice is shown and
        // null is returned. The listener still fires once that notice is dismissed.
        if (!core.isSupport()) {
            showDialogMsg(activity, R.string.fp_dialog_not_support, listener);
            return null;
        }

        if (!core.isHasEnrolledFingerprints()) {
            showDialogMsg(activity, R.string.fp_dialog_not_enrolled, listener);
            return null;
        }

        // If authentication is already running, only a new dialog is shown; authentication is not
        // restarted.
        if (core.isAuthenticating()) {
            LogU.i(TAG, "startFingerprintRecognition-->isAuthenticating");

            return showFingerprintDialog(activity, listener);
        }

        LogU.i(TAG, "startFingerprintRecognition-->startAuthenticate");
        //开始认证
        core.startAuthenticate();

        return showFingerprintDialog(activity, listener);
    }

    /**
     * The dialog can't be closed by back or by an outside touch, so only its cancel button closes
     * it. That button does not stop authentication itself; that is left to the listener or
     * cancelFingerprintRecognition.
     */
    private static CustomDialog showFingerprintDialog(final Activity activity, View.OnClickListener listener) {
        //弹出对话框
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_fingerprint, null);
        contentView.findViewById(R.id.btn_fingerprint_cancel).setOnClickListener(v -> {
            //取消后弹窗消失
            dialog.cancel();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the width to two thirds of the app width, for example 1080 px becomes 720 px.
        lp.width = AppUtil.getAppWidth(activity) * 2 / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        dialog.show();

        return dialog;

    }

    private static void showDialogMsg(final Activity activity, @StringRes int resId, final View.OnClickListener
            clickListener) {
        NoticeDialog.Builder builder = new NoticeDialog.Builder(activity);
        builder.setTitle(R.string.fp_dialog_title);
        builder.setMessage(resId);
        builder.setPositiveButton(R.string.dialog_ok, null);
        Dialog dialog = builder.create();
        // Any dismissal, whether through OK or otherwise, calls clickListener with a null view, so
        // the listener must accept null.
        dialog.setOnDismissListener(dialog1 -> {
            if (clickListener != null) {
                clickListener.onClick(null);
            }
        });

        dialog.show();
    }

    /**
     * 停止指纹识别
     */
    public static void cancelFingerprintRecognition(FingerprintCore core) {
        // Is null-safe, and cancels only while authentication is running.
        if (core != null && core.isAuthenticating()) {
            core.cancelAuthenticate();
        }
    }

    /**
     * 判断是否支持指纹识别
     *
     * @return true or false
     */
    public static boolean isSupportFingerprint(BaseActivity context) {
        // 获取 FingerprintCore 对象
        FingerprintCore fingerprintCore = new FingerprintCore(context);
        // 判断设备是否支持指纹识别
        return fingerprintCore.isSupport();
    }
}
