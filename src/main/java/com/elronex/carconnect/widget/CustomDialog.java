/*
 * An AppCompatDialog that uses R.style.DialogTheme when no theme is given; the second constructor
 * accepts any theme id.
 */
package com.elronex.carconnect.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;

import com.elronex.carconnect.R;

/**
 * 自定义dialog
 */
public class CustomDialog extends AppCompatDialog {
    public CustomDialog(@NonNull Context context) {
        this(context, R.style.DialogTheme);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
