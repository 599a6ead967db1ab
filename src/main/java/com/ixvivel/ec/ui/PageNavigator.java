/*
 * Static helpers that start the app's screens with explicit intents. Each method packs its
 * arguments into extras under fixed keys, and the target activity must read them back under the
 * same names. Some methods use startActivityForResult, and the calling activity then receives the
 * outcome in its onActivityResult. None of them keep any state.
 */
package com.ixvivel.ec.ui;

import android.app.Activity;
import android.content.Intent;

import com.ixvivel.ec.LoadingActivity;
import com.ixvivel.ec.MainActivity;
import com.ixvivel.ec.model.data.ImageItem;
import com.ixvivel.ec.ui.account.PhoneLoginActivity;
import com.ixvivel.ec.ui.discovery.VideoDetailActivity;
import com.ixvivel.ec.ui.discovery.VideoListActivity;
import com.ixvivel.ec.ui.discovery.VideoSearchActivity;
import com.ixvivel.ec.ui.message.MessageActivity;
import com.ixvivel.ec.ui.record.MVUploadManageActivity;
import com.ixvivel.ec.ui.record.RecordActivity;
import com.ixvivel.ec.ui.record.SelectFrontCoverActivity;
import com.ixvivel.ec.ui.record.VideoPreviewActivity;
import com.ixvivel.ec.ui.record.VideoTagActivity;
import com.ixvivel.libs.util.TimeUtil;

/**
 * 页面统一跳转类
 * 
 */
public class PageNavigator {
	/**
	 * 跳转到指定链接的 应用内网页界面
	 * 
	 * @param activity
	 * @param link
	 * @param title
	 */
	public static void toAppWebActivity(Activity activity, String link, String title) {
		// toAppWebview below builds the same intent, so both methods open APPWebActivity in the
		// same way.
		Intent intent = new Intent(activity, APPWebActivity.class);
		intent.putExtra("link", link);
		// A null title is stored as a null extra, which is how DialogMsgShowActivity calls this
		// method.
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到指定链接的 普通应用内界面
	 * 
	 * @param activity
	 * @param link
	 *            链接
	 * @param title
	 *            标题（可选）
	 */
	public static void toAppWebview(Activity activity, String link, String title) {
		Intent intent = new Intent(activity, APPWebActivity.class);
		intent.putExtra("link", link);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到 引导界面
	 * 
	 * @param activity
	 * @param isLogin
	 */
	public static void toLoadingAndLogin(Activity activity, boolean isLogin) {
		Intent intent = new Intent(activity, LoadingActivity.class);
		// The flag is stored under the key islogin, all in lower case.
		intent.putExtra("islogin", isLogin);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到 视频上传管理 页面
	 * 
	 * @param activity
	 * @param filePath
	 */
	public static void toMVUploadManage(Activity activity, String filePath) {
		Intent intent = new Intent(activity, MVUploadManageActivity.class);
		// The key is spelled fliePath, and the target must read that exact key.
		intent.putExtra("fliePath", filePath);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到 主界面 指定tab
	 * 
	 * @param activity
	 * @param tabPosition
	 *            tab索引
	 */
	public static void toMain(Activity activity, int tabPosition) {
		Intent i;
		i = new Intent(activity, MainActivity.class);
		i.putExtra("tabPosition", tabPosition);
		activity.startActivity(i);
	}

	/**
	 * 跳转到主界面，并指定tab和广告link
	 * 
	 * @param activity
	 * @param tabPosition
	 *            tab索引
	 * @param advLink
	 *            广告链接
	 */
	public static void toMain(Activity activity, int tabPosition, String advLink) {
		Intent i = new Intent(activity, MainActivity.class);
		i.putExtra("tabPosition", tabPosition);
		// advLink is added next to tabPosition. The one-argument overload leaves it out, so
		// getStringExtra for it returns null in that case.
		i.putExtra("advLink", advLink);
		activity.startActivity(i);
	}

	/**
	 * 跳转到 消息 页面
	 * 
	 * @param activity
	 * @param titleName
	 * @param category
	 */
	public static void toMessageActivity(Activity activity, String titleName, String category) {
		Intent intent = new Intent(activity, MessageActivity.class);
		intent.putExtra("titleName", titleName);
		intent.putExtra("category", category);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到 手机登录 页面
	 * 
	 * @param activity
	 */
	public static void toPhoneLogin(Activity activity) {
		Intent intent = new Intent(activity, PhoneLoginActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到 选择视频封面 页面
	 * 
	 * @param activity
	 * @param output
	 * @param md5
	 * @param tag
	 */
	public static void toSelectFrontCover(Activity activity, String output, String md5, String tag) {
		Intent intent = new Intent(activity, SelectFrontCoverActivity.class);
		intent.putExtra("output", output);
		intent.putExtra("md5", md5);
		intent.putExtra("tag", tag);
		// Request code 100 is shared with toVideoDetail and toVideoTag, so a caller that uses more
		// than one must tell their results apart by other means.
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * 跳转到 视频详情 页面
	 * 
	 * @param activity
	 * @param id
	 * @param title
	 * @param type
	 * @param videoUrl
	 * @param videoCover
	 * @param webUrl
	 * @param duration
	 * @param tag
	 * @param resolution
	 */
	public static void toVideoDetail(Activity activity, String id, String title, String type, String videoUrl, String videoCover, String webUrl, int duration, String tag,
			String resolution) {
		// Returns without starting anything whenever TimeUtil.invalidClickInterval(500) reports
		// true.
		if (TimeUtil.invalidClickInterval(500)) {
			return;
		}
		Intent intent = new Intent(activity, VideoDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("video_url", videoUrl);
		intent.putExtra("video_cover", videoCover);
		intent.putExtra("web_url", webUrl);
		// duration is an int extra and must be read with getIntExtra; every other extra here is a
		// string.
		intent.putExtra("duration", duration);
		intent.putExtra("tag", tag);
		intent.putExtra("resolution", resolution);
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * 跳转到 视频列表 页面
	 * 
	 * @param activity
	 * @param videoChannel
	 */
	public static void toVideoList(Activity activity, ImageItem videoChannel) {
		Intent intent = new Intent(activity, VideoListActivity.class);
		// ImageItem is passed as an object extra, which putExtra accepts only for Serializable or
		// Parcelable types.
		intent.putExtra("videoChannel", videoChannel);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到 视频预览 页面
	 * 
	 * @param activity
	 * @param output
	 * @param tag
	 * @param requestCode
	 */
	public static void toVideoPreview(Activity activity, String output, String tag, int requestCode) {
		Intent intent = new Intent(activity, VideoPreviewActivity.class);
		intent.putExtra("output", output);
		intent.putExtra("tag", tag);
		// Unlike the other helpers that expect a result, this one takes its request code from the
		// caller.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 跳转到 录制界面
	 * 
	 * @param activity
	 * @param tag
	 */
	public static void toVideoRecord(Activity activity, String tag) {
		Intent intent = new Intent(activity, RecordActivity.class);
		intent.putExtra("tag", tag);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到 视频搜素 页面
	 * 
	 * @param activity
	 */
	public static void toVideoSearch(Activity activity) {
		Intent intent = new Intent(activity, VideoSearchActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到 视频标记 页面
	 * 
	 * @param activity
	 * @param tag
	 */
	public static void toVideoTag(Activity activity, String tag) {
		Intent intent = new Intent(activity, VideoTagActivity.class);
		intent.putExtra("tag", tag);
		activity.startActivityForResult(intent, 100);
	}

}
