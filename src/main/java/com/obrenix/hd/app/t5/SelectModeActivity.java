/*
 * Lets the user pick a capture mode and returns the chosen mode code to the calling activity. The
 * caller's intent supplies the current mode code and whether to show the photo group or the video
 * group. initView finds the views and hides the other group, then initSetup sets labels and click
 * listeners and highlights the current mode. A tap on a mode icon goes through onClick to
 * returnMode, which sets the result and finishes. setMode and onClick share the same mode codes, 1
 * to 8 and 10.
 */
package com.obrenix.hd.app.t5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.ui.BaseActivity;

public class SelectModeActivity extends BaseActivity implements View.OnClickListener {
	private SelectModeActivity mContext;
	/**
	 * Current mode code from the "selectmode" extra, in the same numbering that onClick returns;
	 * 0, the default, highlights nothing.
	 */
	private int modeType;
	/**
	 * True shows only the photo group, false only the video group.
	 */
	private boolean isClickPhoto;

	private ImageView photo_iv, burst_iv, self_timer_iv, photo_burst_iv;
	private ImageView video_iv, time_lapse_iv,loop_iv;     //loop_iv:边走边录滚动视频
	private ImageView video_10, video_free;
	private TextView video_tv, time_lapse_tv, photo_tv, burst_tv,
			self_timer_tv, photo_burst_tv,loop_tv;
	private TextView video_10_tv,video_free_tv;
	
