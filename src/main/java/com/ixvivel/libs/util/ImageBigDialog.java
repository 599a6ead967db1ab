/*
 * Shows one image in a full-screen dialog through a SimpleDraweeView scaled to fit, preferring an
 * existing local file over a URL. The constructor shows the dialog itself, and any tap on the
 * image dismisses it, which fires the optional dismiss listener.
 */
package com.ixvivel.libs.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * 全屏查看大图，点击关闭。创建即显示。
 */
public class ImageBigDialog extends Dialog implements View.OnClickListener {

    public final SimpleDraweeView imageView;

    public ImageBigDialog(Context context, String url) {
        this(context, url, null, null);
    }

    /** localPath 存在时显示本地文件，否则显示 url */
    public ImageBigDialog(Context context, String url, String localPath, DialogInterface.OnDismissListener dismissListener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(this);
        setContentView(imageView);
        setOnDismissListener(dismissListener);
        // isFile needs an existing regular file, so a missing path or a directory falls back to
        // the url.
        if (localPath != null && new File(localPath).isFile()) {
            imageView.setImageURI(Uri.fromFile(new File(localPath)));
        } else {
            // A null url gives a null Uri, which leaves the view without an image.
            imageView.setImageURI(url == null ? null : Uri.parse(url));
        }
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
