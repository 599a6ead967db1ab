/*
 * Shows the current user's upload tasks, loaded from UploadTaskDao, and keeps the list current
 * through a broadcast receiver that is registered in initListener and unregistered in onDestroy.
 * Progress broadcasts update one row by file path. Success and status-update broadcasts reload
 * that one task from the DAO and replace it in place by id. Error broadcasts reload the whole
 * list. When the activity is opened with a file path extra, it looks up that task and starts
 * UpLoadVideoService; on mobile data this waits for a confirm dialog.
 */
package com.ixvivel.ec.ui.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.MvUploadAdapter;
import com.ixvivel.ec.model.upload.UploadTask;
import com.ixvivel.ec.service.UpLoadVideoService;
import com.ixvivel.ec.support.upload.UploadTaskDao;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MVUploadManageActivity extends BaseActivity {
	
	/**
	 * Created in initData together with uploadList, and it must exist before initListener attaches
	 * it to the list view.
	 */
	private MvUploadAdapter adapter;
	private List<UploadTask> uploadList = new ArrayList<UploadTask>();
	private TextView emptyView;
	private ListView listView;
	private String filePath;
	/**
	 * Each branch below keeps uploadList and the adapter's data in step, because the success and
	 * status branches search uploadList by id.
	 */
	BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			 if ("com.ixvivel.xhtUPLOAD_VIDEO_PROGRESS".equals(intent.getAction())) {
				 int percent = intent.getIntExtra("percent", 0);
				 String path = intent.getStringExtra("path");
				 
				 LogUtil.e("upload", path + "percent==" + percent);
				 if (adapter != null) {
                     // Updates the row matching this path with the percent sent in the broadcast;
                     // a missing extra arrives as 0.
                     adapter.update(path, percent);
                 }
				 
			 } else if ("com.ixvivel.xhtUPLOAD_VIDEO_SUCCESS".equals(intent.getAction())) {
				 String path = intent.getStringExtra("path");
				 // Re-reads the task so the row shows the stored state after the upload, not the
				 // stale in-memory copy.
				 UploadTask bean = UploadTaskDao.getInstance(MVUploadManageActivity.this.getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), path);
				 if (bean != null) {
					 
					 // Replaces the first entry with the same id at the same index, so the row
					 // keeps its position, then returns so the list is not refreshed twice.
					 for (int i = 0;i < uploadList.size();i++) {
						 String id = uploadList.get(i).getId();
						if (bean.getId().equals(id)) {
							uploadList.remove(i);
							uploadList.add(i, bean);
							adapter.notifyDataSetChanged();
							return;
						}
					}
				 }
				 // Reached when the task is not found or no entry matches; the list is still
				 // redrawn.
				 adapter.notifyDataSetChanged();
				 
				 
			 } else if ("com.ixvivel.xhtUPLOAD_VIDEO_ERR".equals(intent.getAction())) {
				 // The field is reassigned as well as handed to the adapter, so later id searches
				 // run over the same list the adapter shows.
				 uploadList = UploadTaskDao.getInstance(MVUploadManageActivity.this.getApplicationContext()).selectAllUploadingData(app.userInfo.getUid(), 4);
				 adapter.setDatas(uploadList);
			 } else if ("com.ixvivel.xhtUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS".equals(intent.getAction())) {
				 
				 String path = intent.getStringExtra("path");
				 UploadTask bean = UploadTaskDao.getInstance(MVUploadManageActivity.this.getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), path);
				 if (bean != null) {
					 
					 for (int i = 0;i < uploadList.size();i++) {
						 String id = uploadList.get(i).getId();
						if (bean.getId().equals(id)) {
							uploadList.remove(i);
							uploadList.add(i, bean);
							adapter.notifyDataSetChanged();
							return;
						}
					}
				 }
				 adapter.notifyDataSetChanged();
			 }
			
			
		}
		
	};

	@Override
	protected void initData() {
		uploadList = UploadTaskDao.getInstance(this).selectAllUploadingData(app.userInfo.getUid(), 4);
		adapter = new MvUploadAdapter(this, uploadList, app.imageLoader);
		// Read under the key "fliePath" exactly as spelled, so senders must use that key.
		filePath = getIntent().getStringExtra("fliePath");
	}

	@Override
	protected void initView() {
		titleText.setText("视频上传");
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initListener() {
		emptyView = (TextView) findViewById(R.id.act_mv_uploading_tv_empty);
		listView = (ListView)findViewById(R.id.act_mv_uploading_listview);
		listView.setAdapter(adapter);
		
		// The empty view is chosen only here; later broadcasts change the adapter's data but never
		// this visibility.
		if (uploadList == null || uploadList.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.xhtUPLOAD_VIDEO_PROGRESS");
        filter.addAction("com.ixvivel.xhtUPLOAD_VIDEO_SUCCESS");
        filter.addAction("com.ixvivel.xhtUPLOAD_VIDEO_ERR");
        filter.addAction("com.ixvivel.xhtUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity.
        registerReceiver(uploadReceiver, filter);
        
        if (!TextUtils.isEmpty(filePath)) {
        	// Off Wi-Fi, the upload waits for the user to confirm in the dialog. Otherwise it
        	// starts at once.
        	if (!NetworkUtils.isWifiConnected(app)) {  //如果是用流量，弹出确认框
	               DialogUtils.showDialog(MVUploadManageActivity.this, "你确定要使用流量上传吗？", "确定", "取消", new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
			                   // The task is looked up by user id and path only after the user
			                   // confirms, so the state is read at click time.
			                   UploadTask bean = UploadTaskDao.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), filePath);
			                   // A task already at status 4 is not started again.
			                   if (bean.getUploadStatus() == 4) return;
			                   Intent intent = new Intent(getApplicationContext(), UpLoadVideoService.class);
			                   intent.setAction("action_start");
			                   intent.putExtra("UploadManagerBean", bean);
			                   startService(intent);  //开启
			                   // Status 1 is stored after the start request is sent. The list is
			                   // then reloaded from the DAO so the row shows the new status.
			                   bean.setUploadStatus(1);
			                   UploadTaskDao.getInstance(MVUploadManageActivity.this.getApplicationContext()).updateUploadTask(bean);
			                   uploadList = UploadTaskDao.getInstance(MVUploadManageActivity.this.getApplicationContext()).selectAllUploadingData(app.userInfo.getUid(), 4);
			                   adapter.setDatas(uploadList);	
						}
				     
					}
	            	   
	               }); 
	         }else {
					// Same start sequence as the dialog path, run at once when Wi-Fi is connected.
					UploadTask bean = UploadTaskDao.getInstance(getApplicationContext()).selectUploadTaskForPath(app.userInfo.getUid(), filePath);
                   if (bean.getUploadStatus() == 4) return;
                   Intent intent = new Intent(getApplicationContext(), UpLoadVideoService.class);
                   intent.setAction("action_start");
                   intent.putExtra("UploadManagerBean", bean);
                   startService(intent);  //开启
                   bean.setUploadStatus(1);
                   UploadTaskDao.getInstance(getApplicationContext()).updateUploadTask(bean);
                   uploadList = UploadTaskDao.getInstance(getApplicationContext()).selectAllUploadingData(app.userInfo.getUid(), 4);
                   adapter.setDatas(uploadList);
	         }
        }
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_mv_upload_complete_layout);
		// Called here after the layout is set, because it looks up views in that layout.
		initListener();
		
		//关闭悬浮
		if(suspendView != null)
			suspendView.setVisibility(View.GONE);
		
		try {
			// Unregistering a receiver that is not registered throws, so the failure is caught and
			// only printed.
			unregisterReceiver(uploadStatusReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uploadReceiver != null)
		  unregisterReceiver(uploadReceiver);
	}
	
	
	
	

}