	private LinearLayout photo_ll, video_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode_t5);
		initialize();
	}

	private void initialize() {
		// mContext is the activity itself and is passed to every MyResources lookup.
		mContext = this;
		modeType = getIntent().getIntExtra("selectmode", 0);
		isClickPhoto = getIntent().getBooleanExtra("isClickPhoto", false);
		initView();
		// initView must run before initSetup, which calls methods on the views that initView
		// finds.
		initSetup();
	}

	private void initView() {
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		burst_tv = (TextView) findViewById(R.id.burst_tv);
		self_timer_tv = (TextView) findViewById(R.id.self_timer_tv);
		photo_burst_tv = (TextView) findViewById(R.id.photo_burst_tv);

		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		burst_iv = (ImageView) findViewById(R.id.burst_iv);
		self_timer_iv = (ImageView) findViewById(R.id.self_timer_iv);
		photo_burst_iv = (ImageView) findViewById(R.id.photo_burst_iv);

		video_iv = (ImageView) findViewById(R.id.video_iv);
		time_lapse_iv = (ImageView) findViewById(R.id.time_lapse_iv);
		video_tv = (TextView) findViewById(R.id.video_tv);
		time_lapse_tv = (TextView) findViewById(R.id.time_lapse_tv);
		loop_iv = (ImageView) findViewById(R.id.loop_iv);
		loop_tv = (TextView) findViewById(R.id.loop_tv);
		
		video_10 = (ImageView) findViewById(R.id.video_10);
		video_10_tv = (TextView) findViewById(R.id.video_10_tv);
		video_free = (ImageView) findViewById(R.id.video_free);
		video_free_tv = (TextView) findViewById(R.id.video_free_tv);
		
		video_ll = (LinearLayout) findViewById(R.id.video_ll);
		photo_ll = (LinearLayout) findViewById(R.id.photo_ll);
		
		// Highlighting in setMode does not depend on this choice, so a current mode from the
		// hidden group leaves no visible item highlighted.
		if (isClickPhoto) {
			video_ll.setVisibility(View.GONE);
			photo_ll.setVisibility(View.VISIBLE);
		} else {
			video_ll.setVisibility(View.VISIBLE);
			photo_ll.setVisibility(View.GONE);
		}
	}

	private void initSetup() {
		// 添加资源文件
		
		video_tv.setText(MyResources.getString(mContext, R.string.mode_video));
		time_lapse_tv.setText(MyResources.getString(mContext, R.string.mode_time_lapse));
		video_10_tv.setText(MyResources.getString(mContext, R.string.mode_video_10));
		video_free_tv.setText(MyResources.getString(mContext, R.string.mode_video_free));
		loop_tv.setText(MyResources.getString(mContext, R.string.mode_video_loop));
		
		photo_tv.setText(MyResources.getString(mContext, R.string.mode_photo));
		burst_tv.setText(MyResources.getString(mContext, R.string.mode_burst));
		self_timer_tv.setText(MyResources.getString(mContext, R.string.mode_self_timer));
		photo_burst_tv.setText(MyResources.getString(mContext, R.string.mode_photo_burst));
		
		// 点击事件
		photo_iv.setOnClickListener(this);
		burst_iv.setOnClickListener(this);
		self_timer_iv.setOnClickListener(this);
		photo_burst_iv.setOnClickListener(this);

		video_iv.setOnClickListener(this);
		time_lapse_iv.setOnClickListener(this);
		loop_iv.setOnClickListener(this);
		
		video_10.setOnClickListener(this);
		video_free.setOnClickListener(this);

		// 回显当前模式
		setMode();
	}
	
	/**
	 * Resets every item first so that at most one is highlighted. The first switch handles codes 1
	 * to 6 and the second handles 7, 8 and 10; no code matches both. For example, code 6 sets the
	 * photo-burst icon from refreshPhotoBurstModeUI(true) and turns its label to the selected
	 * color.
	 */
	private void setMode(){
		clearMode();
		switch (modeType) {
		case 1://视频
			video_iv.setImageResource(R.drawable.normal_video_active);
			video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 2://延时
			time_lapse_iv.setImageResource(R.drawable.time_video_active);
			time_lapse_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 3://拍照
			photo_iv.setImageResource(R.drawable.normal_photo_active);
			photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 4://连拍
			burst_iv.setImageResource(R.drawable.burst_photo_active);
			burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 5://定时拍照
			self_timer_iv.setImageResource(R.drawable.self_photo_active);
			self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 6://拍照连拍
			photo_burst_iv.setImageResource(refreshPhotoBurstModeUI(true));//连拍模式ICON需要特殊处理
			photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		default:
			break;
		}
		
		switch(modeType){
		case 7://快视频
			video_10.setImageResource(R.drawable.video_10_select);
			video_10_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 8://自由剪辑
			video_free.setImageResource(R.drawable.video_free_select);
			video_free_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 10://边走边录滚动视频
			loop_iv.setImageResource(R.drawable.loop_video_active);
			loop_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		}
	}
	
	/**
	 * Puts every icon back to its inactive drawable and every label to the default color. The
	 * photo-burst icon depends on the burst count, so refreshPhotoBurstModeUI(false) chooses it.
	 */
	private void clearMode(){
		// 恢复默认样式
		video_iv.setImageResource(R.drawable.iv_video);
		time_lapse_iv.setImageResource(R.drawable.iv_time_lapse);
		video_10.setImageResource(R.drawable.click_video_10_disable);
		video_free.setImageResource(R.drawable.click_video_free_disable);
		loop_iv.setImageResource(R.drawable.click_video_loop_disable);
		photo_iv.setImageResource(R.drawable.iv_photo);
		burst_iv.setImageResource(R.drawable.iv_burst);
		self_timer_iv.setImageResource(R.drawable.iv_self_timer);
		photo_burst_iv.setImageResource(refreshPhotoBurstModeUI(false));//连拍模式ICON需要特殊处理

		loop_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		time_lapse_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		video_10_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		video_free_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
	}

	/**
	 * Picks the photo-burst drawable from the burst count in the shared Main.setInfo settings:
	 * "5p" gives the 5-shot images, "10p" the 10-shot images, and any other value the 3-shot
	 * images. isActive selects the highlighted variant over the inactive one.
	 */
	private int refreshPhotoBurstModeUI(boolean isActive) {
		String n = Main.setInfo.getBurst_capture_number();
		// Every branch below replaces this initial value.
		int imgResId = R.drawable.click_photo_burst3_disable;
		if (n.equals("5p")) {
			imgResId = R.drawable.click_photo_burst5_disable;
			if(isActive){
				imgResId = R.drawable.burst_5_active;
			}
		} else if (n.equals("10p")) {
			imgResId = R.drawable.click_photo_burst10_disable;
			if(isActive){
				imgResId = R.drawable.burst_10_active;
			}
		}else{
			imgResId = R.drawable.click_photo_burst3_disable;
			if(isActive){
				imgResId = R.drawable.burst_3_active;
			}
		}
		return imgResId;
	}

	@Override
	public void onClick(View v) {
		// Maps each icon's view id to its mode code; code 9 is not used. Ids without a case are
		// ignored.
		switch (v.getId()) {
		case R.id.video_iv:
			returnMode(1);
			break;
		case R.id.time_lapse_iv:
			returnMode(2);
			break;
		case R.id.photo_iv:
			returnMode(3);
			break;
		case R.id.burst_iv:
			returnMode(4);
			break;
		case R.id.self_timer_iv:
			returnMode(5);
			break;
		case R.id.photo_burst_iv:
			returnMode(6);
			break;
		case R.id.video_10:
			returnMode(7);
			break;
		case R.id.video_free:
			returnMode(8);
			break;
		case R.id.loop_iv:
			returnMode(10);
			break;
		}
	}

	/**
	 * The result code is AppConstant.SELECT_MODE_CODE, not RESULT_OK, so the caller's
	 * onActivityResult must test for that value and read the mode from the AppConstant.MODE_KEY
	 * extra.
	 */
	private void returnMode(int mode) {
		Intent intent = new Intent();
		intent.putExtra(AppConstant.MODE_KEY, mode);
		setResult(AppConstant.SELECT_MODE_CODE, intent);
		// Closing right away means one tap both selects the mode and returns to the caller.
		finish();
	}
}
