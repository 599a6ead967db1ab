/*
 * A video player view that inflates a layout holding a video surface, a seek bar, top and bottom
 * menus and status overlays, and drives an Android MediaPlayer through them. The player is built
 * in surfaceCreated; playVideo stores the path, title and start position and checks the network,
 * preparePlayer starts asynchronous preparation, and onPrepared starts playback, seeks to the
 * saved position and shows the controls. Two java.util.Timer threads drive the progress display
 * and the five-second auto hide, and the UI work they trigger is posted to one static main-looper
 * Handler. savedPosition is the shared resume point, written by pauseVideo and surfaceDestroyed
 * and consumed by onPrepared. Orientation changes arrive through onConfigurationChanged, which
 * resizes the video box and switches window full-screen flags, while host code hears about clicks,
 * preparation, completion, errors, info and network changes through the nested listener
 * interfaces.
 */
package com.ixvivel.ec.view.jkyplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivel.ec.R;
import com.ixvivel.ec.view.jkyplayer.utils.PlayerUtils;
import com.ixvivel.ec.view.jkyplayer.view.ProgressWheel;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放器类,自定义播放器,继承于FrameLayout并加载自定义的播放器布局<br>
 * 实现播放器操作的基本功能:<br>
 * <li>初始化数据</li> <li>构造函数</li> <li>初始化控件</li> <li>预准备视频</li>
 * <li>监听</li> <li>控件点击事件</li>
 */
