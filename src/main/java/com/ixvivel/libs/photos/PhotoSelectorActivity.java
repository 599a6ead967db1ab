/*
 * Opens the system content picker as soon as it is created. It then copies each chosen image into
 * PhotoPicker's folder and returns the copies' paths to whoever started it, or RESULT_CANCELED
 * with no data on cancel.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvivel.libs.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 相册选图（702）：交给系统相册（select_count_mode 时可多选，至多 max_select_count 张），
 * 把选中的图片复制到拍照目录，以路径列表 "select_result" 返回发起方。
 */
public class PhotoSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1 is private to this activity. Multi-select comes from select_count_mode
        // and defaults to a single pick.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(PhotoPicker.EXTRA_MULTI, false)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including backing out of the picker, also cancels this activity, so
        // the caller sees RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Multi-select results arrive in ClipData, while a single pick may only set getData, so
        // both are handled.
        ClipData clip = data.getClipData();
        if (clip != null) {
            // Items past max_select_count (default 1) are dropped; for example, 5 picks with a max
            // of 3 keep the first 3.
            for (int i = 0; i < clip.getItemCount() && i < getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < uris.size(); i++) {
            try {
                InputStream in = getContentResolver().openInputStream(uris.get(i));
                // The copy gives the caller a plain file path. Index i keeps names distinct within
                // one batch that shares a timestamp.
                File file = FileUtils.Stream2File(in, new File(PhotoPicker.getInstance().dir, "select_" + System.currentTimeMillis() + "_" + i + ".jpg").getPath());
                in.close();
                paths.add(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.EXTRA_RESULT, paths));
        finish();
    }
}
