/*
 * Shows a pushed message in a dialog-styled activity and, when the message carries a link, lets
 * the user open it in the in-app web page. onCreate sizes the window and chooses the buttons from
 * the type and link extras. onClick handles the open button, updates the unread message count and
 * always closes with a fade.
 */
package com.ixvivel.ec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.ec.ECApplication;
import com.ixvivel.ec.R;
import com.ixvivel.libs.notification.NotificationBuilder;
import com.ixvivel.libs.util.AnimUtils;
import com.ixvivel.libs.util.ScreenUtils;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 文字、图片+文字、Html消息显示对话框
 * 
 */
public class DialogMsgShowActivity extends Activity implements View.OnClickListener {

	private String type;// 消息类型

	private String message;// 消息内容

	private String link;// 消息链接（此为输入参数）

	private ECApplication app; // 全局app变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt_layout_ec);
		app = (ECApplication) getApplicationContext();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is four fifths of the screen width: a 1080-pixel screen gives 864.
		params.width = (int) ((ScreenUtils.getInstance(this).screenWidth * 4) / (float) 5);

		TextView tv_msg = (TextView) findViewById(R.id.dialog_prompt_tv_msg);
		TextView btn_ok = (TextView) findViewById(R.id.dialog_prompt_btn_ok);
		TextView btn_cancel = (TextView) findViewById(R.id.dialog_prompt_btn_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
		message = getIntent().getStringExtra("msg");
		link = getIntent().getStringExtra("link");

		tv_msg.setText(Html.fromHtml(message));
		// Applies only to text and image-text messages. Without a link only one button remains;
		// with a link both buttons are relabelled. Other types keep the layout's labels.
		if ("image-text".equals(type) || "text".equals(type)) {
			if (TextUtils.isEmpty(link)) {
				btn_cancel.setVisibility(View.GONE);
			} else {
				btn_ok.setText("查看");
				btn_cancel.setText("确定");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_ok:
			if (!TextUtils.isEmpty(link)) {
				PageNavigator.toAppWebActivity(DialogMsgShowActivity.this, link, null);
				// The count is decreased only while it is above zero. It is then saved,
				// notifications are cleared, and the change is broadcast so other screens can
				// refresh it.
				if (app.messageNewsNumber > 0) {
					app.messageNewsNumber--;
					SharedPrefsHelper.make(DialogMsgShowActivity.this).setIntData("message_news_number", app.messageNewsNumber);

					NotificationBuilder builder = new NotificationBuilder(DialogMsgShowActivity.this);
					builder.clearAll();

					Intent intent = new Intent("intent_action_message_news_com.ixvivel.xht");
					sendBroadcast(intent);
				}
			}
			break;
		}
		// Reached for every button, so cancel simply closes the dialog.
		finish();
		AnimUtils.alphaInAndOut(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

}
