/*
 * Handles GeTui push callbacks. It stores the client id and hands it to UpLoadClientidService when
 * the user is logged in. It also turns incoming payloads into stored PushMessage entries and
 * raises an alert for each. onReceiveMessageData first acknowledges the message to the push SDK
 * and reports its receipt to the common event URL; only for a logged-in user does it then parse,
 * file and announce the message. The alert chosen depends on the appInForeground and
 * mainInForeground flags and on MessageFragment.visible, and the unread count in messageNewsNumber
 * is mirrored to shared preferences.
 */
package com.ixvivel.ec.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.ec.ECApplication;
import com.ixvivel.ec.LoadingActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.fragment.MessageFragment;
import com.ixvivel.ec.message.MessageStore;
import com.ixvivel.ec.model.PushMessage;
import com.ixvivel.ec.ui.DialogMsgShowActivity;
import com.ixvivel.libs.notification.NotificationBuilder;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.SharedPrefsHelper;

/**
 * 接收个推的消息
 */
public class ExclusiveGeTuiIntentService extends GTIntentService {

	private ECApplication application;

	/**
	 * Per-instance guard: only the first client id this service instance receives is saved and
	 * uploaded. Later ids are ignored until a new instance is created.
	 */
	private boolean clientIdReported;

	/**
	 * Lists the categories that are kept as sent. Callers must rule out null first, since a switch
	 * on a null String throws NullPointerException.
	 */
	private boolean isValidCategory(String category) {
		switch (category) {
			case "headlines":  // 头条
			case "events":     // 活动
			case "chat":  // 聊天
			case "friends":
			case "income": // 收入
			case "seckill": // 秒杀/抢单/抢购
			case "heart":
				// 早安
			case "morning":
				// 购物
			case "shopping":
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before the push callbacks, so application is already set when they read
		// login state, URLs and foreground flags.
		application = (ECApplication) getApplicationContext();
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogUtil.logError("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
		if (!clientIdReported) {
			clientIdReported = true;
		} else {
			return;
		}
		SharedPrefsHelper sph = SharedPrefsHelper.make(context);
		sph.setStringData("clientid", clientid);

		if (application.loggedIn) {
			Intent intent = new Intent(context, UpLoadClientidService.class);
			intent.putExtra("clientid", clientid);
			context.startService(intent);
		}
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// Acknowledges the message to the push SDK before any parsing, so the feedback goes out
		// even for a logged-out user or a bad payload.
		PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

		HttpParams params = new HttpParams();
		params.put("type", "ReceivedPush");
		params.put("cid", cid);
		params.put("msg_id", messageid);

		HttpParams requestParams = HttpHelper.customSignRequestParamsEC(params);

		// The receipt report is sent without waiting for its result. Its callback only logs
		// success, a failure code with its message, or a parse error.
		HttpHelper.postCustomFixedParams(application.urlConfig.getCommonEvent(), requestParams, 0, new ResponseListener() {
			@Override
			public boolean disableListener() {
				return false;
			}

			@Override
			public void onBefore(com.lzy.okgo.request.BaseRequest request, int id) {

			}

			@Override
			public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

			}

			@Override
			public void onCacheSuccess(String js, Call call, int id) {

			}

			@Override
			public void onCacheError(Call call, Exception e, int id) {

			}

			@Override
			public void handleNetErr(Call call, Response response, Exception e, int id) {
				LogUtil.logError("GTIntentService", "上报失败");
			}

			@Override
			public void onAfter(String js, Exception e, int id) {

			}

			@Override
			public void onSuccess(String js, int id) {
				try {
					ApiResponse response = JSONObject.parseObject(js, ApiResponse.class);
					if (response.getCode() == 200) {
						LogUtil.logError("GTIntentService", "上报成功");
					} else {
						LogUtil.logError("GTIntentService", "上报失败" + response.getCode() + response.getMsg());
					}
				} catch (JSONException e) {
					LogUtil.logError("GTIntentService", "上报解析失败");
				}
			}
		});

		// Logged-out users still get the receipt report but no stored message or alert, because
		// the message is stamped with application.userInfo's uid below.
		if (!application.loggedIn) {
			return;
		}

		try {
			if (null == payload) {
				LogUtil.logError("GTIntentService", "receiver payload = null");
				return;
			}
			// Decodes the bytes with the platform default charset before fastjson maps them to
			// PushMessage.
			String data = new String(payload);
			LogUtil.logDebug("GTIntentService", "receiver payload = " + data);
			PushMessage message = JSONObject.parseObject(data, PushMessage.class);
			message.setServerid(String.valueOf(System.currentTimeMillis()));
			message.setUid(application.userInfo.getUid());
			// 类别缺失或无效时归入头条栏目
			if (TextUtils.isEmpty(message.getCategory()) || !isValidCategory(message.getCategory())) {
				message.setCategory("headlines");
			}
			MessageStore store = MessageStore.getInstance(context.getApplicationContext());
			store.insert(message);
			String title = message.getTitle();
			if (TextUtils.isEmpty(title)) {
				title = "你有一条新消息";
			}
			if (application.appInForeground || application.mainInForeground) {//程序运行在前台
				// When the message list is visible, only sound and vibration play, and the unread
				// count is left unchanged.
				if (MessageFragment.visible) {
					LogUtil.logError("app.isMessageListing" + MessageFragment.visible);
					new NotificationBuilder(context).sendOnlySoundAndVibrate();
				} else {
					LogUtil.logError("app.isMainRunning" + application.mainInForeground);
					// When mainInForeground is set, a dialog activity also shows the title, type and
					// link.
					if (application.mainInForeground) {
						Intent intent = new Intent(context, DialogMsgShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("type", message.getType());
						intent.putExtra("msg", title);
						intent.putExtra("link", message.getLink());
						context.startActivity(intent);
						new NotificationBuilder(context).sendOnlySoundAndVibrate();
					} else {
						new NotificationBuilder(context).sendOnlySoundAndVibrate();
					}
					application.messageNewsNumber++;
					//更新消息未读数
					SharedPrefsHelper.make(context).setIntData("message_news_number", application.messageNewsNumber);
				}
			} else {//程序没有运行
				// In the background, the notification's intent carries showMessageFrag set to true
				// for LoadingActivity, and the unread count is incremented and saved.
				Intent intent = new Intent(context, LoadingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				//表示需要显示消息列表
				intent.putExtra("showMessageFrag", true);
				new NotificationBuilder(context).setTitle(getString(R.string.app_name))
						.setContent(title)
						.setIntent(intent)
						.send();
				application.messageNewsNumber++;
				//更新消息未读数
				SharedPrefsHelper.make(context).setIntData("message_news_number", application.messageNewsNumber);
			}
			// Both broadcasts follow each stored message, whichever alert path ran; an exception
			// above skips them.
			context.sendBroadcast(new Intent("intent_action_message_news_com.ixvivel.xht"));
			context.sendBroadcast(new Intent("intent_action_refresh_news_com.ixvivel.xht"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

}
