/*
 * Shows a mode picker that lists either photo or video modes, highlights the mode the caller
 * passed in, and returns the mode the user taps. onCreate runs initialize, which reads the launch
 * extras and then runs initView and initSetup in that order. initView finds the views and picks
 * which section is visible. initSetup sets the labels and click listeners and then calls setMode,
 * which resets every icon through clearMode before marking one as selected. A tap goes to onClick,
 * which maps the icon to a mode code and hands it to returnMode; returnMode sets the result and
 * closes the screen.
 */
package com.tortetec.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortetec.util.ProfileItem;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.ui.BaseActivity;

public class SelectModeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView video_iv,time_lapse_iv;
	private TextView video_tv,time_lapse_tv;
	private ImageView video_10,loop_iv,video_free;
	private TextView loop_tv,video_10_tv,video_free_tv;
	private ImageView photo_iv,burst_iv,self_timer_iv,photo_burst_iv;
	private TextView photo_tv,burst_tv,self_timer_tv,photo_burst_tv;
	private LinearLayout video_ll,photo_ll;
	/**
	 * When true only the photo section is shown, otherwise only the video section.
	 */
	private boolean isClickPhoto;
	/**
	 * Incoming mode code; setMode highlights a row for 1 through 8 and highlights nothing for any
	 * other value.
	 */
	private int modeType;
	private SelectModeActivity mContext;
	/**
	 * Burst label such as "5P" or "10P" that picks the photo-burst icon; it must be non-null by
	 * the time initSetup runs, because refreshPhotoBurstModeUI calls equals on it.
	 */
	private String burstNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode_t5);
		GlobalApp.getInstance().addActivity(this);
		initialize();
	}

	private void initialize() {
		mContext = this;
		// A missing extra gives 0, which matches no case in setMode, so no mode starts
		// highlighted.
		modeType = getIntent().getIntExtra("selectmode", 0);
		isClickPhoto = getIntent().getBooleanExtra("isClickPhoto", false);
		burstNumber = getIntent().getStringExtra("burstNumber");
		initView();
		initSetup();
	}

	private void initView() {
		// Time-lapse, auto and self rows are always hidden and the loop row is always shown,
		// whatever the extras say.
		findViewById(R.id.timelapse_ll).setVisibility(View.GONE);
		findViewById(R.id.loop_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.auto_ll).setVisibility(View.GONE);
		findViewById(R.id.self_ll).setVisibility(View.GONE);
		if(ProfileItem.list_continue_shot.size() == 0) {
			findViewById(R.id.burst_ll).setVisibility(View.GONE);//no burst options: hide the burst menu
		}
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
		
		// Exactly one of the two sections is visible, so only that section's icons can be tapped.
		if(isClickPhoto){
			video_ll.setVisibility(View.GONE);
			photo_ll.setVisibility(View.VISIBLE);
		}else{
			video_ll.setVisibility(View.VISIBLE);
			photo_ll.setVisibility(View.GONE);
		}
	}

	private void initSetup() {
		video_tv.setText(MyResources.getString(mContext, R.string.mode_video));
		time_lapse_tv.setText(MyResources.getString(mContext, R.string.mode_time_lapse));
		video_10_tv.setText(MyResources.getString(mContext, R.string.mode_video_10));
		video_free_tv.setText(MyResources.getString(mContext, R.string.mode_video_free));
		loop_tv.setText(MyResources.getString(mContext, R.string.mode_video_loop));
		photo_tv.setText(MyResources.getString(mContext, R.string.mode_photo));
		burst_tv.setText(MyResources.getString(mContext, R.string.mode_burst));
		self_timer_tv.setText(MyResources.getString(mContext, R.string.mode_self_timer));
		photo_burst_tv.setText(MyResources.getString(mContext, R.string.mode_photo_burst));
		
		// Every icon shares this activity as its listener, and onClick tells them apart by view
		// id.
		photo_iv.setOnClickListener(this);
		burst_iv.setOnClickListener(this);
		self_timer_iv.setOnClickListener(this);
		photo_burst_iv.setOnClickListener(this);
		video_iv.setOnClickListener(this);
		time_lapse_iv.setOnClickListener(this);
		loop_iv.setOnClickListener(this);
		video_10.setOnClickListener(this);
		video_free.setOnClickListener(this);
		
		// Must come after initView and after burstNumber is read, since clearMode and
		// refreshPhotoBurstModeUI use both.
		setMode();
	}
	
	private void setMode(){
		// Resetting every icon and label first means at most one mode looks selected; for modeType
		// 4, all rows go to default and then burst_iv gets burst_photo_active and burst_tv the
		// select color.
		clearMode();
		switch (modeType) {
		case 1:
			video_iv.setImageResource(R.drawable.normal_video_active);
			video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 2:
			loop_iv.setImageResource(R.drawable.loop_video_active);
			loop_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
			
		case 3:
			photo_iv.setImageResource(R.drawable.normal_photo_active);
			photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 4:
			burst_iv.setImageResource(R.drawable.burst_photo_active);
			burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 5:
			self_timer_iv.setImageResource(R.drawable.self_photo_active);
			self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 6:
			// The active icon depends on burstNumber; for "10P" this resolves to burst_10_active.
			photo_burst_iv.setImageResource(refreshPhotoBurstModeUI(true));
			photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 7:
			video_10.setImageResource(R.drawable.video_10_select);
			video_10_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 8:
			video_free.setImageResource(R.drawable.video_free_select);
			video_free_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		default:
			break;
		}
	}
	private void clearMode(){
		video_iv.setImageResource(R.drawable.iv_video);
		time_lapse_iv.setImageResource(R.drawable.iv_time_lapse);
		video_10.setImageResource(R.drawable.click_video_10_disable);
		video_free.setImageResource(R.drawable.click_video_free_disable);
		loop_iv.setImageResource(R.drawable.click_video_loop_disable);
		photo_iv.setImageResource(R.drawable.iv_photo);
		burst_iv.setImageResource(R.drawable.iv_burst);
		self_timer_iv.setImageResource(R.drawable.iv_self_timer);
		photo_burst_iv.setImageResource(refreshPhotoBurstModeUI(false));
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
	 * Returns a drawable id for the active or inactive burst icon. The match is exact and
	 * case-sensitive, so "5p" or "3P" falls through to the 3-shot drawables.
	 */
	private int refreshPhotoBurstModeUI(boolean active){
		int resId;
		   if(burstNumber.equals("5P")){
			   resId=(active)?R.drawable.burst_5_active:R.drawable.click_photo_burst5_disable;
		   }else if(burstNumber.equals("10P")){
			   resId=(active)?R.drawable.burst_10_active:R.drawable.click_photo_burst10_disable;
		   }else{//anything else shows the 3-shot icon
			   resId=(active)?R.drawable.burst_3_active:R.drawable.click_photo_burst3_disable;
		   }
		return resId;
	}

	@Override
	public void onClick(View v) {
		// Each icon maps to a fixed code passed to returnMode; for example, tapping photo_burst_iv
		// returns 6 and tapping video_free returns 8.
		switch (v.getId()) {
		case R.id.video_iv://video
			returnMode(1);
			break;
		case R.id.time_lapse_iv://time lapse
			returnMode(2);
			break;
		case R.id.loop_iv://loop video
			returnMode(10);
			break;
		case R.id.video_10://video 10
			returnMode(7);
			break;
		case R.id.video_free://video free
			returnMode(8);
			break;
		case R.id.photo_iv://photo
			returnMode(3);
			break;
		case R.id.burst_iv://burst
			returnMode(4);
			break;
		case R.id.self_timer_iv://self timer
			returnMode(5);
			break;
		case R.id.photo_burst_iv://photo burst
			returnMode(6);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The caller gets the result code SELECT_MODE_CODE and reads the chosen code under MODE_KEY.
	 * finish() closes the picker right away, so one tap produces one result.
	 */
	private void returnMode(int mode){
		Intent intent = new Intent();
		intent.putExtra(AppConstant.MODE_KEY, mode);
		setResult(AppConstant.SELECT_MODE_CODE, intent);
		finish();
	}
}
