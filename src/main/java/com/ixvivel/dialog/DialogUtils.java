/*
 * Shows one prompt dialog at a time. Every showDialog overload fills in defaults and ends in the
 * eleven-argument version. That version closes any dialog it still tracks, builds a new one from
 * the dialog_prompt layout, wires the two buttons, then records the dialog and shows it. The
 * static field is the shared state, and cancelDialog is the only other place that clears it.
 */
package com.ixvivel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvivel.ec.R;

/**
 * 提示对话框：标题(可无)、内容、确定/取消按钮。按钮点击交给 listener (按 view id 区分
 * R.id.dialog_prompt_btn_ok / R.id.dialog_prompt_btn_cancel)，随后关闭对话框；取消按钮按
 * cancel 关闭，会触发 OnCancelListener。同一时间只保留一个对话框。
 */
public class DialogUtils {

    /**
     * The last dialog shown. Button clicks close it without clearing this field, so it stays set
     * until the next showDialog or cancelDialog.
     */
    private static Dialog dialog;

    public static void showDialog(Activity activity, String msg) {
        // The message-only form: the default label, no cancel button, no listener, and the back
        // key closes it.
        showDialog(activity, null, msg, "确定", null, null, true);
    }

    public static void showDialog(Activity activity, String msg, String btnOk, String btnCancel, View.OnClickListener listener) {
        showDialog(activity, null, msg, btnOk, btnCancel, listener, true);
    }

    public static void showDialog(Activity activity, String msg, String btnOk, String btnCancel, View.OnClickListener listener, boolean cancelable) {
        showDialog(activity, null, msg, btnOk, btnCancel, listener, cancelable);
    }

    public static void showDialog(Activity activity, String title, String msg, String btnOk, String btnCancel, View.OnClickListener listener, boolean cancelable) {
        showDialog(activity, title, msg, btnOk, btnCancel, listener, cancelable, false);
    }

    public static void showDialog(Activity activity, String title, String msg, String btnOk, String btnCancel, View.OnClickListener listener, boolean cancelable, boolean cancelOnTouchOutside) {
        showDialog(activity, title, msg, btnOk, btnCancel, listener, cancelable, cancelOnTouchOutside, false, false, null);
    }

    /**
     * @param cancelable           返回键可关闭
     * @param cancelOnTouchOutside 点击对话框外可关闭(仅当 cancelable)
     * @param keepOnOk             点击确定后不关闭
     * @param keepOnCancel         点击取消后不关闭
     * @param cancelListener       对话框被取消(返回键、点外部、取消按钮)时回调
     */
    public static void showDialog(Activity activity, String title, String msg, String btnOk, String btnCancel, final View.OnClickListener listener,
                                  boolean cancelable, boolean cancelOnTouchOutside, final boolean keepOnOk, final boolean keepOnCancel,
                                  DialogInterface.OnCancelListener cancelListener) {
        // A missing or finishing activity gets no dialog at all: nothing is shown and no listener
        // ever runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        cancelDialog();
        final Dialog d = new Dialog(activity);
        // The no-title feature has to be requested before setContentView adds content, otherwise
        // Android throws.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_prompt);
        d.setCancelable(cancelable);
        // Android's setCanceledOnTouchOutside(true) also makes a dialog cancelable, so the two
        // flags are ANDed. With cancelable false and cancelOnTouchOutside true the result is
        // false, and the back key stays blocked.
        d.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        d.setOnCancelListener(cancelListener);

        TextView titleView = (TextView) d.findViewById(R.id.dialog_prompt_tv_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) d.findViewById(R.id.dialog_prompt_tv_msg)).setText(msg);

        TextView okView = (TextView) d.findViewById(R.id.dialog_prompt_btn_ok);
        okView.setText(TextUtils.isEmpty(btnOk) ? "确定" : btnOk);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, while the dialog is still open, and receives the
                // clicked button view.
                if (listener != null) {
                    listener.onClick(v);
                }
                if (!keepOnOk) {
                    d.dismiss();
                }
            }
        });
        TextView cancelView = (TextView) d.findViewById(R.id.dialog_prompt_btn_cancel);
        // A null or empty label hides the button and attaches no click handler.
        if (TextUtils.isEmpty(btnCancel)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(btnCancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    if (!keepOnCancel) {
                        // cancel() is used rather than dismiss() so that the OnCancelListener
                        // fires for this button just as it does for back or an outside touch. With
                        // keepOnCancel the dialog stays open and that listener does not fire.
                        d.cancel();
                    }
                }
            });
        }
        dialog = d;
        d.show();
    }

    public static void cancelDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
