/*
 * Asks the user whether to install a new version described by a VersionInfo extra and, on consent,
 * starts UpdateService to download and install it. onCreate shows the dialog with this activity as
 * its click listener, and onClick turns the choice into a service start or a dismissal.
 */
package com.ixvivel.ec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.ec.R;
import com.ixvivel.ec.model.VersionInfo;
import com.ixvivel.ec.service.UpdateService;
import com.ixvivel.libs.util.FileHelper;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.util.ToastUtil;

/**
 * 版本升级对话框界面
 * 
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {

	private VersionInfo versionInfo;// 升级版本bean实体类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		versionInfo = (VersionInfo) getIntent().getSerializableExtra("version");
		if (versionInfo == null) {
			ToastUtil.showToastShort(this, "升级信息获取失败，请稍后重试");
			finish();
			return;
		} else {

			// Carriage returns are removed, so only the newlines remain in the text.
			String msgStr = versionInfo.getMsg().replaceAll("\r", "");

			// A constraint of 1 shows no second button and also resets lastUpdateTime to 0.
			if (versionInfo.getConstraint() == 1) {
				// 强制更新
				DialogUtils.showDialog(this, "升级提示", msgStr, "立即更新", null, this, false, true);
				SharedPrefsHelper.make(this).setLongData("lastUpdateTime", 0l);
			} else {
				// 非强制更新
				DialogUtils.showDialog(this, "升级提示", msgStr, "立即更新", "稍后再说", this, false, true);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_ok:
			// 立即更新
			if (FileHelper.isSDCardAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("requestUrl", versionInfo.getDownload_url());
				// Files go into a jky folder on external storage. No downloadid is sent, so the
				// service works with id 0.
				bundle.putString("savePath", Environment.getExternalStorageDirectory().toString() + "/jky/");
				bundle.putString("saveName", versionInfo.getApk_name());
				bundle.putInt("apkSize", versionInfo.getSize());
				Intent intent = new Intent(getApplicationContext(), UpdateService.class);
				intent.putExtras(bundle);
				startService(intent);
			} else {
				ToastUtil.showToastShort(this, "升级失败，内存卡不可用");
				// Returning here skips finish, so the dialog stays open.
				return;
			}
			break;
		case R.id.dialog_prompt_btn_cancel:
			// 取消更新
			DialogUtils.cancelDialog();
			break;
		default:
			return;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog together with the activity so it is not left showing.
		DialogUtils.cancelDialog();
		super.onDestroy();
	}

}
