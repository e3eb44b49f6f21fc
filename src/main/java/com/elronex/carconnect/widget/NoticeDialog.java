/*
 * A builder-style helper for prompt dialogs that stores title, message, buttons, cancel flags and
 * listeners, then copies them into an AppCompat AlertDialog.Builder in create(). The result is a
 * plain AlertDialog rather than a NoticeDialog. Defaults are the R.string.dialog_title title, no
 * negative button, cancelable by Back, and not cancelable by touching outside.
 */
package com.elronex.carconnect.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.elronex.carconnect.R;

/**
 * 基于AlertDialog的提示对话框
 */
public class NoticeDialog extends AlertDialog {

    /**
     * Private, so this class cannot be instantiated from outside; dialogs come only from
     * Builder.create or Builder.show.
     */
    private NoticeDialog(@NonNull Context context) {
        super(context);
    }

    public static class Builder {

        /**
         * Used to resolve every string resource id passed to the overloads.
         */
        public final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveButtonText;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        /**
         * Set only by the setNegativeButton overloads, so the negative button is added exactly
         * when one of them was called, even if its text is null.
         */
        private boolean isNegative;
        private CharSequence mNegativeButtonText;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private boolean mCancelable;
        private boolean mCancelableTouch;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            mContext = context;
            // The default title is resolved immediately; setTitle replaces it, including with
            // null.
            mTitle = getText(R.string.dialog_title);
            isNegative = false;
            mCancelable = true;
            mCancelableTouch = false;
        }


        public Builder setTitle(@StringRes int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(@Nullable CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(@Nullable CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * Uses the R.string.dialog_ok text; every positive-button overload ends in the
         * CharSequence version.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            return setPositiveButton(getText(R.string.dialog_ok), listener);
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Uses the R.string.dialog_cancel text and, like every negative overload, sets isNegative.
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            return setNegativeButton(getText(R.string.dialog_cancel), listener);
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            isNegative = true;
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Controls cancelling with Back only; cancelling by touching outside is controlled
         * separately through setCancelableTouch.
         */
        public Builder setCancelable(boolean cancel) {
            this.mCancelable = cancel;
            return this;
        }

        public Builder setCancelableTouch(boolean cancelTouch) {
            this.mCancelableTouch = cancelTouch;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.mOnDismissListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current builder state, so one builder can produce
         * several dialogs.
         */
        public AlertDialog create() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle(mTitle);
            alertDialog.setMessage(mMessage);
            // The positive button is always passed on, with null text and listener if no
            // setPositiveButton call was made.
            alertDialog.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
            if (isNegative) {
                alertDialog.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
            }
            AlertDialog dialog = alertDialog.create();
            // The cancel flags and listeners are applied to the built dialog, not to
            // AlertDialog.Builder; null listeners are passed through as they are.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelableTouch);
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            return dialog;
        }

        /**
         * Shows a newly created dialog and returns it so that the caller can dismiss it later.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private CharSequence getText(@StringRes int resId) {
            return mContext.getText(resId);
        }
    }
}
