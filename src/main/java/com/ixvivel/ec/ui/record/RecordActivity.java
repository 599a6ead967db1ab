/*
 * Records video in segments through a native recorder into a MediaObject stored under a cache
 * directory named by the current time. The record checkbox starts and pauses segments. A handler
 * redraws the progress bar every 30 ms while recording and schedules a stop at maxDuration. Next
 * needs at least 7 s; it then encodes the segments, and onEncodeComplete opens the preview with
 * request 1002. A gallery video can be chosen instead; it must be an MP4 of at least 7 s and no
 * more than 500 MB. onResume rebuilds the preview surface and prepares the recorder, and onPause
 * stops recording and releases the recorder unless keepRecorder is set.
 */
package com.ixvivel.ec.ui.record;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.ec.view.record.ProgressView;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;
import com.yixia.camera.MediaRecorderSystem;
import com.yixia.camera.VCamera;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.ArrayList;

public class RecordActivity extends BaseActivity implements View.OnClickListener, MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnEncodeListener {

    private MediaRecorderBase mediaRecorder;
    private SurfaceView surfaceView;
    private LinearLayout bottomLayout;
    private ProgressView progressView;
    private CheckBox recordCheckBox;
    private ImageView nextButton;
    private ImageView galleryButton;
    private ImageView closeButton;
    private ImageView changeCameraButton;
    private CheckBox flashCheckBox;
    private MediaObject mediaObject;
    /**
     * In milliseconds: 300000 ms is five minutes. It sets the progress bar's full length, the
     * delay of the automatic stop, and the start and pause checks in doClickAction.
     */
    public int maxDuration = 300000;
    /**
     * 为true时onPause不释放录制器
     */
   private volatile boolean keepRecorder;

    private RelativeLayout rootLayout;

    /**
     * 是否正在录制
     */
    private volatile boolean recording;
    /**
     * 是否初始化完成，防止未初始化完成而导致SurfaceView无法显示
     */
    private boolean initialized;

