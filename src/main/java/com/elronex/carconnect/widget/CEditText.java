/*
 * An EditText that shows a clear icon at its end while it has focus and holds text, and empties
 * itself when a touch is released over that icon. The field registers itself as its own focus and
 * text listener; both callbacks funnel into setClearIconVisible, which swaps only the right
 * compound drawable. The hasFocus field mirrors focus so that text changes made while unfocused
 * leave the icon hidden.
 */
package com.elronex.carconnect.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elronex.carconnect.R;

/**
 * 此类继承AppCompatEditText，实现文本操作、清除按钮操作
 */
public class CEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * The icon object that gets shown or hidden; it is kept here because the right compound
     * drawable slot is set to null whenever the icon is hidden.
     */
    private Drawable mClearDrawable;
    private boolean hasFocus = false;

    public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CEditText(Context context) {
        this(context, null);
    }

    public CEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    private void init() {
        // Slot 2 is the right drawable, so an icon set in the layout XML takes priority and the
        // bundled clear icon is only the fallback.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.ic_edittext_clear);
        }
        // Bounds have to be set here because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws with the drawable's existing bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // A focus listener set later by other code replaces this one, and the icon would then stop
        // reacting to focus changes.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slot is non-null only while the icon is showing, so a hidden icon never clears the
        // text.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit band spans the icon width inside the right padding. For example, with
                // width 600, right padding 20 and icon width 48, an x between 532 and 580
                // (exclusive) clears the text; the y position is not checked.
                int start = getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth();
                int end = getWidth() - getPaddingRight();
                boolean touchable = event.getX() > start && event.getX() < end;
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event still reaches the superclass, so cursor placement and focus handling happen as
        // usual even when the text is cleared.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // On gaining focus the icon appears only if text is already present; losing focus
            // always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while the field is unfocused, for example from code, does not show the icon.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The left, top and bottom drawables are read back and passed through, so only the right
        // slot changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

}
