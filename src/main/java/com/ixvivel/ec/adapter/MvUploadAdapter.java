/*
 * Lists video upload tasks, each row showing a thumbnail, title, progress bar and status, with one
 * action button. The task's upload status, 0 to 4, selects the button label, icon, status text and
 * progress colour. Tapping the button opens the finished page, or toggles the task between start
 * and pause. A toggle persists the new status through UploadTaskDao, sends the task to
 * UpLoadVideoService and redraws the list. Off WiFi, the first start asks the user to confirm
 * mobile-data use, and update lets outside code push progress for a file path.
 */
package com.ixvivel.ec.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.ec.R;
import com.ixvivel.ec.model.upload.UploadTask;
import com.ixvivel.ec.service.UpLoadVideoService;
import com.ixvivel.ec.support.upload.UploadTaskDao;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.jkyimage.display.ImageDisplay;
import com.ixvivel.libs.util.NetworkUtils;
import com.ixvivel.libs.util.ToastUtil;

import java.io.File;
import java.util.List;

public class MvUploadAdapter extends BaseAdapter {

	private Activity activity;
	private List<UploadTask> datas;

	private LayoutInflater inflater;

	private ImageDisplay imageLoader;
	
	/**
	 * Starts true, and becomes false after the user confirms the mobile-data dialog once. Later
	 * starts from this adapter then skip the dialog.
	 */
	private boolean mobileTipEnabled = true;