    /**
     * Message 0 is a redraw loop for the progress bar. Message 1 fires when the remaining
     * recording time has run out.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mediaRecorder == null || isFinishing()) {
                        return;
                    }
                    if (progressView != null) {
                        progressView.invalidate();
                    }
                    if (recording) {
                        // Reschedules itself only while recording, so the loop ends at the first
                        // tick after stopRecording clears the flag.
                        sendEmptyMessageDelayed(0, 30);
                    }
                    break;
                case 1:  //达到最大时长，停止录制并进入下一步
                    stopRecording();
                    // Next applies its own 7 s minimum, so reaching the maximum always goes on to
                    // encoding.
                    nextButton.performClick();
                    break;
            }
        }
    };

    /**
     * 是否显示控制控件
     *
     * @param isVisible
     */
    private void setControlsVisible(boolean isVisible) {
        closeButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        // Without a front camera the switch button stays hidden, as initListener left it.
        if (MediaRecorderBase.isSupportFrontCamera()) {
            changeCameraButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 聚焦
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches before onCreate finishes, or with no recorder, are not consumed.
            if (mediaRecorder == null || !initialized) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (focusAt(event)) {

                    }
                    break;
                default:
                    return true;
            }
            return true;
        }
    };

    /**
     * 聚焦某个点
     *
     * @param event
     * @return 是否发起了聚焦
     */
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean focusAt(MotionEvent event) {
        // Camera areas run from -1000 to 1000 across the preview, so the touch is mapped from the
        // preview's pixels: on a 1080x1440 preview, x=540 and y=1080 become 0 and 500.
        float x = event.getX() * 2000 / surfaceView.getWidth() - 1000;
        float y = event.getY() * 2000 / surfaceView.getHeight() - 1000;
        // The touch's width and height are scaled the same way as the point, so the focus box
        // covers the finger's contact area.
        float touchMajor = event.getTouchMajor() * 2000 / surfaceView.getWidth();
        float touchMinor = event.getTouchMinor() * 2000 / surfaceView.getHeight();
        Rect touchRect = new Rect(
                (int) (x - touchMajor / 2),
                (int) (y - touchMinor / 2),
                (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));

        // Right and bottom are capped at 1000, and left, top and right are raised to -1000.
        if (touchRect.right > 1000) {
            touchRect.right = 1000;
        }
        if (touchRect.bottom > 1000) {
            touchRect.bottom = 1000;
        }
        if (touchRect.left < -1000) {
            touchRect.left = -1000;
        }
        if (touchRect.top < -1000) {
            touchRect.top = -1000;
        }

        if (touchRect.right < -1000) {
            touchRect.right = -1000;
        }

        // A rectangle that is empty after clamping is not sent, e.g. for a touch that reports no
        // size (major 0).
        if (touchRect.left < touchRect.right) {
            if (touchRect.top < touchRect.bottom) {

                ArrayList<Camera.Area> allAreas = new ArrayList<Camera.Area>();
                // A single area with weight 1000 is passed for both focus and the recorder's use.
                allAreas.add(new Camera.Area(touchRect, 1000));

                mediaRecorder.manualFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        LogUtil.e("TAG", "auto focus is " + success);
                    }
                }, allAreas);
                return true;
            }
        }
        return false;
    }

    //开始录制
    private void startRecording() {
        galleryButton.setVisibility(View.GONE);
        if (mediaRecorder != null) {
            // A null result means no segment was started, so the flag, the progress data and the
            // timers are left unchanged.
            if (mediaRecorder.startRecord() == null) {
                return;
            }
            if (mediaRecorder instanceof MediaRecorderSystem) {
                changeCameraButton.setVisibility(View.GONE);
            }
            progressView.setData(mediaObject);  //将一些值传入了进度条
        }
        recording = true;
        if (handler != null) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
            handler.removeMessages(1);
            // The delay is the time still allowed. With 120000 ms already recorded, the stop fires
            // after 300000 - 120000 = 180000 ms. Earlier messages are removed first, so only one
            // redraw loop and one stop are pending.
            handler.sendEmptyMessageDelayed(1, maxDuration - mediaObject.getDuration());  //发送到时的延迟消息
        }
    }

    /**
     * 停止录制
     */
    private void stopRecording() {
        // Cleared first so the redraw loop in the handler stops on its next tick.
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.stopRecord();
        }
        // Cancels the pending maximum-duration stop, because startRecording schedules a new one
        // from the remaining time.
        handler.removeMessages(1);
        updateDurationState();
    }


    /**
     * 无录制内容时重新显示切换摄像头按钮
     *
     * @return 当前时长，ms
     */
    private int updateDurationState() {
        if (isFinishing() || mediaObject == null) {
            return 0;
        }
        int duration = mediaObject.getDuration(); // 单位ms
        // Only a duration of 0 passes this test, so the switch button reappears only while nothing
        // has been recorded.
        if (duration < 7 * 1000 && duration == 0 && MediaRecorderBase.isSupportFrontCamera()) {
            changeCameraButton.setVisibility(View.VISIBLE);
        }
        return duration;
    }

    /**
     * 取消当前分段的删除标记
     *
     * @return 是否取消了删除标记
     */
    private boolean cancelPartRemoval() {
        if (mediaObject != null) {
            MediaObject.MediaPart part = mediaObject.getCurrentPart();
            if (part != null) {
                // A part marked for removal is unmarked by the next record tap. The caller then
                // does not start recording.
                if (part.remove) {
                    part.remove = false;
                    if (progressView != null) {
                        progressView.invalidate();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void initRecorder() {
        // The native recorder is always used here. setOutputDirectory below returns the
        // MediaObject that collects the segments.
        mediaRecorder = new MediaRecorderNative();
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.setOnEncodeListener(this);
        // 确保缓存目录存在
        File f = new File(VCamera.getVideoCachePath());
        if (!FileUtils.checkFile(f)) {
            f.mkdirs();
        }
        // 创建视频分段对应的对象
        String key = String.valueOf(System.currentTimeMillis());
        // The same timestamp is used as the object's key and as the name of its folder inside the
        // cache path.
        mediaObject = mediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);  //这里的key是时间戳值
        
        mediaRecorder.setSurfaceHolder(surfaceView.getHolder());
        // Prepared only after the surface holder is set, because the preview needs the surface.
        mediaRecorder.prepare();
    }

    //按屏幕宽度重新创建预览用的surfaceView
    private void setupSurfaceView() {
        // The old surface is removed first, so each onResume leaves exactly one preview view in
        // the root layout.
        if (surfaceView != null){
            rootLayout.removeView(surfaceView);
            surfaceView = null;
        }
        surfaceView = new SurfaceView(this);
        int screenWidth = DeviceUtils.getScreenWidth(this);
        //set camera layout size
        if (DeviceUtils.hasICS()) {   //只在手机版本4.0及以上处理
            surfaceView.setOnTouchListener(touchListener);  //4.0及以上才可触摸聚焦
        }
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The controls start one screen width down, while the preview is width * 4 / 3 tall. On a
        // 1080-pixel-wide screen the preview is 1440 tall and the controls start at 1080, so they
        // overlay its lower part.
        bottomParams.topMargin = screenWidth;
        int height = screenWidth * 4 / 3;   //四比三
        RelativeLayout.LayoutParams surfaceParams =new RelativeLayout.LayoutParams(screenWidth, height);
        surfaceView.setLayoutParams(surfaceParams);
        rootLayout.addView(surfaceView);
    }


	@Override
	protected void initData() {
		tag = getIntent().getStringExtra("tag");
	}
	@Override
	public void doClickAction(int id) {
		super.doClickAction(id);
		switch (id) {
		case R.id.cb_flashlight:
			// Flash changes are ignored on the front camera.
			if (mediaRecorder != null && mediaRecorder.isFrontCamera()) // 当前使用得是前置摄像头的话，闪光灯不可用
                return;
            if (mediaRecorder != null) {
                mediaRecorder.toggleFlashMode();
            }
			break;
		case R.id.cb_record:
			//点击录制按钮
            if (mediaRecorder == null) {
                return;
            }
            // A CheckBox toggles before its click listener runs, so checked here means the user
            // asked to start.
            if (recordCheckBox.isChecked()) {
            	 // A full recording refuses a new segment. A pending removal mark is cleared
            	 // instead of recording.
            	 if (mediaObject.getDuration() >= maxDuration) return;
                 if (cancelPartRemoval()) return;
                 startRecording();
                 setControlsVisible(false); //录制时隐藏控制按钮
            } else {
                if (!recording) return;
                stopRecording();   //暂停本段录制
                // Pausing at or past the maximum goes straight on to encoding.
                if (mediaObject.getDuration() >= maxDuration) {
                    nextButton.performClick();
                }
                setControlsVisible(true);
            }
			break;
		case R.id.iv_close:
			exitActivity();
			break;
		case R.id.iv_next:
            // The total of all segments must reach 7000 ms. Unchecking the box with setChecked
            // does not run this click handler again.
            if (mediaObject.getDuration() < 7 * 1000) {
                showToast("请至少录制7秒");
                return;
            }
            recordCheckBox.setChecked(false);
            mediaRecorder.stopRecord();
            mediaRecorder.startEncoding();  //开始合并，完成后回调onEncodeComplete()
            setControlsVisible(true);
			break;
		case R.id.iv_change_camera:
			if (mediaRecorder != null) {
                //切换摄像头并取消闪光灯选中
                mediaRecorder.switchCamera();
                flashCheckBox.setChecked(false);
            }
            // The flash control is hidden on the front camera. On the back camera it is shown only
            // when the device reports an LED flash.
            if (mediaRecorder.isFrontCamera()) {
                flashCheckBox.setVisibility(View.INVISIBLE);
            } else {
                if (DeviceUtils.isSupportCameraLedFlash(getPackageManager())) {
                    flashCheckBox.setVisibility(View.VISIBLE);
                }
            }
			break;
		case R.id.iv_record_gallery:     //获取视频
			// If no app handles ACTION_PICK, startActivityForResult throws and ACTION_GET_CONTENT
			// is tried. If that also fails, a toast is shown.
			try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, 1001);
            } catch (Exception e1) {
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                            android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    startActivityForResult(intent, 1001);
                } catch (Exception e2) {
                    ToastUtil.showToastShort(this, "手机视频功能暂不可用");
                }
            }
			break;
        default:
        	break;
		}
	}

	@Override
	protected void initView() {
		titleLayout.setVisibility(View.GONE);
	}


	/**
	 * Read from the intent in initData and passed through to the preview page.
	 */
	private String tag;
	@Override
	protected void initListener() {
		recordCheckBox = (CheckBox) findViewById(R.id.cb_record);
		nextButton = (ImageView) findViewById(R.id.iv_next);
		closeButton= (ImageView) findViewById(R.id.iv_close);
		flashCheckBox = (CheckBox) findViewById(R.id.cb_flashlight);
        changeCameraButton = (ImageView) findViewById(R.id.iv_change_camera);
        progressView = (ProgressView) findViewById(R.id.pv_record_progress);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom_layout);
        galleryButton = (ImageView) findViewById(R.id.iv_record_gallery);
        rootLayout = (RelativeLayout) find(R.id.rl_camera_layout);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        recordCheckBox.setOnClickListener(this);
        if (MediaRecorderBase.isSupportFrontCamera()) {  //当前手机是否支持前置摄像头
            changeCameraButton.setOnClickListener(this);
        } else {
            changeCameraButton.setVisibility(View.GONE);
        }
        if (DeviceUtils.isSupportCameraLedFlash(getPackageManager())) { //判断当前手机是否支持闪光灯
            flashCheckBox.setOnClickListener(this);
        } else {
            flashCheckBox.setVisibility(View.GONE);
        }
        progressView.setMaxDuration(maxDuration); //设置录制总时长
	}
    @Override
    protected void exitActivity() {
        LogUtil.e("is_mediaObject " + (mediaObject == null));
        	// Confirmation is asked only when something has been recorded; otherwise the activity
        	// closes at once.
        	if (mediaObject != null && mediaObject.getDuration() > 0) {
        		DialogUtils.showDialog(RecordActivity.this, "是否取消此次录制?", "确认", "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                      if (v.getId() == R.id.dialog_prompt_btn_ok) {
                    	  finish();
                      }
					}
				});
        	}else {
        		finish();
        	}
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent); 	
        // A successful return from the preview ends this recorder as well.
        if(requestCode == 1002 && resultCode == RESULT_OK) { //预览页返回成功则结束当前页面
        	this.finish();  //结束
        }
        if (requestCode == 1001 &&
                resultCode == RESULT_OK && null != resultIntent) {
        	 LogUtil.e("call");
        	 // 成功获得相册视频后，传入视频预览页面。
        	 Uri selectedVideo = resultIntent.getData();
             String scheme = selectedVideo.getScheme();
             LogUtil.e("SCHEMA : " + scheme);
             // Content URIs are resolved to a file path through the DATA column. Other schemes use
             // the URI's path as the file path.
             if ("content".equals(scheme)) {
	             String[] filePathColumn = {MediaStore.Images.Media.DATA}; 	
	             Cursor cursor = getContentResolver().query
	             (selectedVideo, filePathColumn, null, null, null);  
	             // No cursor, no row or no path column leaves the path empty, which is refused below.
	             videoPath = null;
	             if (cursor != null) {
	                 try {
	                     if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
	                         videoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
	                     }
	                 } finally {
	                     cursor.close();
	                 }
	             }
             } else {
	             videoPath = selectedVideo.getPath();
	         }
        	 
        	 String errMsg;
        	 if (TextUtils.isEmpty(videoPath)) {
        		errMsg = "选择的视频文件不存在，请重新选择";
        	 } else {
	             //得到当前视频大小
        		float fileMb = Float.parseFloat(String.valueOf(new File(videoPath).length() / 1024 / 1024));
        		LogUtil.e("上传的视频大小 : " + fileMb + "mb");
        		// The suffix test is case-sensitive, so ".MP4" is rejected.
        		if (videoPath.endsWith(".mp4")) { //需要限制上传视频的大小和时长
        			errMsg = "加载视频失败";
        			boolean canPreview = false;
        			try { //防止异常终止
        				MediaMetadataRetriever retr = new MediaMetadataRetriever();
        				try {
        	                // The duration metadata is in milliseconds. Any failure to read the
        	                // file or parse the duration is caught below, leaving canPreview
        	                // false, so the load-failure message is shown.
        	                retr.setDataSource(videoPath);  
                		    videoDuration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        				} finally {
        				    retr.release();
        				}
                		// Short videos get their own toast and return before the shared error
                		// toast.
                		if (videoDuration < 7000){
        					 showToast("请选择大于7秒的视频");
        					 return;
        				} 
                		if (fileMb > 500) {
        					errMsg = "请上传小于500MB的视频";
        				} else {
        					canPreview = true;
        				}
        			}catch (Exception e) {}
        			if (canPreview) {
        				PageNavigator.toVideoPreview(this, videoPath, tag, 1002);
        				return;
        			}
        		} else {
        			errMsg = "仅支持MP4格式的视频，请重新选择";
        		}
        	 }
        	 showToast(errMsg);  //展示Toast
        }
	}
    
    /**
     * videoDuration and videoPath hold the values from the last gallery pick.
     */
    private int videoDuration;
    private String videoPath;
	@Override
	public void onEncodeStart() {
		showLoading();
        // Recording stays disabled until encoding fails or the activity resumes, which sets the
        // box clickable again.
        recordCheckBox.setClickable(false);
		
	}
	@Override
	public void onEncodeError() {
		dismissLoading();
        recordCheckBox.setClickable(true);
	}
	@Override
	public void onEncodeProgress(int progress) {
		
	}
	@Override
	public void onEncodeComplete() {
		dismissLoading();
		// Opens the merged temporary output with request 1002, so a successful preview also
		// finishes this activity.
		PageNavigator.toVideoPreview(this, mediaObject.getOutputTempVideoPath(), tag, 1002);
		DialogUtils.cancelDialog();
		
	}
	@Override
	public void onAudioError(int what, String message) {
		
	}
	@Override
	public void onVideoError(int what, int extra) {
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps touch focusing off until the views are found and listeners are set.
		initialized = false;
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_record_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		initListener();
		initialized = true;	
		if(suspendView != null)
			suspendView.setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// The surface is rebuilt on every resume. The recorder is created once; after that it is
    	// only re-attached to the new surface and prepared again.
    	setupSurfaceView();
    	  // The filter parser is freed and set up again on each resume, and freed again in
    	  // onPause.
    	  UtilityAdapter.freeFilterParser();
    	  UtilityAdapter.initFilterParser();
          recordCheckBox.setClickable(true);
          if (mediaRecorder == null) {
              initRecorder();
              
          } else {
              mediaRecorder.setSurfaceHolder(surfaceView.getHolder());
              mediaRecorder.prepare();
              progressView.setData(mediaObject);
          }
     }

    @Override
    protected void onPause() {
    	 LogUtil.e("TAG", "onPause---");
    	super.onPause();
    	// Any segment in progress is stopped before the recorder may be released.
    	stopRecording();
    	UtilityAdapter.freeFilterParser(); 
        if (!keepRecorder && mediaRecorder != null) {
            mediaRecorder.release();
        }
        // Reset so keepRecorder applies to one pause only.
        keepRecorder = false;
    }
	
}
