/*
 * Lets the user choose a cover frame from a recorded video, crop it, describe and tag the video,
 * and then register it with the server before a background upload starts. initData reads the path,
 * tag and MD5 from the intent and the duration from the file. onCreate looks up the views and
 * shows the first frame, then attaches listeners; the seek bar swaps in other frames. Submitting
 * crops coverBitmap to a JPEG and checks the description. submitVideo posts the metadata and the
 * image as request 0, and handleJson stores an UploadTask and hands it to UpLoadVideoService.
 * extractFrame sets videoWidth and videoHeight, which submitVideo later sends.
 */
package com.ixvivel.ec.ui.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.MediaType;

import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.filter.ImageFilterConfig;
import com.ixvivel.ec.model.upload.UploadTask;
import com.ixvivel.ec.service.UpLoadVideoService;
import com.ixvivel.ec.support.upload.UploadTaskDao;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.ec.view.cropimage.CropImageView;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.NetworkUtils;
import com.ixvivel.libs.util.ScreenUtils;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.AnimUtils;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFrontCoverActivity extends BaseActivity {

	private CropImageView cropView;
	private SeekBar progressSeekBar;
	private Button submitButton;
	private EditText descriptionEdit;
	private TextView countText;
	private TextView tagText;
	private TextView promptText;

	private Bitmap coverBitmap;
	private String coverPath;
	private String videoPath;
	private String tagName;
	private String videoMd5;
	/**
	 * Milliseconds, as METADATA_KEY_DURATION reports them; the seek bar maps onto this range, and
	 * submitVideo sends it as whole seconds.
	 */
	private int videoDuration; // 视频的时长

	private RelativeLayout rootLayout;
	private boolean keyboardShown; // 软键盘是否弹出显示

	/**
	 * Kept as the raw metadata strings and sent unchanged as video_w and video_h; each
	 * extractFrame call rewrites them.
	 */
	private String videoWidth;
	private String videoHeight;

	// 视频名字用用户id和时间命名
	private String remoteFileName = "";

	@Override
	protected void initData() {
		videoPath = getIntent().getStringExtra("output");
		tagName = getIntent().getStringExtra("tag");
		videoMd5 = getIntent().getStringExtra("md5");
		LogUtil.e("TAG", videoPath);

		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		retr.setDataSource(videoPath);
		// If the file yields no duration, extractMetadata returns null and parseInt below throws
		// NumberFormatException.
		String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		videoDuration = Integer.parseInt(time);

		// Example: uid 42 at millis 123 gives "42_123.mp4"; handleJson stores this as the task's
		// file name.
		remoteFileName = app.userInfo.getUid() + "_" + System.currentTimeMillis() + ".mp4";
	}

	@Override
	public void doClickAction(int id) {
		switch (id) {
			case R.id.title_iv_left :
				exitActivity();
				break;
			case R.id.act_select_front_cover_btn_do_submit :
				this.submitCover();
				break;
			case R.id.act_select_front_cover_tv_tag :
				PageNavigator.toVideoTag(this, tagName);
				break;
			default :
				break;
		}
	}

	/**
	 * Detects the soft keyboard by how much of the root view the visible frame covers. Example: a
	 * root of 1920 px, a visible frame of 1100 px and a status bar of 60 px give 760 px, which is
	 * over 150, so the layout scrolls up. keyboardShown makes it scroll only when the state
	 * changes, not on every layout pass.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			// r will be populated with the coordinates of your view that area still visible.
			rootLayout.getWindowVisibleDisplayFrame(r);
			int statusBarHeight = getStatusBarHeight(SelectFrontCoverActivity.this);
			final int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);

			int xy[] = new int[2];
			rootLayout.getLocationOnScreen(xy);

			if (keyboardShown) {
				if (heightDiff - statusBarHeight < 150) {
					keyboardShown = false;
					rootLayout.scrollTo(0, 0);
				}
			} else {
				if (heightDiff - statusBarHeight > 150) {
					// Scrolls by twice the layout's on-screen top offset, so the description field
					// can stay above the keyboard.
					rootLayout.scrollTo(0, xy[1] * 2);
					keyboardShown = true;
				}
			}
		}
	};

	/**
	 * Cuts a 16:9 region out of coverBitmap starting at the crop view's point, saves it and
	 * returns the path, or null when there is no frame. If a full-width 16:9 strip fits (e.g.
	 * 720x1280 gives realHeight 405), the first branch is used; for frames wider than 16:9 (e.g.
	 * 2000x900 gives realHeight 1125 > 900), the else branch keeps the full height and takes
	 * realWidth 1600 columns. Either size is clipped to the pixels left after the offset.
	 */
	private String cropCover(Point point) {
		if (coverBitmap == null) return null;

		int height = coverBitmap.getHeight();
		int width = coverBitmap.getWidth();
		int realHeight = coverBitmap.getWidth() * 9 / 16;
		int realWidth = coverBitmap.getHeight() * 16 / 9;

		Bitmap retBitmap = null;

		if (realHeight <= height) {
			int saveWidth = point.x + width > width ? width - point.x : width;
			int saveHeight = point.y + realHeight > height ? height - point.y : realHeight;
			retBitmap = Bitmap.createBitmap(coverBitmap, point.x, point.y, saveWidth, saveHeight);
		} else {
			int saveWidth = point.x + realWidth > width ? width - point.x : realWidth;
			int saveHeight = point.y + height > height ? height - point.y : height;
			retBitmap = Bitmap.createBitmap(coverBitmap, point.x, point.y, saveWidth, saveHeight);
		}

		// Named by the current millis in ImageFilterConfig.storageDir; submitCover treats an empty
		// result as a failed crop.
		return FileUtils.saveFile(this, ImageFilterConfig.storageDir, System.currentTimeMillis() + ".jpg", retBitmap);
	}

	@Override
	protected void initView() {

		this.titleRightIcon.setVisibility(View.GONE);
		this.titleText.setText("设置封面");
	}

	@Override
	protected void initListener() {
		cropView = (CropImageView) find(R.id.act_select_front_cover_civ);
		progressSeekBar = (SeekBar) find(R.id.act_select_front_cover_sb_progress);

		submitButton = (Button) find(R.id.act_select_front_cover_btn_do_submit);
		descriptionEdit = (EditText) find(R.id.act_select_front_cover_et_description);
		countText = (TextView) find(R.id.act_select_front_cover_tv_count);
		tagText = (TextView) find(R.id.act_select_front_cover_tv_tag);
		promptText = (TextView) find(R.id.act_select_front_cover_tv_prompt);

		rootLayout = (RelativeLayout) find(R.id.rl_parent);

		// The seek bar works as a percentage of videoDuration; see onStopTrackingTouch.
		progressSeekBar.setMax(100);

		// Frame at 0 ms is the default cover, and this call also fills videoWidth and videoHeight
		// before any submit.
		Bitmap bitmap = this.extractFrame(0);
		if (bitmap != null) {
			coverBitmap = bitmap;
			cropView.setImage(coverBitmap);
		}

		int screenWidth = ScreenUtils.getInstance(this).screenWidth;
		// The prompt is one eighth of the screen wide: 1080 px gives 810, then (1080 - 810) / 2 =
		// 135.
		int promptWidth = screenWidth * 3 / 4;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) promptText.getLayoutParams();
		lp.width = (screenWidth - promptWidth) / 2;
		promptText.setLayoutParams(lp);

		if (!TextUtils.isEmpty(tagName)) {
			tagText.setText(tagName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Takes a tag from any OK result; requestCode is not checked.
			tagName = data.getStringExtra("tag");
			tagText.setText(tagName);
		}
	}

	/**
	 * 读取视频宽高，并取出指定时间（毫秒）的一帧
	 */
	private Bitmap extractFrame(int time) {
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		retr.setDataSource(videoPath);
		// Side effect: every frame extraction refreshes the stored video dimensions.
		videoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		videoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		LogUtil.e("TAG", videoPath);
		LogUtil.e("width : " + videoWidth + "  height : " + videoHeight);

		// getFrameAtTime takes microseconds, so 2500 ms becomes 2,500,000.
		Bitmap frame = retr.getFrameAtTime(time * 1000);
		try {
			retr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return frame;
	}

	/**
	 * 截取封面，校验后提交视频信息
	 */
	private void submitCover() {
		// The crop runs and writes a file before the description is checked.
		coverPath = this.cropCover(cropView.getPoint());

		String contentStr = descriptionEdit.getText().toString().trim();
		// Needs at least 5 characters after trimming.
		if (TextUtils.isEmpty(contentStr) || contentStr.length() < 5) {
			this.showToast("请完善视频简介内容");
			return;
		}

		if (TextUtils.isEmpty(coverPath)) {
			this.showToast("截取封面图失败，请重试");
			return;
		}

		submitVideo();
	}

	/**
	 * Marks the task as status 1 and saves it before starting the service. RESULT_OK lets a caller
	 * that checks for it, as VideoPreviewActivity does, close too.
	 */
	private void startUploadService(UploadTask bean) {
		bean.setUploadStatus(1);
		UploadTaskDao.getInstance(getApplicationContext()).updateUploadTask(bean);
		Intent intent = new Intent(getApplicationContext(), UpLoadVideoService.class);
		intent.setAction("action_start");
		intent.putExtra("UploadManagerBean", bean);
		startService(intent);
		setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * On Wi-Fi the upload starts at once; otherwise the user must confirm mobile data, and
	 * cancelling leaves the inserted task at status 0 with this screen still open.
	 */
	private void confirmUpload(final UploadTask bean) {
		if ((NetworkUtils.isWifiConnected(getApplicationContext()))) {
			startUploadService(bean);
		} else {
			DialogUtils.showDialog(this, "你确定要使用流量上传吗？", "确定", "取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.dialog_prompt_btn_ok) {
						startUploadService(bean);
					}
				}
			});
		}
	}

	/*
	 * 提交数据
	 */
	private void submitVideo() {
		// While the flag is set, repeated taps return here without posting again.
		if (requestInProgress[0]) return;
		this.showLoading();
		requestInProgress[0] = true;

		HttpParams params = new HttpParams();
		params.put("uc_token", "xht_" + app.userInfo.getXn().getUid());
		// Integer division: 15999 ms is sent as "15".
		params.put("video_duration", videoDuration / (1000) + "");
		if (!TextUtils.isEmpty(tagName)) {
			params.put("tag", tagName);
		}
		params.put("video_md5", videoMd5);
		params.put("video_w", videoWidth);
		params.put("video_h", videoHeight);

		// content and the image are added after this signing call, so it sees only the fields
		// above.
		params = HttpHelper.customSignRequestParamsEC(params);
		params.put("content", descriptionEdit.getText().toString().trim());
		params.put("img", new File(coverPath), "thumb.jpg", MediaType.parse("image/jpeg"));
		LogUtil.e("imagepath : " + coverPath);
		// Task id 0 routes the reply to the case 0 branch of handleJson.
		HttpHelper.postCustomFixedParams(app.urlConfig.getSubmitVideo(), params, 0, this);
	}

	@Override
	public void handleJson(String text, int taskId, boolean isCache) {
		super.handleJson(text, taskId, isCache);
		switch (taskId) {
			case 0 :
				try {
					JSONObject jsonObject = new JSONObject(text);
					// The server's id for the new video record becomes the upload task's id.
					String videoId = jsonObject.optString("id");
					UploadTask bean = new UploadTask();

					bean.setId(videoId);
					bean.setFliePath(videoPath);
					bean.setFlieName(remoteFileName);
					bean.setImgUrl("file://" + coverPath);
					bean.setPercent(0);
					bean.setUid(app.userInfo.getUid());
					bean.setUploadStatus(0);
					bean.setTitle(currentTimeText());
					// Duplicates are detected by uid plus local video path; a match only shows a
					// toast and starts nothing.
					if (null == UploadTaskDao.getInstance(app).selectUploadTaskForPath(app.userInfo.getUid(), bean.getFliePath())) {
						UploadTaskDao.getInstance(app).insertUploadTask(bean);
						// 将任务载起来
						confirmUpload(bean);
					} else {
						ToastUtil.showToastShort(this, "该视频已经上传过了");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Reads the status bar height through reflection on an internal dimen class and returns 0 if
	 * any step throws. The keyboard check then compares the full heightDiff against 150.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int i = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			statusHeight = context.getResources().getDimensionPixelSize(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.act_select_front_cover_layout);
		// Views must be looked up in initListener before attachListeners attaches listeners to them.
		this.initListener();
		this.attachListeners();

		// 去掉浮标
		if (suspendView != null) {
			suspendView.setVisibility(View.GONE);
		}
	}

	private void attachListeners() {
		submitButton.setOnClickListener(this);
		tagText.setOnClickListener(this);
		descriptionEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the current length, e.g. "12/200".
				countText.setText(descriptionEdit.getText().length() + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Example: progress 40 of a 30000 ms video gives 40 * 30000 / 100 = 12000 ms.
				// Multiplying first keeps precision and stays within int for durations up to about
				// 21.4 million ms.
				int time = seekBar.getProgress() * videoDuration / 100;
				coverBitmap = extractFrame(time);

				Bitmap bitmap = SelectFrontCoverActivity.this.extractFrame(time);
				if (bitmap != null) {
					coverBitmap = bitmap;
					cropView.setImage(coverBitmap);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		// Registered once here; the listener reads rootLayout, which initListener has already set.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	@Override
	protected void exitActivity() {
		// Only the OK button closes the screen with the slide-out animation; cancel keeps the
		// edit.
		DialogUtils.showDialog(SelectFrontCoverActivity.this, "确定返回并放弃本次编辑？", "确认", "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.dialog_prompt_btn_ok) {
					finish();
					AnimUtils.pushRightInAndOut(SelectFrontCoverActivity.this);
				}
			}

		});
	}

	/**
	 * Used as the upload task's title, minute precision in "yyyy-MM-dd HH:mm".
	 */
	private String currentTimeText() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sDateFormat.format(new Date());
	}
}
