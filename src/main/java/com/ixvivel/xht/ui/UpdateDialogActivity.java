/*
 * Prompts the user to upgrade, using the VersionInfo passed in the "version" extra, and on
 * confirmation hands the download to UpdateService. If the extra is missing, a toast is shown and
 * the activity closes at once. When the version's constraint is 1, the dialog has no "later"
 * button and the stored lastUpdateTime is set to 0. Cancel closes both the dialog and the
 * activity.
 */
package com.ixvivel.xht.ui;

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

/** 显示系统升级
 */

public class UpdateDialogActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate; onClick reads its download URL, APK name and size.
	 */
	private VersionInfo version;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_cancel://取消
			DialogUtils.cancelDialog();
			finish();
			break;
		case R.id.dialog_prompt_btn_ok://确定升级
			// Without external storage a toast is shown and the activity stays open, so the user
			// can still cancel.
			if (FileHelper.isSDCardAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("requestUrl", version.getDownload_url());
				// Files are saved under the external storage root plus "/jky/", and the path ends
				// with a slash.
				bundle.putString("savePath", Environment.getExternalStorageDirectory().toString() + "/jky/");
				bundle.putString("saveName", version.getApk_name());
				bundle.putInt("apkSize", version.getSize());
				Intent intent = new Intent(getApplicationContext(), UpdateService.class);
				intent.putExtras(bundle);
				startService(intent);
				finish();
			} else {
				ToastUtil.showToastShort(UpdateDialogActivity.this, "升级失败，内存卡不可用");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		version = (VersionInfo) getIntent().getSerializableExtra("version");
		if(version == null){
			ToastUtil.showToastShort(this, "升级信息获取失败，请稍后重试");
			finish();
			return;
		}

		// Removing carriage returns turns "\r\n" line breaks into single "\n" breaks in the dialog
		// text.
		String msg = version.getMsg().replaceAll("\r", "");
		// A constraint of 1 passes null for the second button, so only "update now" is offered.
		if (version.getConstraint() == 1) {
			DialogUtils.showDialog(this, "升级提示", msg, "立即更新", null, this, false, true);
			
			SharedPrefsHelper.make(this).setLongData("lastUpdateTime", 0L);
		} else {
			DialogUtils.showDialog(this, "升级提示", msg, "立即更新", "稍后再说", this, false, true);
		}
		
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down, whether it ended by finish or
		// by the system.
		DialogUtils.cancelDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
