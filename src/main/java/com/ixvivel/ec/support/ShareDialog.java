/*
 * Singleton share panel over ShareHelper. After the parent shows its dialog, it routes that
 * dialog's dismiss to one optional listener, and dismissDialog closes the panel from outside.
 */
package com.ixvivel.ec.support;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixvivel.libs.share.ShareHelper;

/**
 * 应用的分享面板（单例），面板关闭时通知DismissListener
 */
public class ShareDialog extends ShareHelper {
    private static ShareDialog instance = new ShareDialog();
    /**
     * One listener for the whole singleton: each set replaces the last one, and null turns the
     * callback off.
     */
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    public static ShareDialog getInstance() {
        return instance;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void showShareDialog(Activity activity, String text, String title, String secondStr, String iconId) {
        super.showShareDialog(activity, text, title, secondStr, iconId);
        // Runs after the parent call because the inherited shareDialog is used as soon as that
        // call returns. The listener field is read at dismiss time, so a later setDismissListener
        // still takes effect.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void dismissDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }
}