	public MvUploadAdapter(Activity activity, List<UploadTask> list, ImageDisplay imageLoader) {
		this.activity = activity;
		// The caller's list is kept by reference, so rows removed in the click handler also leave
		// the caller's list.
		this.datas = list;
		this.imageLoader = imageLoader;
		
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		if (datas == null) {
			return 0;
		}
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UploadTask task = datas.get(position);
		ViewHolder holder;
		// Recycles row views: a new row is inflated and tagged with its holder, while a reused row
		// gives its holder back through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mv_upload_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.display(holder.icon, task.getImgUrl());
		holder.titleTv.setText(task.getTitle());
		holder.progressBar.setProgress(task.getPercent());

		switch (task.getUploadStatus()) {
		case 0:
			holder.startTv.setText("开始上传");
			Drawable waitingIcon = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
			// setCompoundDrawables draws the drawable at its current bounds, so they are set to
			// the intrinsic minimum size first. Without this the icon would not appear.
			waitingIcon.setBounds(0, 0, waitingIcon.getMinimumWidth(), waitingIcon.getMinimumHeight());
			holder.startTv.setCompoundDrawables(null, waitingIcon, null, null);
			holder.stateTv.setText("等待上传");
			break;
		case 1:
			holder.startTv.setText("暂停");
			Drawable uploadingIcon = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_pause);
			uploadingIcon.setBounds(0, 0, uploadingIcon.getMinimumWidth(), uploadingIcon.getMinimumHeight());
			holder.startTv.setCompoundDrawables(null, uploadingIcon, null, null);
			// With percent 42, the text reads "正在上传 (42%)".
			holder.stateTv.setText("正在上传 (" + String.valueOf(task.getPercent()) + "%)");
			setProColor(holder.progressBar, true);
			break;
		case 2:
			holder.startTv.setText("继续上传");
			Drawable pausedIcon = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
			pausedIcon.setBounds(0, 0, pausedIcon.getMinimumWidth(), pausedIcon.getMinimumHeight());
			holder.startTv.setCompoundDrawables(null, pausedIcon, null, null);
			holder.stateTv.setText("已暂停 (" + String.valueOf(task.getPercent()) + "%)");
			setProColor(holder.progressBar, false);
			break;
		case 3:
			holder.startTv.setText("重新上传");
			Drawable failedIcon = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
			failedIcon.setBounds(0, 0, failedIcon.getMinimumWidth(), failedIcon.getMinimumHeight());
			holder.startTv.setCompoundDrawables(null, failedIcon, null, null);
			holder.stateTv.setText("上传失败");
			setProColor(holder.progressBar, false);
			break;
		case 4:
			holder.startTv.setText("查看");
			Drawable finishedIcon = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_open);
			finishedIcon.setBounds(0, 0, finishedIcon.getMinimumWidth(), finishedIcon.getMinimumHeight());
			holder.startTv.setCompoundDrawables(null, finishedIcon, null, null);
			holder.stateTv.setText("上传完成 (100%)");
			setProColor(holder.progressBar, true);
			break;
		}
		// A new listener is set on each bind, so it always holds this row's current task and
		// position.
		holder.startTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A finished task opens its details page in the in-app web view. A task with no
				// details URL does nothing.
				if (task.getUploadStatus() == 4) {
					if (TextUtils.isEmpty(task.getDetailsUrl())) {
						return;
					}
					PageNavigator.toAppWebActivity(activity, task.getDetailsUrl(),task.getTitle());
					return;
				} else {

					// 非 WiFi 下首次开始上传时先确认是否使用流量
					if (!NetworkUtils.isWifiConnected(activity) && mobileTipEnabled && task.getUploadStatus() != 1) {
						// The confirmation is asked only off WiFi, while mobileTipEnabled is still
						// true, and not for a task that is uploading, so a pause never asks. Only
						// the OK button acts here.
						DialogUtils.showDialog(activity, "你确定要使用流量上传吗？", "确定", "取消", new View.OnClickListener() {

							@Override
							public void onClick(View dialogButton) {
								if (dialogButton.getId() == R.id.dialog_prompt_btn_ok) {
									
									// Cleared before the upload starts, so this adapter does not
									// ask again.
									mobileTipEnabled = false;
									DialogUtils.cancelDialog();
									
									// The local file must still exist. If it does not, the task is
									// deleted from storage and from the list, and the user is
									// told.
									if (new File(task.getFliePath()).exists()) {
										Intent it = new Intent(activity.getApplicationContext(), UpLoadVideoService.class);
										
										// Toggles the task: status 1 becomes a pause request and
										// status 2, and any other status becomes a start request
										// and status 1. For example, a paused task (2) sends
										// action_start and then shows "暂停".
										if (task.getUploadStatus() == 1) {
											it.setAction("action_pause");
											task.setUploadStatus(2);
											
										} else {
											it.setAction("action_start");
											task.setUploadStatus(1);
										}
										// The new status is saved through the DAO, and the updated
										// task goes to the service in the UploadManagerBean extra.
										UploadTaskDao.getInstance(activity.getApplicationContext()).updateUploadTask(task);
										it.putExtra("UploadManagerBean", task);
										activity.startService(it);
										notifyDataSetChanged();
										
									} else {
										UploadTaskDao.getInstance(activity.getApplicationContext()).deleteUploadTask(task);
										// Removes the row at the position captured when the row
										// was bound.
										datas.remove(position);
										notifyDataSetChanged();
										ToastUtil.showToastShort(activity, "该视频已给删除");
									}
								}
							}
						});
						
					} else {
						// The same toggle without asking, used on WiFi, after the user has
						// confirmed once, or when pausing an upload.
						if (new File(task.getFliePath()).exists()) {
							Intent it = new Intent(activity.getApplicationContext(), UpLoadVideoService.class);
							
							if (task.getUploadStatus() == 1) {
								it.setAction("action_pause");
								task.setUploadStatus(2);
								
							} else {
								it.setAction("action_start");
								task.setUploadStatus(1);
							}
							UploadTaskDao.getInstance(activity.getApplicationContext()).updateUploadTask(task);
							it.putExtra("UploadManagerBean", task);
							activity.startService(it);
							notifyDataSetChanged();
							
						} else {
							UploadTaskDao.getInstance(activity.getApplicationContext()).deleteUploadTask(task);
							datas.remove(position);
							notifyDataSetChanged();
							ToastUtil.showToastShort(activity, "该视频已给删除");
						}
					}
				}
			}
		});

		return convertView;
	}

	public void setDatas(List<UploadTask> list) {
		// Replaces the list reference and redraws. Later removals then change this new list.
		datas = list;
		
		notifyDataSetChanged();
	}


	/**
	 * Green is used for uploading and finished tasks, and yellow for paused and failed ones.
	 */
	public void setProColor(ProgressBar progressBar, boolean green) {
		if (green) {
			progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.upload_progressbar_green));
		} else {
			progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.upload_progressbar_yellow));
		}

	}

	/**
	 * 更新上传进度
	 */
	public void update(String upLoadingFilePath, int progress) {
		// Searches for the first task whose file path equals the given path, sets its percent and
		// redraws. If no task matches, nothing changes.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getFliePath().equals(upLoadingFilePath)) {
				datas.get(i).setPercent(progress);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Holds the row's views, looked up once per inflated row and stored as its tag so recycled
	 * rows skip findViewById.
	 */
	public class ViewHolder {
		private SimpleDraweeView icon;
		private TextView titleTv;
		private TextView stateTv;
		private TextView startTv;

		private ProgressBar progressBar;

		public ViewHolder(View convertView) {
			icon = (SimpleDraweeView) convertView.findViewById(R.id.adapter_mv_upload_iv_img);
			titleTv = (TextView) convertView.findViewById(R.id.adapter_mv_upload_tv_title);
			startTv = (TextView) convertView.findViewById(R.id.adapter_mv_upload_tv_start);
			stateTv = (TextView) convertView.findViewById(R.id.adapter_mv_upload_tv_state);

			progressBar = (ProgressBar) convertView.findViewById(R.id.adapter_mv_upload_progressbar);

		}
	}
}
