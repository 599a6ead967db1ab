/*
 * Builds a title-less dialog from dialog_for_getpic. Its two buttons share one click listener, and
 * the dialog is stretched to full width and pinned to the bottom of the screen.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixvivel.libs.R;

/**
 * 选图方式对话框：拍照 / 从相册选择
 */
public class PhotoDialogs {

    /** 两个按钮（dialog_for_getpic_btn_camera、dialog_for_getpic_btn_photos）的点击交给 listener，由它关闭对话框 */
    public static Dialog makeDialogForGetPic(Activity activity, View.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_for_getpic);
        // Both buttons get the same listener, so it must tell them apart by view id.
        dialog.findViewById(R.id.dialog_for_getpic_btn_camera).setOnClickListener(listener);
        dialog.findViewById(R.id.dialog_for_getpic_btn_photos).setOnClickListener(listener);
        dialog.setOnDismissListener(dismissListener);
        dialog.setCanceledOnTouchOutside(true);
        // The window attributes are changed and written back with setAttributes. MATCH_PARENT plus
        // BOTTOM makes the dialog a full-width bottom sheet.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
