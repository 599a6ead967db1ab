/*
 * Adds a clear button to EditText by owning the right compound drawable slot. The text watcher and
 * focus changes show the icon only while the field is focused and non-empty. A tap released inside
 * the icon's column empties the text, and can also empty a linked field.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixvivel.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击清空内容（可同时清空另一个输入框）。
 */
public class ClearEditText extends EditText implements TextWatcher {

    private Drawable clearDrawable;
    private boolean clearOther;
    private EditText otherEditText;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearDrawable = context.getResources().getDrawable(R.drawable.ic_edit_clear);
        // Bounds must be set here because setCompoundDrawables uses the drawable's existing
        // bounds; without them the icon would draw at zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        // This also drops any right drawable set in XML, since the slot is reserved for the clear
        // icon.
        setClearIconVisible(false);
    }

    /**
     * 清空本输入框时是否同时清空 other
     */
    public void setClearOtherEditText(boolean clearOther, EditText other) {
        this.clearOther = clearOther;
        this.otherEditText = other;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
            // Clearing fires onTextChanged, which hides the icon because the length is now 0.
            setText("");
            if (clearOther && otherEditText != null) {
                otherEditText.setText("");
            }
        }
        // The event still goes to the superclass, so cursor and focus handling carry on after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        setClearIconVisible(hasFocus() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