public class JkyVideoPlayer extends FrameLayout implements
		OnBufferingUpdateListener, OnCompletionListener,/*播放完成回调 */
		MediaPlayer.OnPreparedListener,/*预准备回调 */
		SurfaceHolder.Callback,/*SurfaceHolder 的回调句柄 */
		OnErrorListener,/* 播放出错回调*/
		MediaPlayer.OnInfoListener, /*播放信息回调 */
		View.OnClickListener,/*View的点击监听 */
		OnSeekBarChangeListener/*拖动条进度改动监听 */
{

	// 正常情况下，请在主线程中使用new Handler();，这个Handler会自动获取到当前主线程的Looper。
	static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
	};

	private SurfaceView surfaceView;/* 视频显示界面 */
	private RelativeLayout bottomMenu, topMenu;/* 底部控制控件;顶部控制控件 */
	private ImageView playPauseButton, fullScreenButton, backButton,
			thumbImage;/*  播放/暂停按钮; 全屏按钮; 返回按钮; 视频缩略图 */
	private TextView timeText, titleText;/* 时间，进度显示;标题显示 */
	private ProgressWheel progressWheel;/*白色的加载动画 */
	private SeekBar seekBar;/* 视频进度 */
	private ViewQuery viewQuery;/* 自定义的通用控件获取类 */
	private String videoPath, videoTitle;/* 视频地址;视频标题 */
	private SurfaceHolder surfaceHolder;/* 用来实现视频中显示的接口 */
	private MediaPlayer mediaPlayer;/* 实现音频播放的类*/
	private Activity activity;/* 用于记录上下文环境 */
	private Context context;
	/**
	 * Height taken from the video box's layout params at inflation and put back when returning to
	 * portrait; it can be a positive pixel size or a negative MATCH_PARENT or WRAP_CONTENT
	 * constant.
	 */
	private int videoBoxHeight;/*视频界面的高度 */
	private LinearLayout errorLayout, netLayout;/* 播放错误，网络错误 */

	/**
	 * Recorded once, one second after initViews, from getX and getY.
	 */
	private float viewX, viewY;/*界面的位置 */
	/**
	 * Set at inflation from getScreenOrientation and on every configuration change; the top menu
	 * with the title is shown only when this is false.
	 */
	private boolean portrait;/*是否是肖像模式，（上半屏模式） */
	/**
	 * False from playVideo until onPrepared runs; it gates touch toggling, the pause in onResume
	 * and the re-prepare when a surface is rebuilt.
	 */
	private boolean prepared = false;/*资源是否准备完毕 */
	/**
	 * When false, initViews shows the centre play icon instead of the loading wheel, and
	 * surfaceCreated waits for playVideo instead of preparing on its own.
	 */
	private boolean autoPlay = false;/*是否自动播放（点击后播放） */
	private boolean netListenEnabled = true;/*是否需要网络状态变化监听 */

	/**
	 * Resume point in milliseconds; 0 means start from the beginning, and onPrepared seeks only
	 * when it is above 0, then resets it.
	 */
	private int savedPosition = 0;
	private ImageView centerPlayIcon;/* 中间的可以隐藏的播放按钮 */
	/**
	 * Both timer pairs are null while not running; each Timer runs its tasks on its own background
	 * thread, so its tasks must post any view change to mainHandler.
	 */
	private Timer progressTimer;/*进度条更新频率 */
	private TimerTask progressTask;/*进度条更新任务 */
	private Timer hideTimer;/*控制界面隐藏频率 */
	private TimerTask hideTask;/*控制界面隐藏任务*/
	/**
	 * Non-null exactly while the receiver is registered on context.
	 */
	private NetChangeReceiver netChangeReceiver;/*网络更改广播接收者 */

	/*回调监听   controller --->(callback)---->activity*/
	private PlayerClickCallback clickListener;/*PlayerClickCallback 视频部分点击监听 */
	private NetChangeListener netChangeListener;/*视频网络监听 */
	private PlayerCreatedListener playerCreatedListener;/*视频播放器创建和清理后回调监听 */
	private CompletionListener completionListener;/*自定义的播放完成回调监听 */
	private PreparedListener preparedListener;/*自定义的播放准备回调监听 */
	private ErrorListener errorListener;/*自定义的播放错误回调监听 */
	private InfoListener infoListener;/*自定义的播放信息回调监听 */

	public JkyVideoPlayer(Context context) {
		this(context, null);
	}

	public JkyVideoPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context must be an Activity, since it is cast to one here; initViews runs in the
	 * constructor, so every view field is set before any public method can be called.
	 */
	public JkyVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.activity = (Activity) this.context;
		initViews();
	}
	/**
	 * 更新全屏按钮图标
	 */
	private void updateFullScreenIcon() {
		if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			viewQuery.id(R.id.jky_iv_fullScreen).image(
					R.drawable.jky_player_ic_fullscreen_exit);
		} else {
			viewQuery.id(R.id.jky_iv_fullScreen).image(
					R.drawable.jky_player_ic_fullscreen);
		}
	}
	/**
	 * 调整屏幕大小
	 * 
	 * @param portrait
	 *            为true时恢复竖屏下的视频高度，否则按屏幕较短边设置高度
	 */
	private void applyFullScreen(final boolean portrait) {
		// Posted to the main looper so the resize runs after the current callback; in landscape on
		// a 1920×1080 display the box height becomes min(1080, 1920) = 1080 pixels, passed with
		// dip false so no density conversion happens.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				applyFullScreenMode(!portrait);

				if (portrait) {
					viewQuery.id(R.id.jky_video_box).height(videoBoxHeight,
							false);
				} else {
					DisplayMetrics metrics = activity.getResources()
							.getDisplayMetrics();
					int screenHeight = metrics.heightPixels;
					int screenWidth = metrics.widthPixels;
					viewQuery.id(R.id.jky_video_box).height(
							Math.min(screenHeight, screenWidth), false);
				}
				updateFullScreenIcon();
			}
		});
	}

	/**
	 * 初始化视频播放器控件
	 */
	private void initViews() {
		// Inflating with this as root attaches the layout as children of this view, so the
		// returned view is this FrameLayout itself.
		View view = View.inflate(context, R.layout.jky_player_view, this);

		bottomMenu = (RelativeLayout) view
				.findViewById(R.id.jky_rl_bottom_menu);
		surfaceView = (SurfaceView) view.findViewById(R.id.jky_palyer_surfaceView);
		playPauseButton = (ImageView) view.findViewById(R.id.jky_iv_play_pause);
		fullScreenButton = (ImageView) view.findViewById(R.id.jky_iv_fullScreen);
		timeText = (TextView) view.findViewById(R.id.jky_tv_time);
		seekBar = (SeekBar) view.findViewById(R.id.jky_seekBar);
		backButton = (ImageView) view.findViewById(R.id.jky_iv_back);
		titleText = (TextView) view.findViewById(R.id.jky_tv_title);
		topMenu = (RelativeLayout) view.findViewById(R.id.jky_rl_top_menu);
		errorLayout = (LinearLayout) view.findViewById(R.id.jky_player_ll_error);
		netLayout = (LinearLayout) view.findViewById(R.id.jky_player_ll_net);
		progressWheel = (ProgressWheel) view.findViewById(R.id.jky_player_progressBar);
		centerPlayIcon = (ImageView) view.findViewById(R.id.jky_player_iv_play_center);
		thumbImage = (ImageView) view.findViewById(R.id.iv_thum);
		
		seekBar.setOnSeekBarChangeListener(this);
		playPauseButton.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		netLayout.setOnClickListener(this);
		centerPlayIcon.setOnClickListener(this);

		// ViewQuery looks ids up through the activity, so it finds views anywhere in the activity
		// window, not only inside this player.
		viewQuery = new ViewQuery(activity);
		portrait = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		// Read before any full-screen switch changes it, so the portrait height can be restored
		// later.
		videoBoxHeight = view.findViewById(R.id.jky_video_box).getLayoutParams().height;

		// showLoading shows the wheel; without autoPlay that is then replaced by the centre play
		// icon so the user has something to tap.
		showLoading();
		if (!autoPlay) {
			centerPlayIcon.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);

		}
		initSurface();

		// getX and getY are read a second later, after the view has had time to be placed in its
		// parent.
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				viewX = getX();
				viewY = getY();
				Log.i("jkyViderPlayer", "控件的位置---X：" + viewX + "，Y：" + viewY);
			}
		}, 1000);

	}

	/**
	 * 实现全屏
	 * 
	 * @param fullScreen
	 *            是否全屏
	 */
	private void applyFullScreenMode(boolean fullScreen) {
		if (activity instanceof Activity) {
			// Only a platform action bar is hidden or shown; with none, only the window flags
			// below change.
			ActionBar ab = activity.getActionBar();
			if (ab != null) {
				if (fullScreen) {
					ab.hide();
				} else {
					ab.show();
				}
			}
		}
		setFullScreen(fullScreen);
	}

	/**
	 * 显示加载画面
	 */
	private void showLoading() {
		// Loading state hides both menus and both error overlays and shows only the wheel;
		// updateTitle then brings the top menu back when in landscape.
		bottomMenu.setVisibility(View.GONE);
		topMenu.setVisibility(View.GONE);
		progressWheel.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		netLayout.setVisibility(View.GONE);
		centerPlayIcon.setVisibility(View.GONE);
		updateTitle();
	}

	/**
	 * 隐藏控件，包括顶部菜单，底部菜单，中部的播放按钮
	 * 
	 * @param immediate
	 *            是否立即执行
	 */
	private void hideControls(boolean immediate) {
		// The immediate path runs on the caller's thread and hides the menus at once; the other
		// path re-enters this method on the main thread.
		if (immediate) {
			hideMenus();
		} else {
			// A non-immediate hide comes from the hide Timer thread, so the whole hide, timers
			// included, is posted to the main looper, where every other change to them is made.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					hideControls(true);
				}
			});
			return;
		}
		// This runs on the main thread only. Cancelling a Timer whose task has already run is
		// allowed.
		if (hideTimer != null && hideTask != null) {
			hideTimer.cancel();
			hideTask.cancel();
			hideTimer = null;
			hideTask = null;
		}
		// Progress updates stop together with the hide, so the time text and seek bar advance only
		// while the controls are shown.
		stopProgressTimer();
	}
	/**
	 * 初始化显示控件
	 */
	@SuppressWarnings("deprecation")
	private void initSurface() {
		Log.i("jkyViderPlayer", "initSurfaceView");
		surfaceView.setZOrderOnTop(false);//使Surface位于底层

		surfaceHolder = surfaceView.getHolder(); /*得到surfaceHolder*/
		surfaceHolder.setKeepScreenOn(true);//使屏幕常亮
		// Registering this view makes surfaceCreated and surfaceDestroyed drive the player's
		// creation and position saving.
		surfaceHolder.addCallback(this);
	}

	/**
	 * 更新标题
	 */
	private void updateTitle() {
		titleText.setText(videoTitle);
		// The title bar appears only in landscape.
		topMenu.setVisibility(portrait ? View.GONE : View.VISIBLE);
	}

	/**
	 * 切换显示
	 */
	private void toggleControls() {
		// Showing starts both timers through scheduleHide, so controls vanish after five seconds
		// unless tapped again; a tap while they are shown hides them at once.
		if (bottomMenu.getVisibility() == View.GONE) {
			scheduleHide();
			bottomMenu.setVisibility(View.VISIBLE);
			centerPlayIcon.setVisibility(View.VISIBLE);
			if (!portrait) {
				topMenu.setVisibility(View.VISIBLE);
			}
		} else {
			hideControls(true);
		}
	}

	/**
	 * 隐藏除<code>videoBox</code>之外的全部部件
	 */
	private void hideMenus() {
		topMenu.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);
		centerPlayIcon.setVisibility(View.GONE);
	}

	/**
	 * 得到当前屏幕方向（和Configuration.orientation不是一回事）
	 * 
	 * @return {@link ActivityInfo}中的一个定义数值
	 */
	private int getScreenOrientation() {
		// The current rotation is mapped to an ActivityInfo constant by first judging the natural
		// orientation: if the display is taller than wide at 0° or 180°, or wider than tall at 90°
		// or 270°, the natural orientation is portrait. For example a 1080×1920 phone at
		// ROTATION_0 falls in the first branch and gives PORTRAIT, while a 1920×1200 tablet at
		// ROTATION_0 falls in the second and gives LANDSCAPE. A square display always takes the
		// second branch.
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				&& height > width
				|| (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				&& width > height) {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}

		return orientation;
	}

	/**
	 * 显示播放错误状态UI
	 */
	private void showError() {
		// Error overlay replaces wheel, centre icon and network overlay; tapping it retries from
		// position 0 through onClick.
		centerPlayIcon.setVisibility(View.GONE);
		netLayout.setVisibility(View.GONE);
		progressWheel.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示网络错误状态UI
	 */
	private void showNetError() {
		// Network overlay replaces the other overlays; tapping it retries the same way as the
		// error overlay.
		centerPlayIcon.setVisibility(View.GONE);
		netLayout.setVisibility(View.VISIBLE);
		progressWheel.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * 开始更新进度
	 */
	private void startProgressTimer() {
		// A fresh Timer is created on each call; the task posts to the main looper because
		// MediaPlayer and the views are read there.
		progressTimer = new Timer();
		progressTask = new TimerTask() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The player can be released by destroyVideo or stopVideo between the post
						// and the run, so a null player skips the update.
						if (mediaPlayer == null) {
							return;
						}
						timeText.setText(PlayerUtils
								.converLongTimeToStr(mediaPlayer
										.getCurrentPosition())
								+ " / "
								+ PlayerUtils.converLongTimeToStr(mediaPlayer
										.getDuration()));
						// Progress is in milliseconds to match setMax(duration) in onPrepared; at
						// 65000 ms of a 130000 ms video the thumb sits halfway.
						int position = mediaPlayer.getCurrentPosition();
						seekBar.setProgress(position);
					}
				});
			}
		};
		// First update runs immediately, then every 1000 ms until stopProgressTimer.
		progressTimer.schedule(progressTask, 0, 1000);
	}

	/**
	 * 停止更新进度
	 */
	private void stopProgressTimer() {
		// Returns quietly when nothing is running, so repeated stops are harmless.
		if (progressTimer == null || progressTask == null) {
			return;
		}
		progressTimer.cancel();
		progressTask.cancel();
		progressTimer = null;
		progressTask = null;
	}

	/**
	 * 安排隐藏，这里是在<code>5sec</code>后执行。 若在此之前，如果要隐藏提前调用<code>hideControls</code>即可。
	 */
	private void scheduleHide() {
		// Replaces the hide timer fields; toggleControls calls this only while the controls are
		// hidden, after a previous hide has cleared them.
		hideTimer = new Timer();
		hideTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, hence the non-immediate form that posts to the main
				// looper.
				hideControls(false);
			}
		};
		hideTimer.schedule(hideTask, 5000);
		// Progress updates run only while the controls are visible.
		startProgressTimer();
	}

	/**
	 * 准备播放器
	 */
	private void preparePlayer() {

		try {
			if (mediaPlayer != null) {
				// reset returns the player to its idle state, the only state in which
				// setDataSource is accepted, so it must come before the new source is set.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoPath);
				// Returns at once; playback continues in onPrepared, or onError if the source
				// fails to load.
				mediaPlayer.prepareAsync();
			} else {
				// A null player here means no surface has been created yet, or the player was
				// released by stopVideo or destroyVideo.
				Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A source that can't be set shows the error state and reaches the error listener.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	/**
	 * 注册网络监听广播
	 */
	private void registerNetReceiver() {
		// The null check keeps a second playVideo from registering a second receiver.
		if (netChangeReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			netChangeReceiver = new NetChangeReceiver();
			context.registerReceiver(netChangeReceiver, filter);
		}
	}

	/**
	 * 销毁网络监听广播
	 */
	private void unregisterNetReceiver() {
		if (netChangeReceiver != null) {
			// Unregistering only when non-null avoids the exception Android throws for a receiver
			// that is not registered.
			context.unregisterReceiver(netChangeReceiver);
			netChangeReceiver = null;
		}
	}

	/**
	 * 清除监听回调
	 */
	private void clearListeners() {
		// Only the network and player-created listeners are cleared; click, completion, prepared,
		// error and info listeners stay set.
		if (netChangeListener != null) {
			netChangeListener = null;
		}
		if (playerCreatedListener != null) {
			playerCreatedListener = null;
		}
	}

	/**
	 * 实现全屏
	 * 
	 * @param fullScreen
	 *            是否全屏
	 */
	private void setFullScreen(boolean fullScreen) {
		if (activity != null) {
			WindowManager.LayoutParams attrs = activity.getWindow()
					.getAttributes();
			if (fullScreen) {
				// The full-screen flag is set on the window attributes, and layout-no-limits is
				// added separately so the content can draw under the system bars.
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				activity.getWindow().setAttributes(attrs);
				activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//允许窗口延伸到屏幕之外
			} else {
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.getWindow().setAttributes(attrs);
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//取消窗口延伸到屏幕之外
			}
		}
	}

	/**
	 * 通过视频地址得到视频缩略图
	 * 
	 * @param videoPath
	 *            视频地址
	 * @param timeMs
	 *            截取画面的时间点，单位毫秒
	 * @return 缩略图图片
	 * @throws IOException
	 */
	public Bitmap createVideoThumbnail(String videoPath, int timeMs)
			throws IOException {
		// Returns null when the retriever throws any runtime exception, as the exceptions are only
		// logged.
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (videoPath.startsWith("http://")
					|| videoPath.startsWith("https://")
					|| videoPath.startsWith("widevine://")) {
				// Remote sources use the overload that accepts request headers, here an empty map.
				retriever.setDataSource(videoPath, new Hashtable<String, String>());
			} else {
				retriever.setDataSource(videoPath);
			}
			// getFrameAtTime takes microseconds, so 3000 ms becomes 3,000,000 µs. The product is
			// an int, so timeMs must stay at or below 2147483 to avoid wrapping.
			bitmap = retriever.getFrameAtTime(timeMs * 1000);
		} catch (final IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (final RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Released in finally so the native retriever is freed on success and failure
				// alike.
				retriever.release();
			} catch (final RuntimeException ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 销毁视屏
	 */
	public void destroyVideo() {
		// The player is stopped and released before the fields are cleared; after this the view
		// needs a new surface before it can play again.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		surfaceHolder = null;
		surfaceView = null;
		// Resetting the resume point makes a later playVideo without a position start from 0.
		savedPosition = 0;
		unregisterNetReceiver();
		clearListeners();
		stopProgressTimer();

		// 一次性删除所有的消息。不要在子线程里使用。
		mainHandler.removeCallbacksAndMessages(null);

	}

		/**
		 * 获取多媒体播放器
		 * 
		 * @return
		 */
		public MediaPlayer getMediaPlayer() {

			// May return null before the first surface exists or after stopVideo or destroyVideo.
			return mediaPlayer;
		}

	/**
	 * 获取当前播放的位置，单位毫秒
	 * 
	 * @return
	 */
	public int getVideoCurrentPosition() {
		// Both time getters return 0 when there is no player.
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 获取视频总时长，单位毫秒
	 * 
	 * @return
	 */
	public int getVideoTotalDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * 视频是否正在播放
	 * 
	 * @return true:正在播放 false:没在播放
	 */
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * 是否是肖像模式，上半屏模式 ,对于竖屏和全屏的按键进行处理
	 * 
	 * @return
	 */
	public boolean isPortrait() {
		return portrait;
	}

	/**
	 * 处理返回键
	 */
	public void onBack() {
		// In landscape the back action toggles the controls and asks for portrait instead of
		// leaving; in portrait it finishes the activity.
		if (!portrait) {
			toggleControls();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
		} else {
			activity.finish();
		}
	}

	/**
	 * 提供<code>SeekBar</code>的二次缓存处理
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.i("jkyViderPlayer", "二级缓存onBufferingUpdate: " + percent);
		// Secondary progress is scaled to the same millisecond range as the seek bar; a 200000 ms
		// video buffered to 25 percent gives 50000. The int product stays within range for
		// durations up to 21474836 ms.
		if (percent >= 0 && percent <= 100) {
			int secondProgress = mp.getDuration() * percent / 100;
			seekBar.setSecondaryProgress(secondProgress);
		}
	}

	/**
	 * 视频部分点击事件
	 * 
	 * @param v
	 *            点击的控件的视图
	 */
	@Override
	public void onClick(View v) {
		// Every click, play and pause included, is handled only after setClickInterface has set a
		// callback.
		if (clickListener == null) {
			return;
		}

		int id = v.getId();
		// The small and centre buttons share one toggle, and both icons are switched together so
		// they always agree.
		if (id == R.id.jky_iv_play_pause || id == R.id.jky_player_iv_play_center) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playPauseButton
							.setImageResource(R.drawable.jky_player_play_small);
					centerPlayIcon.setImageResource(R.drawable.jky_player_play);
				} else {
					mediaPlayer.start();
					playPauseButton
							.setImageResource(R.drawable.jky_player_pause_small);
					centerPlayIcon
							.setImageResource(R.drawable.jky_player_pause);
				}
			}
			clickListener.onPlayOrPauseClicked();
		} else if (id == R.id.jky_iv_fullScreen) {
			toggleFullScreen();
			clickListener.onFullScreenClicked();
		} else if (id == R.id.jky_iv_back) {
			onBack();
			clickListener.onBackClicked();
		} else if (id == R.id.jky_player_ll_error || id == R.id.jky_player_ll_net) {
			// Retrying passes position 0, so playback restarts from the beginning rather than the
			// saved point.
			playVideo(videoPath, videoTitle, 0);
			clickListener.onErrorClicked();
		}
	}
	/**
	 * 视频播放完成回调处理
	 * 
	 * @param mp
	 *            相应的MediaPlayer
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// On completion both icons go back to play and the resume point is cleared, so the next
		// playVideo starts from 0.
		playPauseButton.setImageResource(R.drawable.jky_player_play_small);
		centerPlayIcon.setImageResource(R.drawable.jky_player_play);
		hideControls(true);
		savedPosition = 0;
		if (completionListener != null) {
			completionListener.onCompletion();
		}
	}

	/**
	 * 处理方向转换(Override方法)
	 * 
	 * @param newConfig
	 *            新的配置
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// portrait is taken from the new configuration rather than from getScreenOrientation, and
		// applyFullScreen then restores the box height and action bar in portrait or fills the
		// short screen side in landscape.
		portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		applyFullScreen(portrait);
	}

	/**
	 * 播放错误回调
	 * 
	 * @param errorListener
	 *            自定义的错误处理类
	 */
	public void onError(ErrorListener errorListener) {
		// Stores the listener used by the MediaPlayer error callback below.
		this.errorListener = errorListener;
	}

	/**
	 * 播放错误回调处理
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i("jkyViderPlayer", "发生错误error:" + what);
		switch (what) {
		case -38://-38为播放器状态错误，忽略
			return true;//返回true，就不会弹错误提示，也不会回调onCompletion方法 

		default:
			break;
		}
		// Any code other than -38 switches to the error overlay and is forwarded with its extra
		// value.
		showError();
		if (errorListener != null) {
			errorListener.onError(what, extra);
		}
		return true;
	}

	/**
	 * 播放信息回调接口
	 * 
	 * @param infoListener
	 *            自定义的播放信息接口
	 */
	public void onInfo(InfoListener infoListener) {
		this.infoListener = infoListener;
	}

	/**
	 * 播放信息回调处理
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The wheel follows buffering start and end and is hidden once the first video frame is
		// rendered.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START://缓冲开始
			progressWheel.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END://缓存结束
			progressWheel.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://视频开始出现
			progressWheel.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		if (infoListener != null) {
			infoListener.onInfo(what, extra);
		}
		// Returning false leaves the info event unhandled by this view; infoListener has already
		// been told of every code.
		return false;
	}

	/**
	 * 播放器准备完毕回调处理
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		progressWheel.setVisibility(View.GONE);

		// Playback starts before the seek, and seeking after start keeps the resume point from a
		// pause or a destroyed surface.
		mp.start();//允许播放
		prepared = true;//准备完毕

		if (savedPosition > 0) {//断点处理
			mp.seekTo(savedPosition);//定位位置
			savedPosition = 0;
		}
		// The seek bar works in milliseconds, so progress and secondary progress use the same
		// scale as getDuration.
		seekBar.setMax(mp.getDuration());//设置播放时间
		playPauseButton
				.setImageResource(R.drawable.jky_player_pause_small);
		centerPlayIcon.setImageResource(R.drawable.jky_player_pause);

		timeText.setText(PlayerUtils.converLongTimeToStr(mp
				.getCurrentPosition())
				+ "/" + PlayerUtils.converLongTimeToStr(mp.getDuration()));
		// Controls appear half a second after playback starts, which also starts the progress and
		// hide timers.
		mainHandler.postDelayed(new Runnable() /*推迟执行的Runnable方法 */
		{
			@Override
			public void run() {
				toggleControls();
			}
		}, 500);
		if (preparedListener != null) {
			preparedListener.onPrepared();
		}
	}

	/**
	 * 播放器准备完毕回调接口
	 * 
	 * @param preparedListener
	 *            回调接口
	 */
	public void onPrepared(PreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	/**
	 * Dragging does not seek; the single seek happens in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	/**
	 * 返回键恢复时<code>Activity</code>中<code>onResume</code>的处理
	 */
	public void onResume() {

		// Seeks to the saved point and then pauses, so a resumed activity shows the video paused
		// at where it stopped; pauseVideo also saves the position again.
		if (savedPosition > 0) {
			mediaPlayer.seekTo(savedPosition);
		}
		if (prepared) {
			pauseVideo();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 拖动中断点的改变播放处理<br>
	 * 改变播放进度
	 * 
	 * @param seekBar
	 *            拖动的拖动条
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeking happens only while playing, and the target is capped five seconds before the
		// end: with a 60000 ms video, max is 55000, so a drop at 58000 seeks to 55000 and one at
		// 30000 seeks to 30000.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			int max = seekBar.getMax() - 5000;//让进度条最后有五秒的位置
			if (seekBar.getProgress() < max) {
				mediaPlayer.seekTo(seekBar.getProgress());
			} else {
				mediaPlayer.seekTo(max);
			}
		}
	}

	/*触摸事件*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before preparation touches are not consumed and the controls do not toggle.
		if (!prepared) {
			return false;
		}
		toggleControls();
		return super.onTouchEvent(event);
	}

	/**
	 * 暂停视频并记录当前播放位置
	 */
	public void pauseVideo() {
		// The current position is stored so that playVideo without a position, onResume or a
		// rebuilt surface continues from it.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			playPauseButton.setImageResource(R.drawable.jky_player_play_small);
			centerPlayIcon.setImageResource(R.drawable.jky_player_play);
			savedPosition = mediaPlayer.getCurrentPosition();
		}
	}

	/**
	 * 播放视频
	 * 
	 * @param videoPath
	 *            播放地址
	 * @param videoTitle
	 *            播放标题
	 */
	public void playVideo(String videoPath, String videoTitle) {
		// Resumes from the last saved position, or from 0 after completion, destroyVideo or a
		// fresh view.
		playVideo(videoPath, videoTitle, savedPosition);
	}

	/**
	 * 选定位置开始播放视频
	 * 
	 * @param videoPath
	 *            播放地址
	 * @param videoTitle
	 *            播放标题
	 * @param position
	 *            开始位置
	 */
	public void playVideo(String videoPath, String videoTitle, int position) {
		// An empty or null path only shows a toast; the current state and stored path stay as they
		// were.
		if (TextUtils.isEmpty(videoPath)) {
			Toast.makeText(context,
					context.getString(R.string.jkyPlayerUrlEmptyHint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Controls are hidden and prepared is cleared before anything else so that touches cannot
		// toggle controls for the previous video.
		hideControls(true);//隐藏控制条
		this.videoPath = videoPath;//视频路径
		this.videoTitle = videoTitle;//视频标题
		this.savedPosition = position;//期望播放位置
		this.prepared = false;//还没准备好

		// The check covers both http and https paths; local paths are tried even without a
		// network.
		if (!PlayerUtils.isNetworkConnected(context)
				&& videoPath.startsWith("http")) {//没网络连接的时候,并且路径为http开头的
			Toast.makeText(context,
					context.getString(R.string.jkyPlayerNoNetHint),
					Toast.LENGTH_SHORT).show();
			showNetError();
			return;
		} else if (PlayerUtils.isMobileConnected(context)) {
			/*有网络连接，移动网络下***********************如有需要可在这里加上提示**************************/
		}

		// If the surface has not been created yet, mediaPlayer is null and preparePlayer only
		// shows a toast. The loading UI comes first so that a failed prepare can replace it.
		showLoading();//显示等待UI
		preparePlayer();//准备播放器
		// The listen setting is applied on each call, registering or unregistering the receiver.
		if (netListenEnabled) {//是否需要网络状态变化监听
			registerNetReceiver();
		} else {
			unregisterNetReceiver();
		}
	}

	/**
	 * 设置播放器按钮点击回调
	 * 
	 * @param callback
	 *            按钮点击回调接口
	 */
	public void setClickInterface(PlayerClickCallback callback) {
		clickListener = callback;
	}

	/**
	 * Only stores the path and title; nothing is prepared until playVideo or a surface with
	 * autoPlay.
	 */
	public void setDataSource(String videoPath, String videoTitle) {
		this.videoPath = videoPath;
		this.videoTitle = videoTitle;
	}

	/**
	 * 是否需要网络状态变化监听
	 * 
	 * @param enabled
	 *            是否需要
	 */
	public void setIsNeedNetChangeListen(boolean enabled) {
		// Takes effect at the next playVideo, and the receiver also checks it on each broadcast.
		netListenEnabled = enabled;
	}

	/**
	 * 播放完成回调，可实现自动播放下一首
	 * 
	 * @param completionListener
	 *            自定义的播放完成处理接口
	 */
	public void setOnCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	/**
	 * 网络监听回调
	 * 
	 * @param netChangeListener
	 *            网络回调接口
	 */
	public void setOnNetChangeListener(NetChangeListener netChangeListener) {
		this.netChangeListener = netChangeListener;
	}

	/**
	 * 播放器创建和清理后回调
	 * 
	 * @param playerCreatedListener
	 *            播放器创建和清理后回调接口
	 */
	public void setOnPlayerCreatedListener(
			PlayerCreatedListener playerCreatedListener) {
		this.playerCreatedListener = playerCreatedListener;
	}

	/**
	 * 隐藏全屏按钮
	 */
	public void setOnlyPortrait() {
		// Only hides the button; rotation by other means still reaches onConfigurationChanged.
		fullScreenButton.setVisibility(View.GONE);
	}

	/**
	 * 直接开始播放视频
	 */
	public void startVideo() {
		// Switches both icons to pause, as the click handler does when starting.
		if (mediaPlayer != null) {
			mediaPlayer.start();
			playPauseButton.setImageResource(R.drawable.jky_player_pause_small);
			centerPlayIcon.setImageResource(R.drawable.jky_player_pause);
		}
	}

	/**
	 * 停止播放视频
	 */
	public void stopVideo() {
		// Only a playing player is stopped and released; a paused one is kept.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * 当SurfaceView创建时创建MediaPlayer，自动播放时直接准备视频
	 * 
	 * @param surfaceholder
	 *            相应的SurfaceHolder
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// A new player is built each time the surface is created, with every callback routed back
		// to this view. The one built for the previous surface is released first.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		// Audio goes to the music stream, so the volume keys for media control it.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(surfaceholder);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnInfoListener(this);

		// Without autoPlay, a first player waits for playVideo to call preparePlayer.
		if (autoPlay) {
			// On this path a missing network for an http path shows the network overlay and leaves
			// the new player unprepared.
			if (!PlayerUtils.isNetworkConnected(context)
					&& videoPath.startsWith("http")) {
				Toast.makeText(context,
						context.getString(R.string.jkyPlayerNoNetHint),
						Toast.LENGTH_SHORT).show();
				showNetError();
				return;
			} else if (PlayerUtils.isMobileConnected(context)) {
				/*有网络连接，移动网络下***********************如有需要可在这里加上提示**************************/
			}
			try {
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (prepared) {
			// A surface rebuilt after a video was prepared prepares the new player again, from
			// the position saved when the old surface went.
			playVideo(videoPath, videoTitle);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Position is saved before pausing so that the next surface's player can seek back to it.
		if (mediaPlayer != null) {
			savedPosition = mediaPlayer.getCurrentPosition();
		}
		hideControls(true);
		pauseVideo();/*surface视图销毁时，暂停播放视频*/
		Log.i("jkyViderPlayer", "surfaceDestroyed---video_position："
				+ savedPosition);
	}

	/**
	 * 切换全屏
	 */
	public void toggleFullScreen() {
		// Only the orientation is requested here; the resize and window flags follow when
		// onConfigurationChanged runs.
		if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			topMenu.setVisibility(View.GONE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置全屏播放
			topMenu.setVisibility(View.VISIBLE);
		}
		updateFullScreenIcon();
	}

	/*============网络变化广播接收者============*/
	public class NetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored without a listener or while listening is disabled.
			if (netChangeListener == null) {
				return;
			}
			if (!netListenEnabled) {
				return;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// No active network, or one that is not available, counts as no network; otherwise
			// Wi-Fi and mobile are reported and other types are only logged.
			if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
				netChangeListener.onNoAvailable(mediaPlayer);
			} else {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netChangeListener.onWifi(mediaPlayer);
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					netChangeListener.onMobile(mediaPlayer);
				} else {
					Log.i("jkyViderPlayer", "其他网络");
				}
			}
		}
	} /* NetChangeReceiver */

	/*回调接口*/
	public interface CompletionListener {/*视频播放完成监听接口   controller --->(callback)---->activity*/
		void onCompletion();
	}

	public interface ErrorListener {/*视频播放错误监听接口*/
		void onError(int errorCode, int extra);
	}

	public interface InfoListener {/*视频播放信息监听接口*/
		void onInfo(int infoCode, int extra);
	}

	/**
	 * Each method receives the current player, which is null before the first surface or after
	 * release.
	 */
	public interface NetChangeListener {/*视频播放网络状态监听接口*/
		void onMobile(MediaPlayer mediaPlayer);

		void onNoAvailable(MediaPlayer mediaPlayer);

		void onWifi(MediaPlayer mediaPlayer);
	}

	public interface PlayerCreatedListener {/*视频播放器创建和清理后回调监听接口*/
		void onPlayerCreated(String videoPath, String videoTitle);
	}

	public interface PreparedListener {/*视频准备完毕监听接口*/
		void onPrepared();
	}

	/**
	 * 自定义的通用控件获取类
	 */
	class ViewQuery {
		/**
		 * Holds the view found by the last id call; every setter acts on it and does nothing when
		 * it is null.
		 */
		private View target;
		private final Activity host;

		public ViewQuery(Activity activity) {
			this.host = activity;
		}

		/**
		 * Positive sizes can be converted from dp; zero and the negative MATCH_PARENT or
		 * WRAP_CONTENT constants pass through unchanged.
		 */
		private void setSize(boolean isWidth, int v, boolean dip) {
			if (target != null) {
				android.view.ViewGroup.LayoutParams params = target
						.getLayoutParams();

				if (v > 0 && dip) {
					v = dip2pixel(host, v);
				}

				if (isWidth) {
					params.width = v;
				} else {
					params.height = v;
				}

				target.setLayoutParams(params);
			}
		}

		public ViewQuery clicked(View.OnClickListener listener) {
			if (target != null) {
				target.setOnClickListener(listener);
			}
			return this;
		}

		/**
		 * Converts with the display density and truncates; 200 dp at density 2.0 gives 400 pixels,
		 * and 10 dp at 1.5 gives 15.
		 */
		public int dip2pixel(Context context, float n) {
			return (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, n, context.getResources()
							.getDisplayMetrics());
		}

		public ViewQuery gone() {
			if (target != null) {
				target.setVisibility(View.GONE);
			}
			return this;
		}

		public void height(int height, boolean dip) {
			setSize(false, height, dip);
		}

		public ViewQuery id(int id) {
			// Searches the activity's window; an id that is not found leaves target null and makes
			// later calls do nothing.
			this.target = host.findViewById(id);
			return this;
		}

		@SuppressWarnings("deprecation")
		public ViewQuery image(int resId) {

			// The instanceof test also rejects a null target.
			if (target instanceof ImageView) {
				((ImageView) target).setImageResource(resId);
			}
			return this;
		}

		public ViewQuery invisible() {
			if (target != null) {
				target.setVisibility(View.INVISIBLE);
			}
			return this;
		}

		public ViewQuery text(CharSequence text) {
			if (target != null && target instanceof TextView) {
				((TextView) target).setText(text);
			}
			return this;
		}

		public ViewQuery visibility(int visibility) {
			if (target != null) {
				target.setVisibility(visibility);
			}
			return this;
		}

		public ViewQuery visible() {
			if (target != null) {
				target.setVisibility(View.VISIBLE);
			}
			return this;
		}
	}/* ViewQuery */

}
