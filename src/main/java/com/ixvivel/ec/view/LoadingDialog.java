/*
 * Loading dialog with no title, built from R.layout.dialog_loading, that the caller can retitle
 * and give a cancel action.
 */
package com.ixvivel.ec.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvivel.ec.R;

/**
 * 加载中对话框：转圈 + 提示文字，可选的取消按钮
 */
public class LoadingDialog extends Dialog {

    private TextView loadText;
    private View cancelView;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // Taps outside do not close the dialog, so it stays up until code or the cancel action
        // dismisses it.
        setCanceledOnTouchOutside(false);
        loadText = (TextView) findViewById(R.id.dialog_loading_tv_text);
        cancelView = findViewById(R.id.dialog_loading_tv_cancel);
    }

    public void setLoadText(String text) {
        loadText.setText(text);
    }

    /** 显示取消按钮，点击时回调 listener */
    public void setCancelListener(View.OnClickListener listener) {
        // Once shown, the cancel view stays visible for the dialog's lifetime; there is no call
        // here that hides it again.
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(listener);
    }
}
