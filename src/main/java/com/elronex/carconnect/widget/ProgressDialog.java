/*
 * Wraps one CustomDialog that shows either an indeterminate spinner or a horizontal progress bar
 * over an Activity. The first show call inflates the layout and creates the dialog; further calls
 * made while it is showing only update the bar's values. Listeners are stored and attached
 * whenever a new dialog is created, so they should be set before show. After a dismiss, the next
 * show builds a new dialog.
 */
package com.elronex.carconnect.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.elronex.carconnect.R;

/**
 * 加载提示对话框
 * 有进度条对话框
 * 无进度条对话框
 */
public class ProgressDialog {

    /**
     * Null until the first show; it keeps the last dialog even after dismissal.
     */
    private Dialog mDialog;

    private Activity activity;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public ProgressDialog(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing before the first show or once the dialog is already hidden.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Passing 0 and 0 selects spinner mode.
     */
    public void show() {
        show(0, 0);
    }

    /**
     * Refers to the bar in the most recently inflated layout, so later show calls can update it
     * without inflating again.
     */
    private ProgressBar pbHorizontal;

    public void show(int progress, int max) {
        // Skips showing while the Activity is finishing, since a dialog cannot be attached to a
        // window that is going away.
        if (activity.isFinishing()) {
            return;
        }
        // Mode is fixed when the dialog is created: if it first opened as a spinner, later calls
        // only change the values of the hidden horizontal bar.
        if (mDialog != null && mDialog.isShowing()) {
            if (pbHorizontal != null) {
                pbHorizontal.setMax(max);
                pbHorizontal.setProgress(progress);
            }
            return;
        }
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
        mDialog = new CustomDialog(activity);
        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog, but touches outside it do not.
        mDialog.setCancelable(true);
        ProgressBar pbCircle = dialogView.findViewById(R.id.progress_bar_circle);
        pbHorizontal = dialogView.findViewById(R.id.progress_bar_horizontal);
        // Spinner mode is chosen only when both arguments are 0; any other pair, such as 0 and
        // 100, shows the horizontal bar.
        if (progress == 0 && max == 0) {
            pbCircle.setVisibility(View.VISIBLE);
            pbHorizontal.setVisibility(View.GONE);
        } else {
            pbHorizontal.setVisibility(View.VISIBLE);
            pbHorizontal.setMax(max);
            pbHorizontal.setProgress(progress);
        }
        int dialogWidth = activity.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        // The window is half the screen width, for example 540 pixels on a 1080-pixel-wide
        // display.
        attributes.width = dialogWidth * 1 / 2;
        attributes.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(attributes);
        mDialog.show();

        // Listeners are reattached to every new dialog, so a listener set after show applies only
        // from the next newly created dialog onwards.
        mDialog.setOnCancelListener(cancelListener);
        mDialog.setOnDismissListener(dismissListener);
    }

    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
