/*
 * Shows a pushed message in a dialog-styled activity. onCreate reads the "type", "msg" and "link"
 * extras, renders the message as HTML, and relabels or hides the buttons depending on whether a
 * link is present. Any click closes the activity. Only the OK button with a non-empty link also
 * opens that link in the in-app web page and, while the app-wide unread message count is above
 * zero, lowers it by one, persists it, clears notifications and broadcasts the change.
 */
package com.ixvivel.xht.ui;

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
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.libs.notification.NotificationBuilder;
import com.ixvivel.libs.util.AnimUtils;
import com.ixvivel.libs.util.ScreenUtils;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.umeng.analytics.MobclickAgent;

/** 
 * 弹框展示消息
 */

public class DialogMsgShowActivity extends Activity implements View.OnClickListener {

	/**
	 * Application instance cast from the context; it holds the shared unread counter
	 * messageNewsNumber.
	 */
	private ECApplication app;
	private String actionType;
	private String message;
	private String link;
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_prompt_btn_ok) {
			if (!TextUtils.isEmpty(link)) {
				PageNavigator.toAppWebActivity(this, link, null);
				// The guard keeps the counter from going below zero. The new value is saved under
				// "message_news_number" and the broadcast carries no extras, so receivers must
				// read the count themselves.
				if (app.messageNewsNumber > 0) {
					app.messageNewsNumber--;
					SharedPrefsHelper.make(this).setIntData("message_news_number", app.messageNewsNumber);
					new NotificationBuilder(this).clearAll();
					sendBroadcast(new Intent("intent_action_message_news_xiaohuatuo"));
				}
			}
			
		}
		// Runs for both buttons, so cancel and OK without a link only dismiss the dialog.
		finish();
		AnimUtils.alphaInAndOut(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_prompt_layout_ec);
		
		app = (ECApplication)getApplicationContext();
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is four fifths of the screen, for example 1080 px gives 864 px.
		params.width = (int) (4 * ScreenUtils.getInstance(this).screenWidth / 5f);
		
		TextView dialog_prompt_tv_msg = (TextView) this.findViewById(R.id.dialog_prompt_tv_msg);

		TextView dialog_prompt_btn_ok = (TextView) this.findViewById(R.id.dialog_prompt_btn_ok);
		TextView dialog_prompt_btn_cancel = (TextView) this.findViewById(R.id.dialog_prompt_btn_cancel);
		dialog_prompt_btn_ok.setOnClickListener(this);
		dialog_prompt_btn_cancel.setOnClickListener(this);
		
		actionType = getIntent().getStringExtra("type");
		message = getIntent().getStringExtra("msg");
		link = getIntent().getStringExtra("link");
		
		dialog_prompt_tv_msg.setText(Html.fromHtml(message));
		
		// Buttons are adjusted only for the "image-text" and "text" types. Without a link only OK
		// stays visible. With a link, OK becomes the view action and cancel becomes a plain
		// confirm that just dismisses.
		if ("image-text".equals(actionType) || "text".equals(actionType)) {	
			if (TextUtils.isEmpty(link)) {
				dialog_prompt_btn_cancel.setVisibility(View.GONE);
			} else {
				dialog_prompt_btn_ok.setText("查看");
				dialog_prompt_btn_cancel.setText("确定");
			}
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired so the page's sessions are timed.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
