/*
 * Shows the tags from R.array.video_tags in a grid and highlights the one passed in the "tag"
 * extra. Tapping a tag returns it as "tag" with RESULT_OK and closes the screen. initData must run
 * before initListener, which attaches the adapter it creates.
 */
package com.ixvivel.ec.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvivel.ec.BaseActivity;
import com.ixvivel.ec.R;
import com.ixvivel.ec.ui.tag.TagAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the video tags with the current one ("tag") highlighted; a tapped tag is returned as "tag"
 * with RESULT_OK.
 */
public class VideoTagActivity extends BaseActivity {

	private List<String> tags;
	private TagAdapter adapter;

	@Override
	protected void initData() {
		// Arrays.asList gives a fixed-size list backed by the resource array, which is only read
		// here.
		tags = Arrays.asList(getResources().getStringArray(R.array.video_tags));
		adapter = new TagAdapter(this, tags);
		// indexOf returns -1 when the extra is missing or names no listed tag, so no valid
		// position is passed in that case.
		adapter.setSelectPosition(tags.indexOf(getIntent().getStringExtra("tag")));
	}

	@Override
	protected void initView() {
		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("选择标签");
	}

	@Override
	protected void initListener() {
		GridView gridView = (GridView) findViewById(R.id.act_video_tag_gv);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectPosition(position);
				// The result is set before finish so that it reaches the calling activity.
				setResult(RESULT_OK, new Intent().putExtra("tag", tags.get(position)));
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_video_tag_layout);
		// Runs after setContentLayout because findViewById needs the grid's layout to be in place.
		initListener();
	}
}
