/*
 * Loops a recorded video with a live filter preview, lets the user pick a filter, and then
 * forwards the video to cover selection. An MD5 of the file is computed on a background thread;
 * Next is refused until it exists, and then the hash is checked with the server as request 0. If
 * the chosen filter has an effect, the video is transcoded with ffmpeg on a worker thread, and the
 * result comes back to messageHandler as message 100 with the return code. The player is released
 * while ffmpeg runs and reloaded if it fails. An OK result from the next screen closes this one
 * too.
 */
package com.ixvivel.ec.ui.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.filter.ImageFilterConfig;
import com.ixvivel.ec.model.upload.VideoFilter;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.ec.view.record.ThemeGroupLayout;
import com.ixvivel.ec.view.record.ThemeItemView;
import com.ixvivel.libs.util.AnimUtils;
import com.ixvivel.libs.util.LogUtil;
import com.lzy.okgo.model.HttpParams;
import com.yixia.common.util.DeviceUtils;
import com.yixia.common.util.DimensionUtils;
import com.yixia.common.util.Md5Utils;
import com.yixia.common.util.StringUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class VideoPreviewActivity extends BaseActivity {

	private VideoPlayerGLSurfaceView glView; // 播放视频的页面
	private ThemeGroupLayout filterLayout;
	private Button nextButton;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so an older instance
	 * being destroyed cannot clear a newer one.
	 */
	static VideoPreviewActivity instance; // 全局变量

	private String videoPath; // 视频路径
	private String convertedPath; // 转码视频路径
	private String tag; // 上传作品的标签
	private VideoFilter currentFilter; // 当前选择的滤镜
	/**
	 * True from the start of convertVideo until message 100 arrives; loadFilterItems does nothing
	 * while it is set.
	 */
	private boolean converting;
	/**
	 * 8 dp in pixels, the gap put before every filter item but the first.
	 */
	private int itemMargin;
	private ProgressDialog progressDialog;

	// 接收视频MD5值线程返回的数据
	private String videoMd5Value = "";

	@Override
	protected void initData() {
		videoPath = getIntent().getStringExtra("output");
		tag = getIntent().getStringExtra("tag");
		itemMargin = DimensionUtils.dipToPX(this, 8.0f);

		// Hashing reads the whole file, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				videoMd5Value = Md5Utils.calculateMD5(new File(videoPath));
			}
		}).start();
	}

	@Override
	public void doClickAction(int id) {
		switch (id) {
			case R.id.title_iv_left : // 返回
				exitActivity();
				break;
			case R.id.btn_next :
				this.checkVideoMd5();
				break;
			default :
				break;
		}
	}

	/**
	 * Receives the conversion result: arg1 is the FFmpegRun return code, where 0 opens cover
	 * selection with the converted file and any other value replays the original.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100 :
					hideProgress();
					if (msg.arg1 != 0) {
						showToast("转码失败！");
						// The player released for ffmpeg plays the recording again.
						converting = false;
						glView.setVideoUri(Uri.parse(videoPath), prepareListener, playbackListener);
					} else {
						converting = false;
						PageNavigator.toSelectFrontCover(VideoPreviewActivity.this, convertedPath, videoMd5Value, tag);
					}
					break;
			}
		}
	};

	/**
	 * Reapplies the selected filter every time a video is prepared, so reloads after resume or a
	 * failed conversion keep it.
	 */
	private VideoPlayerGLSurfaceView.PlayPreparedCallback prepareListener = new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
		@Override
		public void playPrepared(MediaPlayer mp) {
			if (currentFilter != null) {
				glView.setFilterWithConfig(currentFilter.getFilter());
			}
			mp.start();
		}
	};

	private VideoPlayerGLSurfaceView.PlayCompletionCallback playbackListener = new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
		@Override
		public boolean playFailed(MediaPlayer mp, int what, int extra) {
			return true;
		}

		@Override
		public void playComplete(MediaPlayer mp) {
			mp.start();
		}
	};

	/**
	 * The filter is stored as the view's tag so the shared click listener can recover it; pos is
	 * both the child index and the test for adding the left margin.
	 */
	private ThemeItemView addFilterItem(final ThemeGroupLayout group, VideoFilter filter, int pos) {
		ThemeItemView item = new ThemeItemView(this, filter);
		item.getIcon().setImageResource(filter.getIconId());
		item.setOnClickListener(filterClickListener);
		item.setTag(filter);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (pos > 0) {
			lp.leftMargin = itemMargin;
		}
		group.addView(item, pos, lp);
		return item;
	}

	/**
	 * 选择滤镜
	 */
	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VideoFilter filter = (VideoFilter) v.getTag();
			selectFilter(filter);
		}
	};

	/**
	 * Null is ignored. Otherwise the filter becomes currentFilter, its name is sent to the group's
	 * observers, and the preview switches to it.
	 */
	private void selectFilter(VideoFilter filter) {
		if (filter == null) {
			return;
		}
		currentFilter = filter;
		filterLayout.observable.notifyObservers(filter.getFilterName());
		glView.setFilterWithConfig(filter.getFilter());
	}

	/**
	 * 显示进度
	 * 
	 * @param title
	 * @param message
	 */
	private void showProgress(String title, String message) {
		showProgress(title, message, -1);
	}

	/**
	 * 显示进度
	 * 
	 * @param title
	 * @param message
	 * @param theme
	 */
	private void showProgress(String title, String message, int theme) {

		// Built once and reused; the theme is used only when positive, so the -1 default gives the
		// plain dialog.
		if (progressDialog == null) {
			if (theme > 0) {
				progressDialog = new ProgressDialog(this, theme);
			} else {
				progressDialog = new ProgressDialog(this);
			}

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(true /* indeterminate */);
		}

		// An empty title leaves any earlier title in place on the reused dialog.
		if (!StringUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public static boolean isExternalStorageRemovable() {
		// Gingerbread and later ask the platform directly; older versions count only the "removed"
		// state.
		if (DeviceUtils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return "removed".equals(Environment.getExternalStorageState());
	}

	@Override
	protected void initView() {

		this.titleRightIcon.setVisibility(View.GONE);
		this.titleText.setText("视频编辑");
	}

	@Override
	protected void initListener() {
		nextButton = (Button) find(R.id.btn_next); // 下一步的控件事件处理
		nextButton.setOnClickListener(this);
		glView = (VideoPlayerGLSurfaceView) findViewById(R.id.preview_theme);
		filterLayout = (ThemeGroupLayout) findViewById(R.id.filters);
		glView.setOnClickListener(this);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.preview_layout).getLayoutParams();
		// Makes the preview area square, as tall as the screen is wide.
		lp.height = DeviceUtils.getScreenWidth(this);
		// Filters load before playback, so the first filter is already selected when
		// prepareListener runs.
		loadFilterItems();
		glView.setVideoUri(Uri.parse(videoPath), prepareListener, playbackListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.act_video_preview_layout);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.initListener();
		instance = this;

		// 去掉浮标
		if (suspendView != null) {
			suspendView.setVisibility(View.GONE);
		}
	}

	private void checkVideoMd5() {
		// Refuses while a request is pending or the hash is not ready; the reply comes back to
		// handleJson as request 0.
		if (requestInProgress[0]) return;
		if (TextUtils.isEmpty(videoMd5Value)) {
			showToast("正在校验视频，请稍候再试！");
			return;
		}
		this.showLoading();
		requestInProgress[0] = true;

		HttpParams params = new HttpParams();
		params.put("video_md5", videoMd5Value);

		params = HttpHelper.customSignRequestParamsEC(params);
		HttpHelper.postCustomFixedParams(app.urlConfig.getCheckMD5Url(), params, 0, this);
	}

	@Override
	public void handleJson(String text, int requestTag, boolean isCache) {
		super.handleJson(text, requestTag, isCache);
		switch (requestTag) {
			case 0 : // 校验通过
				// An empty effect string means the plain video goes on unchanged; any other filter
				// is transcoded first.
				if (TextUtils.isEmpty(this.currentFilter.getFilter())) {
					PageNavigator.toSelectFrontCover(VideoPreviewActivity.this, videoPath, videoMd5Value, tag);
				} else {
					convertVideo();
				}
				break;
		}
	}

	/**
	 * 转码
	 */
	private void convertVideo() {
		File dir = new File(ImageFilterConfig.storageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Converted name is the current millis plus the source extension: "/x/clip.mp4" at millis
		// 123 gives "123.mp4".
		String fileName = System.currentTimeMillis() + videoPath.substring(videoPath.lastIndexOf("."));
		convertedPath = new File(ImageFilterConfig.storageDir, fileName).getPath();
		// The player is released for ffmpeg and reloaded by messageHandler only on failure.
		glView.release();
		converting = true;
		showProgress("", "正在转码…");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Builds: ffmpeg -i <source> -vf "<filter cmd>" -vcodec h264 -strict -2 -b 2048k
				// -r 15 <output>.
				StringBuffer sb = new StringBuffer("ffmpeg");
				sb.append(" -i ").append(videoPath);
				sb.append(" -vf \"").append(currentFilter.getCmd()).append("\"");
				sb.append(" -vcodec h264 -strict -2 -b 2048k -r 15 ");
				sb.append(convertedPath);
				LogUtil.e("TAG", sb.toString());
				// Runs on this worker thread; the return code goes to the main thread in message
				// 100.
				int ret = UtilityAdapter.FFmpegRun("", sb.toString());
				Message msg = messageHandler.obtainMessage();
				msg.what = 100;
				msg.arg1 = ret;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 加载滤镜列表，并默认选中第一个
	 */
	private void loadFilterItems() {
		// The four ImageFilterConfig arrays are read at the same index, so each must have at least
		// as many entries as filterNames.
		if (isFinishing() || converting) {
			return;
		}
		for (int i = 0; i < ImageFilterConfig.filterNames.length; i++) {
			VideoFilter filter = new VideoFilter();
			filter.setFilterName(ImageFilterConfig.filterNames[i]);
			filter.setFilter(ImageFilterConfig.filterEffects[i]);
			filter.setIconId(ImageFilterConfig.filterIcons[i]);
			filter.setCmd(ImageFilterConfig.filterCommands[i]);
			addFilterItem(filterLayout, filter, i);
		}
		// Clicking the first item picks the default filter through filterClickListener; this needs
		// at least one filter.
		filterLayout.getChildAt(0).performClick();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The player is released on pause, and onResume reloads it from the original videoPath.
		glView.release();
		glView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (glView != null) {
			glView.onResume();
			// glView is null-checked because onResume may run before the views are looked up.
			glView.setVideoUri(Uri.parse(videoPath), prepareListener, playbackListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void exitActivity() {
		// Only the OK button closes the screen with the slide-out animation.
		DialogUtils.showDialog(this, "是否要取消发布?", "确认", "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.dialog_prompt_btn_ok) {
					finish();
					AnimUtils.pushRightInAndOut(VideoPreviewActivity.this);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the next screen means the upload was queued, so this screen passes
		// RESULT_OK on and closes.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
