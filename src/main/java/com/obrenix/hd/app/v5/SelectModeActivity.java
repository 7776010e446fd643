/*
 * Lets the user pick a capture mode from a photo or a video grid and hands the choice back to the
 * calling screen as an activity result. The isClickPhoto extra chooses the layout and which group
 * of buttons is looked up, wired and highlighted. The selectmode extra carries the current mode,
 * whose button gets its active image. Modes are integer codes 1 to 10, shared by setMode and
 * onClick: 3 to 6 are photo modes and the rest are video modes.
 */
package com.obrenix.hd.app.v5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.ui.BaseActivity;

public class SelectModeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Each group of buttons is assigned only when its layout is in use, so the other group stays
	 * null and every method checks isClickPhoto before touching a button.
	 */
	private ImageButton photo_iv, video_iv, burst_iv, self_timer_iv, time_lapse_iv,photo_burst_iv;
	private ImageButton video_10, video_free,video_slow_action, loop_video_mode;
	private SelectModeActivity mContext;
	private int modeType;
	private boolean isClickPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the mode is 0, which matches no case in setMode, so no button is
		// highlighted.
		modeType = getIntent().getIntExtra("selectmode", 0);
		isClickPhoto = getIntent().getBooleanExtra("isClickPhoto", false);
		if (isClickPhoto) {
			setContentView(R.layout.photo_mode_select);
		} else {
			setContentView(R.layout.video_mode_select);
		}
		initialize();
	}

	private void initialize() {
		mContext = this;
		initView();
		initSetup();
	}

	private void initView() {
		if(isClickPhoto){
			findViewById(R.id.burst_ll).setVisibility(View.GONE);
			photo_iv = (ImageButton) findViewById(R.id.normal_photo_mode);
			burst_iv = (ImageButton) findViewById(R.id.time_photo_mode);
			self_timer_iv = (ImageButton) findViewById(R.id.self_photo_mode);
			photo_burst_iv = (ImageButton) findViewById(R.id.burst_photo_mode);
			findViewById(R.id.time_photo_ll).setVisibility(View.GONE);
		}else{
			video_iv = (ImageButton) findViewById(R.id.normal_video_mode);
			time_lapse_iv = (ImageButton) findViewById(R.id.time_video_mode);
			video_10 = (ImageButton) findViewById(R.id.video_10_mode);
			video_free = (ImageButton) findViewById(R.id.video_free_mode);
			video_slow_action = (ImageButton) findViewById(R.id.video_slow_action_mode);
			loop_video_mode = (ImageButton) findViewById(R.id.loop_video_mode);
		}
	}

	private void initSetup() {
		if(isClickPhoto){
			photo_iv.setOnClickListener(this);
			burst_iv.setOnClickListener(this);
			self_timer_iv.setOnClickListener(this);
			photo_burst_iv.setOnClickListener(this);
		}else{
			video_iv.setOnClickListener(this);
			time_lapse_iv.setOnClickListener(this);
			video_10.setOnClickListener(this);
			video_free.setOnClickListener(this);
			video_slow_action.setOnClickListener(this);
			loop_video_mode.setOnClickListener(this);
		}
		// Runs only after initView has found the buttons, because both setMode and clearMode set
		// images on them.
		setMode();

	}

	// Highlights the button of the currently active mode
	private void setMode() {
		// Resets every button in the shown group to its idle image first, so at most one button
		// ends up highlighted.
		clearMode();
		switch (modeType) {
		// Each case also checks the layout, because a code from the other group would point at a
		// null button. For example, mode 3 with the video layout changes nothing.
		case 1:
			if(!isClickPhoto) video_iv.setImageResource(R.drawable.normal_video_active);
			break;
		case 2:
			if(!isClickPhoto) time_lapse_iv.setImageResource(R.drawable.time_video_active);
			break;
		case 3:
			if(isClickPhoto) photo_iv.setImageResource(R.drawable.normal_photo_active);
			break;
		case 4:
			if(isClickPhoto) burst_iv.setImageResource(R.drawable.burst_photo_active);
			break;
		case 5:
			if(isClickPhoto) self_timer_iv.setImageResource(R.drawable.self_photo_active);
			break;
		case 6:
			if(isClickPhoto) photo_burst_iv.setImageResource(R.drawable.burst_3_active);
			break;
		case 7:
			if(!isClickPhoto) video_10.setImageResource(R.drawable.video_10_select);
			break;
		case 8:
			if(!isClickPhoto) video_free.setImageResource(R.drawable.video_free_select);
			break;
		case 9:
			if(!isClickPhoto) video_slow_action.setImageResource(R.drawable.video_low_action_select);
			break;	
		case 10:
			if(!isClickPhoto) loop_video_mode.setImageResource(R.drawable.loop_video_active);
			break;
		default:
			break;
		}
	}

	private void clearMode() {
		if(isClickPhoto){
			photo_iv.setImageResource(R.drawable.iv_photo);
			burst_iv.setImageResource(R.drawable.iv_burst);
			self_timer_iv.setImageResource(R.drawable.iv_self_timer);
			photo_burst_iv.setImageResource(R.drawable.iv_photo_burst);
		}else{
			video_iv.setImageResource(R.drawable.click_video_normal_disable);
			time_lapse_iv.setImageResource(R.drawable.click_video_time_disable);
			video_10.setImageResource(R.drawable.click_video_10_disable);
			video_free.setImageResource(R.drawable.click_video_free_disable);
			video_slow_action.setImageResource(R.drawable.click_video_low_disable);
			loop_video_mode.setImageResource(R.drawable.click_video_loop_disable);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each button id to the same code that setMode uses to highlight it. For example,
		// time_photo_mode returns 4, which setMode shows on burst_iv.
		switch (v.getId()) {
		case R.id.normal_photo_mode:
			returnMode(3);
			break;
		case R.id.time_photo_mode:
			returnMode(4);
			break;
		case R.id.self_photo_mode:
			returnMode(5);
			break;
		case R.id.normal_video_mode:
			returnMode(1);
			break;

		case R.id.loop_video_mode:
			returnMode(10);
			break;
		case R.id.time_video_mode:
			returnMode(2);
			break;

		case R.id.video_10_mode:
			returnMode(7);
			break;

		case R.id.video_free_mode:
			returnMode(8);
			break;
			
		case R.id.video_slow_action_mode:
			returnMode(9);
			break;	
			
		case R.id.burst_photo_mode:
			returnMode(6);
			break;	
		default:
			break;
		}

	}

	private void returnMode(int mode) {
		Intent intent = new Intent();
		// The chosen code is stored under MODE_KEY for the caller to read in its result handler.
		intent.putExtra(AppConstant.MODE_KEY, mode);
		// Uses SELECT_MODE_CODE as the result code instead of RESULT_OK, so the caller must
		// compare the result code with this constant. Leaving with Back sets no result and returns
		// no mode.
		setResult(AppConstant.SELECT_MODE_CODE, intent);
		finish();

	}
}
