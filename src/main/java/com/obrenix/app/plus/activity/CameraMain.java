/*
 * Runs the live-preview and capture screen for a remote camera device, turning taps into device
 * commands and reflecting the answers on screen. Buttons and lifecycle hooks build IOCtrlMessage
 * requests through setCmd, setDateTime or dealFileCmd, and each of these posts SEND_IOCTRL_MSG to
 * the handler, which hands the request to RPToolUtil on the main thread. The flow between screens
 * lives in GlobalApp statics: curStatus, curVideoMode, curPhotoMode, configs, filesList, sdFree,
 * and the isRefresh and isAliveRefresh flags. A background thread clears a flag, sends its
 * request, spins until the flag turns true, then posts a message back to the handler. In the short
 * and free video modes, a finished clip is downloaded, run through ffmpeg and opened in an editing
 * screen.
 */
package com.obrenix.app.plus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dawnwin.UploadActivity;
import com.dawnwin.UploadOperationCollect;
import com.zenvitor.util.LogManager;
import com.tortetec.util.FileEntity;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.util.RPIOCtrlDefs;
import com.rp.rptool.util.RPToolUtil;
import com.rp.rptool.util.RPVideoViewHelper;
import com.obrenix.app.R;
import com.obrenix.app.extend.component.RoundImageView;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.ExitApp;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.downloadfile.Downloader;
import com.obrenix.hd.app.downloadfile.LoadInfo;
import com.obrenix.hd.app.edit.activity.MediaPreviewActivity;
import com.obrenix.hd.app.edit.activity.VideoNewCutActivity;
import com.obrenix.hd.app.ui.BaseFragmentActivity;
import com.obrenix.hd.app.v5.PreviewActivity;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity keeps no device state of its own beyond timers and counters; mode and status are
 * read from and written to GlobalApp, so other screens see the same values. onResume starts the SD
 * polling loop and the preview, and onPause ends both.
 */
public class CameraMain extends BaseFragmentActivity {

	/**
	 * Message codes the handler switches on. Two more are plain literals in the code: 5151 is one
	 * countdown tick posted by recordTimer, and 1000 marks the end of the burst wait.
	 */
	private  static final int REFRESH_DATA = 102;
	public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
	public static final int DOWNLOAD_VIDEO_PROGRESS_NOTIFY = 99;
	public static final int VIDEO_BEGIN_SHOW = 100;
	public static final int VIDEO_END_SHOW = 101;
	private static final int SEND_IOCTRL_MSG = 103;

	private static final int SHOW_RECORD_TIME = 104;
	private static final int SHOW_SD_FREE = 105;
	private static final int REQUEST_OK = 106;
	private static  final  int VIDEO_DEAL_COMPLETED = 108;
	/**
	 * Static, so it is shared by all instances; onResume sets it true and onPause sets it false.
	 */
	public static boolean isPreview;
	private RoundImageView pbBtn; // photo & later browse

	private ImageButton captureBtn; // video or photo recording button
	private ImageButton videoToggle; // video model button
	private ImageButton stillToggle; // photo model button
	private ImageButton timeLapseToggle;
	private ImageButton setupBtn; // setting button
	private ImageButton sleepBtn;
	private ImageView self_photo_mode;

	private TextView recordingTime;
	private TextView video_hd_status,video_hd_txt;
	private TextView delay_capture_txt;
	private LinearLayout video_mode_status;
	private ImageView video_nomal_mode,video_time_mode,video_slow_mode,
	video_loop_mode,video_10s_mode,video_free_mode;
	private LinearLayout photo_mode_status;
	private ImageButton photo_hd_btn,backBtn,video_hd_btn;
	private ImageView normal_photo_mode,time_photo_mode,burst_photo_mode;
	private ImageView timelapseMode;
	private RelativeLayout.LayoutParams landscapeParams;
	private RelativeLayout.LayoutParams portraitParams;
	private Bitmap latestImage;
	private RelativeLayout parentView;
	private Dialog modeDialog;
	private RPVideoViewHelper videoHelper;
	private MyUNVideoViewListener videoViewListener;
	private GlobalApp globalApp;
	private View mLoadingView;
	private ProgressBar video_loading_progress;
	private TextView video_loading_text;
	/**
	 * Seconds shown in the loading view during a timed or self-timer capture; onCaptureTriggered
	 * loads it from the config, and each 5151 tick decrements it.
	 */
	private int countdown;	
	private RelativeLayout setupMainMenu;
	private ListView mainMenuList;

	private ImageView wifiStatus;
	private ImageView batteryStatus;
	private ImageView burst_status,wb_status;
	private WifiSSReceiver wifiSSReceiver;
	/**
	 * True from the start of a self-timer, timed or burst capture until the file list has been
	 * fetched again; together with curStatus it blocks the mode, gallery and settings buttons.
	 */
	private boolean isRecording;
	/**
	 * Loop condition for the SD-space polling thread started in onResume; onPause and exitall
	 * clear it.
	 */
	private boolean isAlive;
	/**
	 * Whole seconds since recording began, advanced by recordClock; the handler compares it with
	 * the mode limits and passes it in milliseconds to the cutting screen.
	 */
	private long recordTime;
	/** The thread that ticks recordTime while recording (curStatus 3). */
	private Thread recordClock;
	/**
	 * year to second are filled by getDateTime just before setDateTime sends them to the device.
	 */
	private int year, month, day, hour, minute, second,delayTime,curPhotoMode;
	private ProgressDialog progressDialog;

	/**
	 * Sets up the window and views, then rebuilds UI state from the bundle after a recreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("", "===CameraMain onCreate===");
		// Keeps the display awake for as long as the preview window is shown.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.camera_main_un);

		// Registers the activity in both app-wide activity lists, so code working on those lists
		// can reach this screen.
		GlobalApp.getInstance().addActivity(this);
		ExitApp.getInstance().addActivity(this);

		// Must run before the restore block below, which writes into views and layout params that
		// init creates.
		this.init();

		// Keys read here must match those written in onSaveInstanceState; "daojishi" carries the
		// countdown value.
		if(savedInstanceState != null){
			video_hd_status.setText(savedInstanceState.getString("video_resolution_text"));
			video_hd_txt.setText(savedInstanceState.getString("video_hd_txt"));
			PreviewActivity.modeType = savedInstanceState.getInt("modeType");
			isRecording = savedInstanceState.getBoolean("isRecording");
			countdown = savedInstanceState.getInt("daojishi");
			recordTime = savedInstanceState.getLong("recordTime");
			// Landscape fills the screen with the centred preview and hides the status bar;
			// portrait uses the 16:9 box from initPreview and brings the status bar back.
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				parentView.setLayoutParams(landscapeParams);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(params);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				parentView.setLayoutParams(portraitParams);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(params);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
			// This rebuilds the running state after a recreate: the recording clock for status 3,
			// the burst wait, or the countdown resuming from the saved value.
			if(isRecording || GlobalApp.curStatus == 3 || ( GlobalApp.curStatus == 4 && (GlobalApp.curPhotoMode == 2 || GlobalApp.curPhotoMode == 4))){
				if(GlobalApp.curStatus == 3) {
					captureBtn.setBackgroundResource(R.drawable.video_recording_btn_off);
					recordingTime.setVisibility(View.VISIBLE);
					recordingTime.setText("00:00:00");
					GlobalApp.isRefresh = false;
					recordClock = new Thread() {
						public void run() {
							super.run();
							try {
								// Counting starts only once GlobalApp.isRefresh turns true, which
								// was cleared just above; a later refresh elsewhere therefore also
								// releases this wait.
								while (!GlobalApp.isRefresh) {
									sleep(100);
								}
								while (GlobalApp.curStatus == 3) {
									Message msg = handler.obtainMessage();
									msg.what = SHOW_RECORD_TIME;
									handler.sendMessage(msg);
									sleep(1000);
									recordTime++;
								}

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					recordClock.start();
				}
				// Burst restore: the preview is stopped while the device shoots, and the code
				// waits for the burst length before message 1000 restarts preview and fetches the
				// newest file.
				if(GlobalApp.curStatus == 2 && GlobalApp.curPhotoMode == 4) {
					captureBtn.setBackgroundResource(R.drawable.camera_start_disabled);
					this.stopPreview();
					showLoad();
					new Thread() {
						public void run() {
							super.run();
							try {
								int shot = 0;
								// The label is taken from setting_video_short at the index of the
								// photo_shot setting; a label such as "5P/S" is parsed to 5 from
								// the text before "P/S", and the wait becomes (5+2)+1 = 8 seconds;
								// "OFF" gives only the final 1 second.
								String photo_shot = getResources().getStringArray(R.array.setting_video_short)[GlobalApp.configs.getPhoto_shot()];
								if (photo_shot.equals("OFF")) {
									shot = 0;
								} else {
									shot = Integer.valueOf(photo_shot.substring(0, photo_shot.indexOf("P/S")));
								}
								if (shot > 0) {
									shot += 2;
									sleep(shot * 1000);
								}
								sleep(1000);
								Message msg = handler.obtainMessage();
								msg.what = 1000;
								handler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else if((GlobalApp.curStatus == 4 && GlobalApp.curPhotoMode == 2) ||
						(GlobalApp.curStatus == 2 && GlobalApp.curPhotoMode == 3)){
					captureBtn.setBackgroundResource(R.drawable.camera_start_disabled);
					video_loading_progress.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					video_loading_text.setText(""+countdown);
					// A task left from before is cancelled first so only one task posts 5151 ticks
					// and the countdown is not decremented twice per second.
					if (recordTimeTask != null) {
						recordTimeTask.cancel();
					}
					recordTimeTask = new TimerTask() {
						@Override
						public void run() {
							MyHandler.sendMessage(5151, "", handler);
						}
					};
					recordTimer.schedule(recordTimeTask, 1000, 1000);
				}
			}

		}
	}

	/**
	 * Saves the texts and counters that onCreate reads back; the mode and status themselves
	 * survive in static fields, and only modeType is saved explicitly.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("video_resolution_text",video_hd_status.getText().toString() );
		outState.putString("video_hd_txt",video_hd_txt.getText().toString() );
		outState.putInt("modeType", PreviewActivity.modeType);
		outState.putBoolean("isRecording", isRecording);
		outState.putInt("daojishi", countdown);
		outState.putLong("recordTime", recordTime);
	}


	/**
	 * Also called again from onConfigurationChanged after a new layout is inflated, so all view
	 * fields, listeners and the video helper are rebuilt from scratch.
	 */
	private void init() {
		globalApp = GlobalApp.getInstance();
		this.initView();
		this.initPreview();
	}

	private void initView() {

		mLoadingView = findViewById(R.id.video_loading);
		video_loading_progress = (ProgressBar) findViewById(R.id.video_loading_progress);
		video_loading_text  = (TextView) findViewById(R.id.video_loading_text);

		video_hd_txt = (TextView) findViewById(R.id.tvRemainInfo);

		setupBtn = (ImageButton) findViewById(R.id.setting);// 设置
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		// Back arrow: closes any open mode picker, then asks whether to end the camera connection.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (modeDialog != null) {
					modeDialog.dismiss();
				}
				showConfirmDialog();

			}
		});
		sleepBtn = (ImageButton) findViewById(R.id.poweroff);

		pbBtn = (RoundImageView) findViewById(R.id.pb);
		captureBtn = (ImageButton) findViewById(R.id.doCapture);// 拍照	
		videoToggle = (ImageButton) findViewById(R.id.video_capture_btn);// 视频	
		stillToggle = (ImageButton) findViewById(R.id.photo_capture_btn);// 照相
		video_hd_status = (TextView) findViewById(R.id.tvResolution);
		video_mode_status = (LinearLayout) findViewById(R.id.video_mode_status);
		video_nomal_mode = (ImageView) findViewById(R.id.video_nomal_mode);
		video_time_mode = (ImageView) findViewById(R.id.video_time_mode);
		video_slow_mode = (ImageView) findViewById(R.id.video_slow_mode);
		video_loop_mode = (ImageView) findViewById(R.id.video_loop_mode);
		video_10s_mode = (ImageView) findViewById(R.id.video_10s_mode);
		video_free_mode =(ImageView) findViewById(R.id.video_free_mode);

		photo_mode_status = (LinearLayout) findViewById(R.id.photo_mode_status);
		normal_photo_mode = (ImageView)findViewById(R.id.photo_normal_mode);
		time_photo_mode = (ImageView)findViewById(R.id.photo_time_mode);
		self_photo_mode = (ImageView)findViewById(R.id.photo_self_mode);
		burst_photo_mode = (ImageView)findViewById(R.id.photo_burst_mode);
		wifiStatus = (ImageView) findViewById(R.id.wifi_status);
		batteryStatus = (ImageView) findViewById(R.id.battery_status);
		recordingTime = (TextView) findViewById(R.id.recording_time);
		// Sends the phone's current local time to the device; setDateTime silently does nothing
		// when no device is connected.
		this.getDateTime();
		this.setDateTime(year, month, day, hour, minute, second);
		
		// Opens the photo-mode picker, unless a recording, a timed capture or a pending capture is
		// in progress, in which case it only shows a toast.
		this.stillToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (isRecording || GlobalApp.curStatus == 3 || ( GlobalApp.curStatus == 4 && GlobalApp.curPhotoMode == 2)) {
					Toast.makeText(CameraMain.this,
							MyResources.getString(CameraMain.this, R.string.recording),
							Toast.LENGTH_SHORT).show();
					return;
				}  

				LayoutInflater inflater = LayoutInflater.from(CameraMain.this);
				View v = inflater.inflate(R.layout.photo_mode_select, null);
				ImageButton nomralphoto = (ImageButton) v.findViewById(R.id.normal_photo_mode);
				ImageButton timephoto = (ImageButton) v.findViewById(R.id.time_photo_mode);
				TextView timephoto_text = (TextView) v.findViewById(R.id.time_photo_mode_text);
				ImageButton selfphoto = (ImageButton) v.findViewById(R.id.self_photo_mode);
				LinearLayout burstLl = (LinearLayout) v.findViewById(R.id.burst_ll);
				ImageButton burstphoto = (ImageButton) v.findViewById(R.id.burst_photo_mode);
				Log.e("","Main.cameraType = " + Main.cameraType);
				// The button for the current photo mode gets the disabled look in video status (1)
				// and the active look in photo status (2); the other buttons get their
				// click-disabled art. The burst icon is picked by photo_shot-1 when the setting is
				// above 1, else index 0, so setting 3 selects entry 2.
				if(GlobalApp.curPhotoMode == 1){
					if(GlobalApp.curStatus == 1){
						nomralphoto.setBackgroundResource(R.drawable.normal_photo_dsabled);
					}else if (GlobalApp.curStatus == 2){						
						nomralphoto.setBackgroundResource(R.drawable.normal_photo_active);
					}
				
					timephoto.setBackgroundResource(R.drawable.click_photo_burst_disable);
					selfphoto.setBackgroundResource(R.drawable.click_photo_self_disable);
					if(GlobalApp.configs.getPhoto_shot() > 1){				
						burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[GlobalApp.configs.getPhoto_shot()-1]);
					}else{
						burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[0]);
					}
				}else if(GlobalApp.curPhotoMode == 2){
					if(GlobalApp.curStatus == 1){
						timephoto.setBackgroundResource(R.drawable.burst_photo_disabled);
					}else if (GlobalApp.curStatus == 2){
						timephoto.setBackgroundResource(R.drawable.burst_photo_active);
					}								
				
					nomralphoto.setBackgroundResource(R.drawable.click_photo_normal_disable);
					selfphoto.setBackgroundResource(R.drawable.click_photo_self_disable);
					if(GlobalApp.configs.getPhoto_shot() > 1){				
						burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[GlobalApp.configs.getPhoto_shot()-1]);
					}else{
						burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[0]);
					}
				}else if(GlobalApp.curPhotoMode == 3){
					nomralphoto.setBackgroundResource(R.drawable.click_photo_normal_disable);
					timephoto.setBackgroundResource(R.drawable.click_photo_burst_disable);
					if(GlobalApp.curStatus == 1){
						selfphoto.setBackgroundResource(R.drawable.self_photo_disabled);
					}else if (GlobalApp.curStatus == 2){	
						selfphoto.setBackgroundResource(R.drawable.self_photo_active);
					}
				
					if(GlobalApp.configs.getPhoto_shot() > 1){				
						burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[GlobalApp.configs.getPhoto_shot()-1]);
					}else{
						burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[0]);
					}
				}else if(GlobalApp.curPhotoMode == 4){
					nomralphoto.setBackgroundResource(R.drawable.click_photo_normal_disable);
					timephoto.setBackgroundResource(R.drawable.click_photo_burst_disable);
					selfphoto.setBackgroundResource(R.drawable.click_photo_self_disable);
					if(GlobalApp.curStatus == 1){
						if(GlobalApp.configs.getPhoto_shot() > 1){				
							burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[GlobalApp.configs.getPhoto_shot()-1]);
						}else{
							burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[0]);
						}						
					}else if (GlobalApp.curStatus == 2){	
						if(GlobalApp.configs.getPhoto_shot() > 1){				
							burstphoto.setBackgroundResource(GlobalApp.burstModeStatus[GlobalApp.configs.getPhoto_shot()-1]);
						}else{
							burstphoto.setBackgroundResource(GlobalApp.burstModeStatus[0]);
						}
					}
				}else{
					timephoto.setBackgroundResource(R.drawable.click_photo_burst_disable);
					nomralphoto.setBackgroundResource(R.drawable.click_photo_normal_disable);
					selfphoto.setBackgroundResource(R.drawable.click_photo_self_disable);
					if(GlobalApp.configs.getPhoto_shot() > 1){				
						burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[GlobalApp.configs.getPhoto_shot()-1]);
					}else{
						burstphoto.setBackgroundResource(GlobalApp.burstModeDisableStatus[0]);
					}
				}
				// Normal photo sends value 0 for all three photo settings, clearing the
				// self-timer, timed and burst options that the other buttons enable.
				nomralphoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						GlobalApp.curStatus = 2;
						GlobalApp.curPhotoMode = 1;
						setCmd(41036, 0);
						setCmd(41038, 0);
						setCmd(41048, 0);		
						modeDialog.dismiss();
						switchPhotoMode();
					}
				});
				// Sends value 1 only when the self-timer setting is 0, so a delay the user has
				// already chosen is kept. REQUEST_OK later recomputes curPhotoMode from configs,
				// so the picked mode only sticks if the device config reflects it.
				selfphoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {	
						GlobalApp.curStatus = 2;
						GlobalApp.curPhotoMode = 3;
						Log.e("", "configs Photo_self() = " + GlobalApp.configs.getPhoto_self());
						if(GlobalApp.configs.getPhoto_self() == 0){
							setCmd(41036, 1);
						}
						modeDialog.dismiss();	
						switchPhotoMode();
					}
				});
				// Same rule as the self-timer: the burst setting is set to 1 only when it is
				// currently off.
				burstphoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						GlobalApp.curStatus = 2;				
						GlobalApp.curPhotoMode = 4;
						Log.e("", "configs Photo_shot() = " + GlobalApp.configs.getPhoto_shot());
						if(GlobalApp.configs.getPhoto_shot() == 0){
							setCmd(41048, 1);
						}
						modeDialog.dismiss();
						switchPhotoMode();
					}
				});
				timephoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GlobalApp.curStatus = 2;
						GlobalApp.curPhotoMode = 2;
						Log.e("", "configs Photo_auto() = " + GlobalApp.configs.getPhoto_auto());
						if(GlobalApp.configs.getPhoto_auto() == 0){
							setCmd(41038, 1);
						}
						modeDialog.dismiss();
						switchPhotoMode();
					}
				});
				// A new dialog is built on every click and stored in modeDialog, so the back
				// button and back key can dismiss whichever picker is showing.
				modeDialog = new Dialog(CameraMain.this, R.style.FullScreenDialog);
				modeDialog.setCancelable(true);
				modeDialog.setContentView(v);
				modeDialog.show();
			}
		});
		// Opens the video-mode picker, with the same busy check as the photo picker.
		this.videoToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.e("","GlobalApp.curStatus = " + GlobalApp.curStatus + ",GlobalApp.curVideoMode  = " + GlobalApp.curVideoMode );
				if (isRecording || GlobalApp.curStatus == 3 || ( GlobalApp.curStatus == 4 && GlobalApp.curPhotoMode == 2)) {
					Toast.makeText(CameraMain.this,
							MyResources.getString(CameraMain.this, R.string.recording),
							Toast.LENGTH_SHORT).show();
					return;
				}		
				LayoutInflater inflater = LayoutInflater.from(CameraMain.this);
				View v = inflater.inflate(R.layout.video_mode_select, null);
				ImageButton freevideo = (ImageButton) v.findViewById(R.id.video_free_mode);
				ImageButton nomralvideo = (ImageButton) v.findViewById(R.id.normal_video_mode);
				ImageButton timevideo = (ImageButton) v.findViewById(R.id.time_video_mode);

				ImageButton slowvideo = (ImageButton) v.findViewById(R.id.video_slow_action_mode);
				ImageButton m10svideo = (ImageButton) v.findViewById(R.id.video_10_mode);
				ImageButton looptvideo = (ImageButton) v.findViewById(R.id.loop_video_mode);
				LinearLayout timell = (LinearLayout) v.findViewById(R.id.time_ll);
				LinearLayout slowll = (LinearLayout) v.findViewById(R.id.slow_ll);
				// As with photos, the current mode's button gets the active look in video status
				// (1) and the disabled look in photo status (2); the others get click-disabled
				// art.
				if(GlobalApp.curVideoMode == 1){
					looptvideo.setBackgroundResource(R.drawable.click_video_loop_disable);
					slowvideo.setBackgroundResource(R.drawable.click_video_low_disable);
					m10svideo.setBackgroundResource(R.drawable.click_video_10_disable);
					freevideo.setBackgroundResource(R.drawable.click_video_free_disable);	
					if(GlobalApp.curStatus == 1){
						nomralvideo.setBackgroundResource(R.drawable.normal_video_active);	
					}else if (GlobalApp.curStatus == 2){
						nomralvideo.setBackgroundResource(R.drawable.normal_video_disabled);	
					}
					
					timevideo.setBackgroundResource(R.drawable.click_video_time_disable);	
				}else if(GlobalApp.curVideoMode == 2){
					looptvideo.setBackgroundResource(R.drawable.click_video_loop_disable);
					slowvideo.setBackgroundResource(R.drawable.click_video_low_disable);
					m10svideo.setBackgroundResource(R.drawable.click_video_10_disable);
					freevideo.setBackgroundResource(R.drawable.click_video_free_disable);					
					nomralvideo.setBackgroundResource(R.drawable.click_video_normal_disable);
					if(GlobalApp.curStatus == 1){
						timevideo.setBackgroundResource(R.drawable.time_video_active);	
					}else if (GlobalApp.curStatus == 2){						
						timevideo.setBackgroundResource(R.drawable.time_video_disabled);	
					}
				}else if(GlobalApp.curVideoMode == 3){
					if(GlobalApp.curStatus == 1){
						looptvideo.setBackgroundResource(R.drawable.loop_video_active);
					}else if (GlobalApp.curStatus == 2){							
						looptvideo.setBackgroundResource(R.drawable.loop_video_disabled);
					}
					slowvideo.setBackgroundResource(R.drawable.click_video_low_disable);
					m10svideo.setBackgroundResource(R.drawable.click_video_10_disable);
					freevideo.setBackgroundResource(R.drawable.click_video_free_disable);
					nomralvideo.setBackgroundResource(R.drawable.click_video_normal_disable);
					
					timevideo.setBackgroundResource(R.drawable.time_video_disabled);	
				}else if (GlobalApp.curVideoMode == 4) {
					looptvideo.setBackgroundResource(R.drawable.click_video_loop_disable);
					if(GlobalApp.curStatus == 1){
						slowvideo.setBackgroundResource(R.drawable.video_low_action_select);
					}else if (GlobalApp.curStatus == 2){	
						slowvideo.setBackgroundResource(R.drawable.video_low_action);	
					}
					
					m10svideo.setBackgroundResource(R.drawable.click_video_10_disable);
					freevideo.setBackgroundResource(R.drawable.click_video_free_disable);
					nomralvideo.setBackgroundResource(R.drawable.click_video_normal_disable);
					timevideo.setBackgroundResource(R.drawable.click_video_time_disable);
				}else if (GlobalApp.curVideoMode == 5) {
					looptvideo.setBackgroundResource(R.drawable.click_video_loop_disable);
					slowvideo.setBackgroundResource(R.drawable.video_low_action);
					if(GlobalApp.curStatus == 1){
						m10svideo.setBackgroundResource(R.drawable.video_10_select);
					}else if (GlobalApp.curStatus == 2){								
						m10svideo.setBackgroundResource(R.drawable.click_video_10_disable);
					}
					
					freevideo.setBackgroundResource(R.drawable.click_video_free_disable);
					nomralvideo.setBackgroundResource(R.drawable.click_video_normal_disable);
					timevideo.setBackgroundResource(R.drawable.click_video_time_disable);
				}else if (GlobalApp.curVideoMode == 6) {
					looptvideo.setBackgroundResource(R.drawable.click_video_loop_disable);
					slowvideo.setBackgroundResource(R.drawable.video_low_action);
					m10svideo.setBackgroundResource(R.drawable.click_video_10_disable);
					if(GlobalApp.curStatus == 1){
						freevideo.setBackgroundResource(R.drawable.video_free_select);
					}else if (GlobalApp.curStatus == 2){	
						freevideo.setBackgroundResource(R.drawable.click_video_free_disable);	
					}
					nomralvideo.setBackgroundResource(R.drawable.click_video_normal_disable);
					timevideo.setBackgroundResource(R.drawable.click_video_time_disable);
				}else{
					looptvideo.setBackgroundResource(R.drawable.click_video_loop_disable);
					slowvideo.setBackgroundResource(R.drawable.click_video_low_disable);
					m10svideo.setBackgroundResource(R.drawable.click_video_10_disable);
					freevideo.setBackgroundResource(R.drawable.click_video_free_disable);
					nomralvideo.setBackgroundResource(R.drawable.click_video_normal_disable);
					timevideo.setBackgroundResource(R.drawable.click_video_time_disable);
				}
				// Normal, 10-second and free modes send 0 for both the loop and time-lapse
				// settings; without that, REQUEST_OK would switch curVideoMode back to 2 or 3 from
				// the config.
				nomralvideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						GlobalApp.curStatus = 1;
						GlobalApp.curVideoMode = 1;
						setCmd(40963, 0);
						setCmd(41028, 0);
						modeDialog.dismiss();
						initUiInterface();
					}
				});

				m10svideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						GlobalApp.curStatus = 1;
						GlobalApp.curVideoMode = 5;
						setCmd(40963, 0);
						setCmd(41028, 0);
						modeDialog.dismiss();
						initUiInterface();
					}
				});
				freevideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						GlobalApp.curStatus = 1;
						GlobalApp.curVideoMode = 6;
						setCmd(40963, 0);
						setCmd(41028, 0);
						modeDialog.dismiss();
						initUiInterface();
					}
				});
				// Enables time-lapse with value 1 only if it is currently off; REQUEST_OK then
				// keeps mode 2 because getVideo_timelapse is above 0.
				timevideo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {	
						GlobalApp.curStatus = 1;
						GlobalApp.curVideoMode = 2;
						Log.e("", "configs Video_timelaps = " + GlobalApp.configs.getVideo_timelapse());
						if(GlobalApp.configs.getVideo_timelapse() == 0){
							setCmd(41028, 1);
						}
						modeDialog.dismiss();	
						initUiInterface();
					}
				});

				// Slow mode sends no command; REQUEST_OK leaves modes 4, 5 and 6 as they are, so
				// this choice survives the refresh.
				slowvideo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {	
						GlobalApp.curStatus = 1;
						GlobalApp.curVideoMode = 4;
						modeDialog.dismiss();	
						initUiInterface();
					}
				});
				// Enables loop recording with value 1 only when the duration setting is 0, which
				// REQUEST_OK then maps to mode 3 unless time-lapse is also on.
				looptvideo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {	
						GlobalApp.curStatus = 1;
						GlobalApp.curVideoMode = 3;
						Log.e("", "configs Record_duration() = " + GlobalApp.configs.getRecord_duration());
						if(GlobalApp.configs.getRecord_duration() == 0){
							setCmd(40963, 1);
						}
						modeDialog.dismiss();	
						initUiInterface();
					}
				});			
				modeDialog = new Dialog(CameraMain.this, R.style.FullScreenDialog);
				modeDialog.setCancelable(true);
				modeDialog.setContentView(v);
				modeDialog.show();
			}
		});

		// Opens the file list after a 500 ms pause on the main thread; it is refused while a
		// capture is running.
		if (pbBtn != null) {
			pbBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					if (isRecording || GlobalApp.curStatus == 3 || ( GlobalApp.curStatus == 4 && GlobalApp.curPhotoMode == 2)) {
						Toast.makeText(CameraMain.this,
								MyResources.getString(CameraMain.this, R.string.recording),
								Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(CameraMain.this,
							MovieListActivity.class);
					CameraMain.this.startActivity(intent);
				}
			});
		}

		captureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// GlobalApp.sdFree comes from the periodic poll in onResume; below 1 the capture
				// is refused with a no-card toast.
				if(GlobalApp.sdFree < 1){
					Toast.makeText(CameraMain.this,
							CameraMain.this.getResources().getString(R.string.no_sdcard),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// This must run before onCaptureTriggered. It reads curStatus and the current mode
				// before the capture changes them. It returns early for status 3 and 4, so
				// stopping a recording or a timed run is never logged.
				collectOperation();
				onCaptureTriggered();
				
			}
		});
		// Settings are refused while capturing, the same way as the mode pickers.
		setupBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (isRecording || GlobalApp.curStatus == 3 || ( GlobalApp.curStatus == 4 && GlobalApp.curPhotoMode == 2)) {
					Toast.makeText(CameraMain.this,
							MyResources.getString(CameraMain.this, R.string.recording),
							Toast.LENGTH_SHORT).show();
					return;
				}


				Intent intent = new Intent(CameraMain.this, CameraSetting.class);
				CameraMain.this.startActivity(intent);
			}
		});
	}


	/**
	 * Builds two layout params for the preview: landscape fills and centres, portrait is screen
	 * width wide with a 16:9 height and a 15 px top margin; for a 1080 px width the height is
	 * 1080*9/16 = 607 by integer division.
	 */
	private void initPreview() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		parentView = (RelativeLayout) findViewById(R.id.parentview);
		landscapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		landscapeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		portraitParams = new RelativeLayout.LayoutParams(screenWidth, (screenWidth*9/16));
		portraitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		portraitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		portraitParams.setMargins(0, 15, 0, 0);
		parentView.setLayoutParams(portraitParams);

		// The helper draws the remote stream into parentView; the listener forwards its show and
		// end events to the handler as VIDEO_BEGIN_SHOW and VIDEO_END_SHOW.
		videoHelper = new RPVideoViewHelper(this, parentView);
		videoViewListener = new MyUNVideoViewListener();   
		videoHelper.setVideoViewListener(videoViewListener);
	}

	/**
	 * Advances the capture state machine by one tap; each case sends the matching device command
	 * and sets the next curStatus.
	 */
	private void onCaptureTriggered() {

		Log.e("","CameraMain onCaptureTriggered curStatus = " + GlobalApp.curStatus);

		// curStatus: 1 video ready, 2 photo ready, 3 recording, 4 timed photo running
		switch (GlobalApp.curStatus) {
		case 1:

			// Slow mode starts with 41030 and the other video modes with 41018, both with value 1;
			// stopVideoRecord sends the same command with 0.
			if(GlobalApp.curVideoMode == 4){
				setCmd(41030, 1);
			}else{
				setCmd(41018, 1);
			}	
			// curStatus must be 3 before the clock thread starts, because its counting loop runs
			// only while the status is 3.
			GlobalApp.curStatus = 3;
			captureBtn.setBackgroundResource(R.drawable.video_recording_btn_off);
			recordTime = 0;
			recordingTime.setVisibility(View.VISIBLE);
			recordingTime.setText("00:00:00");
			// The clock waits for isRefresh before its first tick; in this version each sleep
			// catches its own interrupt, so an interrupt does not end the loop.
			GlobalApp.isRefresh = false;
			recordClock = new Thread(){
				public void run() {
					while (!GlobalApp.isRefresh) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					while (GlobalApp.curStatus == 3) {
						Message msg = handler.obtainMessage();
						msg.what = SHOW_RECORD_TIME;
						handler.sendMessage(msg);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();	
						}
						recordTime++;
					}
				};
			};
			recordClock.start();

			break;

		case 2:		

			// curStatus is 2 in this case, so only isRecording can trip this check; it blocks a
			// second tap while a self-timer, burst or file refresh is still pending.
			if(isRecording || GlobalApp.curStatus == 3 || ( GlobalApp.curStatus == 4 && GlobalApp.curPhotoMode == 2)){
				Toast.makeText(CameraMain.this,
						MyResources.getString(CameraMain.this, R.string.recording),
						Toast.LENGTH_SHORT).show();	
				return;
			}

			mLoadingView.setVisibility(View.GONE);
			video_loading_text.setText("");
			captureBtn.setBackgroundResource(R.drawable.camera_start_disabled);
			if (recordTimeTask != null) {
				recordTimeTask.cancel();
			}
			// Triggers the shot with an empty payload; in timed mode this is the first shot, and
			// later ones follow the countdown cycle handled at message 5151.
			setCmd(41016, -1);
			if(GlobalApp.curPhotoMode == 2){
				isRecording = true;
				GlobalApp.curStatus = 4;
				video_loading_progress.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);

				// Timed-photo interval from photo_auto: 1 to 5 map to 3, 10, 15, 20 and 30
				// seconds, and any other value gives 0. The first tick comes after 1.5 s and then
				// every second.
				int photo_auto = GlobalApp.configs.getPhoto_auto();
				switch (photo_auto) {
				case 1:
					countdown = 3;
					break;
				case 2:
					countdown = 10;
					break;
				case 3:
					countdown = 15;
					break;
				case 4:
					countdown = 20;
					break;
				case 5:
					countdown = 30;
					break;
				default:
					countdown = 0;
					break;
				}
				recordTimeTask = new TimerTask() {
					@Override
					public void run() {
						MyHandler.sendMessage(5151, "", handler);
					}
				};
				recordTimer.schedule(recordTimeTask, 1500, 1000);
			}else{
				Toast.makeText(CameraMain.this,
						MyResources.getString(CameraMain.this, R.string.please_wait),
						Toast.LENGTH_SHORT).show();
				if(GlobalApp.curPhotoMode == 3){				
					isRecording = true;
					video_loading_progress.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);

					// Self-timer delay from photo_self: 1 to 4 map to 3, 5, 10 and 20 seconds, and
					// any other value gives 0; the first tick comes after 0.5 s.
					int photo_self = GlobalApp.configs.getPhoto_self();
					switch (photo_self) {
					case 1:
						countdown = 3;
						break;
					case 2:
						countdown = 5;
						break;
					case 3:
						countdown = 10;
						break;
					case 4:
						countdown = 20;
						break;
					default:
						countdown = 0;
						break;
					}
					recordTimeTask = new TimerTask() {
						@Override
						public void run() {
							MyHandler.sendMessage(5151, "", handler);
						}
					};
					recordTimer.schedule(recordTimeTask, 500, 1000);
				}else if(GlobalApp.curPhotoMode == 4){
					isRecording = true;
					this.stopPreview();
					showLoad();
					new Thread(){
						public void run() {
							try {
								String photo_shot = getResources().getStringArray(R.array.setting_video_short)[GlobalApp.configs.getPhoto_shot()];
								int shot = 0;
								if (photo_shot.equals("OFF")) {
									shot = 0;
								} else {
									shot = Integer.valueOf(photo_shot.substring(0, photo_shot.indexOf("P/S")));
								}
								shot += 2;
								sleep(shot*1000);
								Message msg = handler.obtainMessage();
								msg.what = 1000;
								handler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};		
					}.start();
				}else{
					getFileList();
				}
				// Runs for every photo mode, so the button gets its normal look again even while a
				// self-timer or burst is still pending.
				captureBtn.setBackgroundResource(R.drawable.camera_start);
			}
			break;
		// curStatus is 3 here, so the inner test always passes: 10-second mode cannot be stopped
		// by hand, and free mode only once recordTime reaches 30.
		case 3:
			if (GlobalApp.curStatus == 3 || (GlobalApp.curStatus == 4 && GlobalApp.curPhotoMode == 2)) {
				if (GlobalApp.curVideoMode == 5) {
					Toast.makeText(CameraMain.this, R.string.video_short_recording, Toast.LENGTH_SHORT).show();
					return;
				}
				if (GlobalApp.curVideoMode == 6 && recordTime < 30) {
					Toast.makeText(CameraMain.this, R.string.video_free_recording, Toast.LENGTH_LONG).show();
					return;
				}
			}
			stopVideoRecord();
			break;
		// Stops a timed capture: the countdown task is cancelled, status goes back to photo-ready,
		// and one more 41016 is sent before the file list is refreshed.
		case 4:
			this.mLoadingView.setVisibility(View.GONE);
			if (recordTimeTask != null) {
				recordTimeTask.cancel();
			}
			GlobalApp.curStatus = 2;
			setCmd(41016, -1);
			getFileList();
			captureBtn.setBackgroundResource(R.drawable.camera_start);
			break;
		default:
			break;
		}
	}

	/**
	 * Appends one operation record for upload, built from the state before the capture changes it.
	 * Photo status gives 103 (self-timer), 102 (burst), 104 (timed) or 101. Video status with a
	 * mode other than 1 gives 204 (modes 5 and 6), 202, 203 or 201 (slow). Normal video falls to
	 * the final else and is also logged as 101.
	 */
	private void collectOperation() {

		// 是否录像中，拍照中
		if(GlobalApp.curStatus == 3 || GlobalApp.curStatus == 4){
			return;
		} 
		// 判断是否在上传操作日志，如果无则不保存
		if (!GlobalApp.isOpenMsgUpload) {
			return;
		}

		int type = 0;

		if (GlobalApp.curStatus == 2) {
			if (GlobalApp.curPhotoMode == 3) {
				type = 103;
			} else if (GlobalApp.curPhotoMode == 4) {
				type = 102;
			} else if (GlobalApp.curPhotoMode == 2) {
				type = 104;
			} else {
				type = 101;
			}
		} else if (GlobalApp.curStatus == 1 && GlobalApp.curVideoMode != 1) {
			if (GlobalApp.curVideoMode == 5 || GlobalApp.curVideoMode == 6) {
				type = 204;
			} else if (GlobalApp.curVideoMode == 2) {
				type = 202;
			} else if (GlobalApp.curVideoMode == 3) {
				type = 203;
			} else if (GlobalApp.curVideoMode == 4) {
				type = 201;
			}
		} else {
			type = 101;
		}



		// The picture size is the text shown in the resolution label, and the position is always
		// recorded as "0,0".
		UploadOperationCollect upOperationCollect = new UploadOperationCollect();
		upOperationCollect.setUseTime(getCurrentTime());
		// 操作类型
		upOperationCollect.setOperType(type);
		// 图片大小
		upOperationCollect.setPicSize(video_hd_status.getText().toString());
		// 当前经纬度
		upOperationCollect.setPositionGPS("0,0");
		
		

		// The list lives on Main.upMsgC; it is created when absent and written back after the add.
		List<UploadOperationCollect> upOperationCList = Main.upMsgC
				.getUpOperationC();

		if (upOperationCList == null) {
			upOperationCList = new ArrayList<UploadOperationCollect>();
		}
		upOperationCList.add(upOperationCollect);

		Main.upMsgC.setUpOperationC(upOperationCList);
	}

	/**
	 * "hh" is the 12-hour field with no AM/PM marker, so 14:05:09 prints as 02:05:09. Only the
	 * main thread calls getCurrentTime.
	 */
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	private String getCurrentTime() {
		return sDateFormat.format(new Date());
	}

	/**
	 * Hides the spinner and shows the text "shooting" in the same overlay that the countdown uses.
	 */
	private void showLoad() {
		mLoadingView.setVisibility(View.VISIBLE);
		video_loading_progress.setVisibility(View.GONE);
		video_loading_text.setText(MyResources.getString(CameraMain.this, R.string.shooting));
	}
	private void hideLoad() {
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * curStatus becomes 1 first so the clock thread leaves its loop. recordTime is not reset here,
	 * so REFRESH_DATA can still read the final length when it decides whether to offer editing.
	 */
	private void stopVideoRecord() {
		GlobalApp.curStatus = 1;
		if(GlobalApp.curVideoMode == 4){
			setCmd(41030, 0);
		}else{
			setCmd(41018, 0);
		}	
		getFileList();
		recordingTime.setVisibility(View.INVISIBLE);
		captureBtn.setBackgroundResource(R.drawable.video_recording_btn_on);
		Toast.makeText(CameraMain.this,
				MyResources.getString(CameraMain.this, R.string.please_wait),
				Toast.LENGTH_SHORT).show();
	}



	/**
	 * One Timer serves every countdown; each new TimerTask replaces recordTimeTask after the old
	 * one is cancelled, and the task only posts 5151 so all UI work stays on the handler.
	 */
	Timer recordTimer = new Timer();
	TimerTask recordTimeTask;
	/**
	 * Clears isRefresh before sending 40997 so the wait below sees only the answer to this
	 * request, then continues on the same background thread with getThumb.
	 */
	private void getFileList() {
		GlobalApp.isRefresh = false;
		setCmd(40997, 1);
		new Thread() {

			@Override
			public void run() {
				while (!GlobalApp.isRefresh) {
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Runs on the background thread once the list has arrived; this releases the busy
				// check used by the pickers and the second-tap guard.
				isRecording = false;
				 getThumb();
			}
		}.start();
	}
	/**
	 * Runs on the thread started by getFileList. With an empty list it returns and no REFRESH_DATA
	 * is posted; otherwise it asks for the first entry's thumbnail and waits again.
	 */
	private void getThumb() {
		
		// Reset before the request so the flag left true by the list answer does not end the wait
		// below at once.
		GlobalApp.isRefresh = false;
		if (GlobalApp.filesList.size() == 0) {
			return;
		}
		// dealFileCmd only queues the message on the handler, so calling it from this background
		// thread still sends from the main thread.
		dealFileCmd(41032,
						GlobalApp.filesList.get(0).getPath());
				
		new Thread() {

			@Override
			public void run() {
				while (!GlobalApp.isRefresh) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = REFRESH_DATA;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The RSSI receiver is registered here and unregistered in onStop, so the pair matches each
	 * visible period.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		globalApp.setAppContext(getApplicationContext());

		IntentFilter wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction("android.net.wifi.RSSI_CHANGED");		
		wifiSSReceiver = new WifiSSReceiver();
		registerReceiver(wifiSSReceiver, wifiIntentFilter);
	}

	/**
	 * Refreshes the on-screen mode from the device; dismissing the dialog again is harmless after
	 * the click handler already did it.
	 */
	private void switchPhotoMode(){
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "GlobalApp.curPhotoMode =" + GlobalApp.curPhotoMode);	
		initUiInterface();

		if (modeDialog != null) {
			modeDialog.dismiss();
		}
	}



	/**
	 * Sends 41012 with no payload, waits for isRefresh, then posts REQUEST_OK, which rebuilds the
	 * mode indicators from GlobalApp.configs.
	 */
	private void initUiInterface() {
		GlobalApp.isRefresh = false;
		setCmd(41012, -1);	
		new Thread(){
			public void run() {
				while (!GlobalApp.isRefresh) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = REQUEST_OK;
				handler.sendMessage(msg);	
			};
		}.start();
	}

	/**
	 * Clearing isAlive ends the SD polling loop at the top of its next round; the preview stream
	 * is stopped on a worker thread.
	 */
	@Override
	protected void onPause() {
		isAlive = false;
		isPreview = false;	
		stopPreview();	
		Log.e("tigertiger","onPause......");
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("","onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();

		isAlive = true;
		isPreview = true;
		// The thumbnail shows the placeholder until a refresh supplies the newest file.
		pbBtn.setImageResource(R.drawable.empty_photo);
		this.startPreview();
		globalApp.setAppContext(getApplicationContext());
		globalApp.setCurrentApp(this);
		initUiInterface();
		// Polls free SD space: each round clears isAliveRefresh, sends 41002, waits for the
		// answer, posts SHOW_SD_FREE and sleeps 2 s. isAlive is checked only at the top of a
		// round.
		new Thread(){
			public void run() {
				while (isAlive) {
					GlobalApp.isAliveRefresh = false;
					setCmd(41002, -1);					
					while (!GlobalApp.isAliveRefresh) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Message msg = handler.obtainMessage();
					msg.what = SHOW_SD_FREE;
					handler.sendMessage(msg);
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
			}
		}.start();

	}

	/**
	 * Offered after a short or free clip; yes starts downloading the clip for editing, and no
	 * restarts the preview that REFRESH_DATA stopped.
	 */
	private void showConfirmDialog(final String url) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.hint_edit)
		.setMessage(R.string.msg_start_edit)
		.setPositiveButton(R.string.setting_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int whichButton) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						startDownload(url);
					}
				})
				.setNegativeButton(R.string.setting_no,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int whichButton) {
						startPreview();
					}
				}).create().show();
	}

	/**
	 * The local name is everything after the last slash, so ".../A/CLIP01.MP4" becomes
	 * "CLIP01.MP4", saved in a fixed DCIM subfolder on external storage.
	 */
	public void startDownload(String urlstr) {
		fileName = urlstr.substring(urlstr.lastIndexOf("/") + 1);

		downloadingFilename = Environment.getExternalStorageDirectory()
				.toString()
				+ "/DCIM/ObreNix/"
				+ fileName;

		Log.e("", "startDownload downloadingFilename = " + downloadingFilename + ",fileName = " + fileName + ",urlstr = " + urlstr);

		// The downloader must exist before showProgressDialog, which reads its file size to set
		// the progress maximum. When a download is already running, the call returns without a
		// dialog.
		downloader = new Downloader(urlstr, downloadingFilename, 3, this,
				handler);
		if (downloader.isdownloading()) {
			return;
		}
		// 显示进度条.
		this.showProgressDialog(R.string.dialog_downloading_single);
		downloader.download();
	}

	Downloader downloader;
	String fileName = null;
	/** The output of the latest compression: each run of videoCompress names a new file. */
	private String outPath;
	public long downloadProcess;
	boolean isDeal;
	boolean isDealCancelled;
	String cmd;
	public String downloadingFilename;

	/**
	 * Builds a non-cancellable dialog whose style depends on the title. A deleting title gets a
	 * spinner. A download gets a bar sized in file units plus a cancel button that pauses the
	 * download. Processing gets a 0-100 bar whose cancel button kills ffmpeg job "0". Any other
	 * title gets the default style with no button.
	 */
	public void showProgressDialog(int id) {

		clipProgressDialog = new ProgressDialog(this);
		clipProgressDialog.setCancelable(false);
		clipProgressDialog.setTitle(id);

		if (id == R.string.dialog_deleting) {
			clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else if (id == R.string.dialog_downloading_single) {
			LoadInfo loadInfo = downloader.getDownloaderInfors();
			clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			clipProgressDialog.setProgress(0);
			clipProgressDialog.setMax(loadInfo.getFileSize());
			String cancelText = getResources().getString(R.string.gallery_cancel);
			clipProgressDialog.setButton(cancelText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							downloader.pause();
							handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS,
									0, 0, null).sendToTarget();
						}
					});

		} else if (id == R.string.video_deal_processing) {
			clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			clipProgressDialog.setProgress(0);
			clipProgressDialog.setMax(100);
			String cancelText = getResources().getString(R.string.gallery_cancel);
			clipProgressDialog.setButton(cancelText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isDealCancelled = true;
							UtilityAdapter.FFmpegKill("0");
							handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS,
									0, 0, null).sendToTarget();
						}
					});

		} 
		clipProgressDialog.show();
	}
	
	private ProgressDialog clipProgressDialog;
	/**
	 * Clip length in milliseconds from the last successful info read; the progress thread divides
	 * by it.
	 */
	int dealLenMax;


	/**
	 * Created during field initialisation on the main thread, so every case runs there; background
	 * threads and the timer reach the UI only by posting to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_DATA:
				// Edit offer after a stop: 10-second mode over 10 s, or free mode over 30 s, stops
				// the preview and asks about the newest file. A free clip stopped at exactly 30 s
				// gets only the thumbnail.
				if (GlobalApp.curStatus == 1 && (( GlobalApp.curVideoMode == 5 && recordTime > 10 ) 
						|| (GlobalApp.curVideoMode == 6 && recordTime > 30))) {
					captureBtn.setBackgroundResource(R.drawable.video_recording_btn_on);
					stopPreview();
					showConfirmDialog(GlobalApp.filesList.get(0).getUrl());
					break;
				} else {
					if(GlobalApp.filesList.size() ==0){
						return;
					}					
					// Photos load their full image URL as the thumbnail and other files use their
					// thumb URL; an empty or missing URL leaves the placeholder.
					FileEntity file = GlobalApp.filesList.get(0);
					if(file.getName().endsWith(".jpg") || file.getName().endsWith(".JPG")){
						if (file.getUrl() != null  && !file.getUrl().equals("")) {
							displayImage(null, file.getUrl(), pbBtn);
						}else{
							pbBtn.setImageResource(R.drawable.empty_photo);
						}		
					}else{
						if (file.getFileThumbUrl() != null  && !file.getFileThumbUrl().equals("")) {
							displayImage(null, file.getFileThumbUrl(), pbBtn);
						}else{
							pbBtn.setImageResource(R.drawable.empty_photo);
						}		
					}					

				}

				break;
			case SEND_IOCTRL_MSG:
				sendIOCtrlMsg((IOCtrlMessage) msg.obj);
				break;
			case SHOW_RECORD_TIME:
				// Auto-stop: the clock posts the current value before sleeping and increments
				// after, so 10-second mode stops on the tick that carries 11 and free mode on the
				// one that carries 121.
				if ((GlobalApp.curVideoMode == 5 && recordTime > 10)
						|| (GlobalApp.curVideoMode == 6 && recordTime > 120)) {
					stopVideoRecord();
					break;
				} else {
					showRecordTime();
				}
				break;
			case SHOW_SD_FREE:
				setSdText();
				break;
			case REQUEST_OK:
				// Video mode is recomputed from the config unless it is 4, 5 or 6: time-lapse over
				// loop over normal. Photo mode is always recomputed: timed, then self-timer, then
				// burst, then normal.
				if (GlobalApp.curVideoMode != 4 && GlobalApp.curVideoMode != 5 && GlobalApp.curVideoMode != 6) {
					if (GlobalApp.configs.getVideo_timelapse() > 0) {
						GlobalApp.curVideoMode = 2;
					} else if (GlobalApp.configs.getRecord_duration() > 0) {
						GlobalApp.curVideoMode = 3;
					} else {
						GlobalApp.curVideoMode = 1;
					}
				}
				if (GlobalApp.configs.getPhoto_auto() > 0) {
					GlobalApp.curPhotoMode = 2;
				} else if (GlobalApp.configs.getPhoto_self() > 0) {
					GlobalApp.curPhotoMode = 3;
				} else if (GlobalApp.configs.getPhoto_shot() > 0) {
					GlobalApp.curPhotoMode = 4;
				} else {
					GlobalApp.curPhotoMode = 1;
				}
				// Photo status, ready or timed-running, shows the photo strip with the quality
				// label indexed by photo_quality, and highlights the icon of the current photo
				// mode.
				if (GlobalApp.curStatus == 2 || GlobalApp.curStatus == 4) {
					captureBtn.setBackgroundResource(R.drawable.camera_start);
					photo_mode_status.setVisibility(View.VISIBLE);
					video_mode_status.setVisibility(View.GONE);
					video_hd_status.setVisibility(View.VISIBLE);
					video_hd_status.setText(GlobalApp.PhotoQualityOptions[GlobalApp.configs.getPhoto_quality()]);
					videoToggle.setImageResource(R.drawable.video_capture_disabled);
					stillToggle.setImageResource(R.drawable.photo_capture_active);
					if (GlobalApp.curPhotoMode == 3) {
						normal_photo_mode.setImageResource(R.drawable.photo_mode_normal_disabled);
						time_photo_mode.setImageResource(R.drawable.photo_mode_time_disabled);
						self_photo_mode.setImageResource(R.drawable.photo_mode_self_active);
						if (GlobalApp.configs.getPhoto_shot() > 1) {
							burst_photo_mode.setImageResource(GlobalApp.burstDisableStatus[GlobalApp.configs.getPhoto_shot()-1]);
						} else {
							burst_photo_mode.setImageResource(GlobalApp.burstDisableStatus[0]);
						}
					} else if (GlobalApp.curPhotoMode == 4) {
						normal_photo_mode.setImageResource(R.drawable.photo_mode_normal_disabled);
						time_photo_mode.setImageResource(R.drawable.photo_mode_time_disabled);
						self_photo_mode.setImageResource(R.drawable.photo_mode_self_disabled);
						Log.e("", "GlobalApp.configs.getPhoto_shot() = " + GlobalApp.configs.getPhoto_shot());
						if (GlobalApp.configs.getPhoto_shot() > 1) {
							burst_photo_mode.setImageResource(GlobalApp.burstStatus[GlobalApp.configs.getPhoto_shot()-1]);
						} else {
							burst_photo_mode.setImageResource(GlobalApp.burstStatus[0]);
						}
					} else if (GlobalApp.curPhotoMode == 2) {
						if (GlobalApp.curStatus == 4) {
							captureBtn.setBackgroundResource(R.drawable.camera_start_disabled);
						} else {
							captureBtn.setBackgroundResource(R.drawable.camera_start);
						}
						photo_mode_status.setVisibility(View.VISIBLE);
						normal_photo_mode.setImageResource(R.drawable.photo_mode_normal_disabled);
						time_photo_mode.setImageResource(R.drawable.photo_mode_time_active);
						self_photo_mode.setImageResource(R.drawable.photo_mode_self_disabled);
						if (GlobalApp.configs.getPhoto_shot() > 1) {
							burst_photo_mode.setImageResource(GlobalApp.burstDisableStatus[GlobalApp.configs.getPhoto_shot()-1]);
						} else {
							burst_photo_mode.setImageResource(GlobalApp.burstDisableStatus[0]);
						}
						video_mode_status.setVisibility(View.GONE);
					} else {
						normal_photo_mode.setImageResource(R.drawable.photo_mode_normal_active);
						time_photo_mode.setImageResource(R.drawable.photo_mode_time_disabled);
						self_photo_mode.setImageResource(R.drawable.photo_mode_self_disabled);
						if (GlobalApp.configs.getPhoto_shot() > 1) {
							burst_photo_mode.setImageResource(GlobalApp.burstDisableStatus[GlobalApp.configs.getPhoto_shot()-1]);
						} else {
							burst_photo_mode.setImageResource(GlobalApp.burstDisableStatus[0]);
						}
					}
				} else if (GlobalApp.curStatus == 1 || GlobalApp.curStatus == 3) {
					// Video status, ready or recording, shows the video strip; slow mode labels
					// its speed from setting_video_slow, and other modes show the record quality.
					captureBtn.setBackgroundResource(R.drawable.video_recording_btn_on);
					photo_mode_status.setVisibility(View.GONE);
					video_mode_status.setVisibility(View.VISIBLE);
					video_hd_status.setVisibility(View.VISIBLE);
					if (GlobalApp.curVideoMode == 4) {
						video_hd_status.setText(getResources().getStringArray(R.array.setting_video_slow)[GlobalApp.configs.getVideo_slow()]);
					} else {
						video_hd_status.setText(GlobalApp.RecordQualityOptions[GlobalApp.configs.getRecord_quality()]);
					}
					videoToggle.setImageResource(R.drawable.video_capture_active);
					stillToggle.setImageResource(R.drawable.photo_capture_disabled);
					if (GlobalApp.curVideoMode == 1) {
						video_nomal_mode.setImageResource(R.drawable.video_normal_mode_select);
						video_time_mode.setImageResource(R.drawable.video_time_mode);
						video_slow_mode.setImageResource(R.drawable.video_slow);
						video_loop_mode.setImageResource(R.drawable.video_loop);
						video_10s_mode.setImageResource(R.drawable.video_10s);
						video_free_mode.setImageResource(R.drawable.video_free_mode);
					} else if (GlobalApp.curVideoMode == 5) {
						video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
						video_time_mode.setImageResource(R.drawable.video_time_mode);
						video_slow_mode.setImageResource(R.drawable.video_slow);
						video_loop_mode.setImageResource(R.drawable.video_loop);
						video_10s_mode.setImageResource(R.drawable.video_10s_select);
						video_free_mode.setImageResource(R.drawable.video_free_mode);
					} else if (GlobalApp.curVideoMode == 6) {
						video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
						video_time_mode.setImageResource(R.drawable.video_time_mode);
						video_slow_mode.setImageResource(R.drawable.video_slow);
						video_loop_mode.setImageResource(R.drawable.video_loop);
						video_10s_mode.setImageResource(R.drawable.video_10s);
						video_free_mode.setImageResource(R.drawable.video_free_mode_select);
					} else if (GlobalApp.curVideoMode == 2) {
						if (GlobalApp.curStatus == 2) {
							captureBtn.setBackgroundResource(R.drawable.video_recording_btn_off);
						} else {
							captureBtn.setBackgroundResource(R.drawable.video_recording_btn_on);
						}
						photo_mode_status.setVisibility(View.GONE);
						video_mode_status.setVisibility(View.VISIBLE);
						video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
						video_time_mode.setImageResource(R.drawable.video_time_mode_select);
						video_slow_mode.setImageResource(R.drawable.video_slow);
						video_loop_mode.setImageResource(R.drawable.video_loop);
						video_10s_mode.setImageResource(R.drawable.video_10s);
						video_free_mode.setImageResource(R.drawable.video_free_mode);
						videoToggle.setImageResource(R.drawable.video_capture_active);
						stillToggle.setImageResource(R.drawable.photo_capture_disabled);
					} else if (GlobalApp.curVideoMode == 3) {
						if (GlobalApp.curStatus == 2) {
							captureBtn.setBackgroundResource(R.drawable.video_recording_btn_off);
						} else {
							captureBtn.setBackgroundResource(R.drawable.video_recording_btn_on);
						}
						photo_mode_status.setVisibility(View.GONE);
						video_mode_status.setVisibility(View.VISIBLE);
						video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
						video_time_mode.setImageResource(R.drawable.video_time_mode);
						video_slow_mode.setImageResource(R.drawable.video_slow);
						video_loop_mode.setImageResource(R.drawable.video_loop_select);
						video_10s_mode.setImageResource(R.drawable.video_10s);
						video_free_mode.setImageResource(R.drawable.video_free_mode);
						videoToggle.setImageResource(R.drawable.video_capture_active);
						stillToggle.setImageResource(R.drawable.photo_capture_disabled);
					} else if (GlobalApp.curVideoMode == 4) {
						if (GlobalApp.curStatus == 2) {
							captureBtn.setBackgroundResource(R.drawable.video_recording_btn_off);
						} else {
							captureBtn.setBackgroundResource(R.drawable.video_recording_btn_on);
						}
						photo_mode_status.setVisibility(View.GONE);
						video_mode_status.setVisibility(View.VISIBLE);
						video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
						video_time_mode.setImageResource(R.drawable.video_time_mode);
						video_slow_mode.setImageResource(R.drawable.video_slow_select);
						video_loop_mode.setImageResource(R.drawable.video_loop);
						video_10s_mode.setImageResource(R.drawable.video_10s);
						video_free_mode.setImageResource(R.drawable.video_free_mode);
						videoToggle.setImageResource(R.drawable.video_capture_active);
						stillToggle.setImageResource(R.drawable.photo_capture_disabled);
					}
				}
				// This restarts the recording clock (unless it still runs), burst wait or countdown
				// after a UI refresh. It mirrors the restore path in onCreate.
				if (isRecording || GlobalApp.curStatus == 3 || (GlobalApp.curStatus == 4 && (GlobalApp.curPhotoMode == 2 || GlobalApp.curPhotoMode == 4))) {
					if (GlobalApp.curStatus == 3) {
						captureBtn.setBackgroundResource(R.drawable.video_recording_btn_off);
						recordingTime.setVisibility(View.VISIBLE);
						recordingTime.setText("00:00:00");
						// A clock that still ticks goes on alone; a second one would count twice.
						if (recordClock == null || !recordClock.isAlive()) {
							GlobalApp.isRefresh = false;
							recordClock = new Thread() {
								public void run() {
									super.run();
									try {
										while (!GlobalApp.isRefresh) {
											sleep(100);
										}
										while (GlobalApp.curStatus == 3) {
											Message msg = handler.obtainMessage();
											msg.what = SHOW_RECORD_TIME;
											handler.sendMessage(msg);
											sleep(1000);
											recordTime++;
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							};
							recordClock.start();
						}
					}
					if (GlobalApp.curStatus == 2 && GlobalApp.curPhotoMode == 4) {
						captureBtn.setBackgroundResource(R.drawable.camera_start_disabled);
						stopPreview();
						showLoad();
						new Thread() {
							public void run() {
								super.run();
								try {
									int shot = 0;
									String photo_shot = getResources().getStringArray(R.array.setting_video_short)[GlobalApp.configs.getPhoto_shot()];
									if (photo_shot.equals("OFF")) {
										shot = 0;
									} else {
										shot = Integer.valueOf(photo_shot.substring(0, photo_shot.indexOf("P/S")));
									}
									if (shot > 0) {
										shot += 2;
										sleep(shot * 1000);
									}
									sleep(1000);
									Message msg = handler.obtainMessage();
									msg.what = 1000;
									handler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else if ((GlobalApp.curStatus == 4 && GlobalApp.curPhotoMode == 2) ||
							(GlobalApp.curStatus == 2 && GlobalApp.curPhotoMode == 3)) {
						captureBtn.setBackgroundResource(R.drawable.camera_start_disabled);
						video_loading_progress.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						video_loading_text.setText("" + countdown);
						if (recordTimeTask != null) {
							recordTimeTask.cancel();
						}
						recordTimeTask = new TimerTask() {
							@Override
							public void run() {
								MyHandler.sendMessage(5151, "", handler);
							}
						};
						recordTimer.schedule(recordTimeTask, 1000, 1000);
					}
				}
				break;
			// Fires when the compression finishes: 10-second clips open the preview screen and
			// free clips open the cutter, which also gets the recorded length in milliseconds, so
			// 45 s becomes 45000.
			case VIDEO_DEAL_COMPLETED:
				clipProgressDialog.dismiss();
				Intent intent = new Intent();
				
					if(GlobalApp.curVideoMode == 5){
						intent.setClass(CameraMain.this, MediaPreviewActivity.class);
						intent.putExtra("file_name",  fileName);
						intent.putExtra("path", outPath);
					}else if(GlobalApp.curVideoMode == 6){
						intent.setClass(CameraMain.this, VideoNewCutActivity.class);
						intent.putExtra("file_path",  fileName);
						intent.putExtra("path", outPath);
						intent.putExtra("file_duration", recordTime*1000);
					}
				
				startActivity(intent);
				break;
			// Used by both cancel buttons: the dialog closes and the live preview is started
			// again.
			case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
				clipProgressDialog.dismiss();
				startPreview();			
				break;
			// arg1 is the percentage computed in videoCompress and is set outright, not added.
			case DOWNLOAD_VIDEO_PROGRESS_NOTIFY:
				WriteLogToDevice.writeLog("[Normal] -- PbVideoActivity", "receive DOWNLOAD_VIDEO_PROGRESS_NOTIFY progress = " + msg.arg1);
				clipProgressDialog.setProgress(msg.arg1);
				break;
			// Shows the current value, then decrements it, since the postfix test compares the old
			// value.
			case 5151:
				video_loading_text.setText(""+countdown);
				if(GlobalApp.curPhotoMode == 3){
					// Self-timer from 3: the ticks show 3, 2, 1, 0 and -1, and on the -1 tick the
					// test passes, the overlay hides and the task is cancelled.
					if(countdown--<0){
						isRecording = false;
						mLoadingView.setVisibility(View.GONE);
						recordTimeTask.cancel();
					}
				}else{
					// Timed mode repeats: from 3 the ticks show 3, 2, 1 and 0, and on the 0 tick
					// the value reloads from photo_auto, so the cycle runs until the user taps
					// again.
					if(countdown--==0){
						int photo_auto = GlobalApp.configs.getPhoto_auto();
						switch (photo_auto) {
						case 1:
							countdown = 3;
							break;
						case 2:
							countdown = 10;
							break;
						case 3:
							countdown = 15;
							break;
						case 4:
							countdown = 20;
							break;
						case 5:
							countdown = 30;
							break;
						default:
							countdown = 0;
							break;
						}
					}
				}
				break;
			// After a burst, a worker thread calls sleep(3000) and then, on the main thread,
			// restarts the preview, fetches the file list and hides the overlay.
			case 1000:
				new Thread(new Runnable() {
					@Override
					public void run() {
						sleep(3000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								startPreview();
								getFileList();
								hideLoad();
							}
						});
					}
				}).start();
				break;
			// arg1 is the size of the latest downloaded chunk. When the bar exactly reaches the
			// file size, the download dialog is replaced by the processing dialog and compression
			// starts: libx264 re-encode for 10-second clips, stream copy for free clips.
			case Downloader.MSG_PROGRESS:
				Log.e("", "clipProgressDialog.getProgress() = " + clipProgressDialog.getProgress() + ",Max = " + clipProgressDialog.getMax());
				clipProgressDialog.incrementProgressBy(msg.arg1);
				if(clipProgressDialog.getProgress() == clipProgressDialog.getMax()){
					clipProgressDialog.dismiss();
					showProgressDialog(R.string.video_deal_processing);
					if(GlobalApp.curVideoMode == 5){
						videoCompress(downloadingFilename, "libx264");
					}else if(GlobalApp.curVideoMode == 6){
						videoCompress(downloadingFilename, "copy");
					}					
				}
				break;

			default:
				break;

			}

		}
	};


	/**
	 * Starts ffmpeg job "0" on the downloaded file and polls it from a thread, so the same id
	 * links the run, the progress query, the kill on cancel and the running check.
	 */
	private void videoCompress(final String fPath, String codec) {
		isDeal = true;
		isDealCancelled = false;
		String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(fPath);
		try {
			JSONTokener jsonTokener = new JSONTokener(videoInfo);
			JSONObject jsonObjMid = (JSONObject) jsonTokener.nextValue();

			// The info JSON gives duration in seconds as text, so "12.5" becomes dealLenMax 12500.
			float duration = Float.valueOf(jsonObjMid.getString("duration"));
			dealLenMax = (int) (duration*1000.0);
		} catch (JSONException e) {
			// no duration available: keep the previous progress maximum
		}

		// A timestamp in the name keeps each output distinct; the command scales to 640x352 at
		// 16:9 with crf 24 and re-encodes audio to stereo AAC at 44.1 kHz, 96 kbit/s.
		outPath = GlobalApp.Cpath +"/compress" + System.currentTimeMillis() + GlobalApp.fileAddMP4;
		cmd = "ffmpeg -i " + fPath + " -strict -2" + " -vcodec " + codec + " -preset ultrafast" + " -crf 24" +
				" -acodec aac" + " -ar 44100" + " -ac 2" + " -b:a 96k" + " -s 640x352" + " -aspect 16:9" + " " + outPath;
		UtilityAdapter.FFmpegRun("0", cmd);	
		
		new Thread(){
			public void run() {
				super.run();
				
				while(isDeal && !isDealCancelled){
					// Progress is the transcoded time over the clip length: 6250 ms of 12500 gives
					// 50.
					int curProcess = (int) ((float)UtilityAdapter.FFmpegVideoGetTransTime(0)/dealLenMax*100);

					handler.obtainMessage(DOWNLOAD_VIDEO_PROGRESS_NOTIFY, curProcess, 0).sendToTarget();

					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The check comes after the sleep, so the loop ends on the first poll after
					// ffmpeg stops; completion is posted only if cancel was not pressed.
					isDeal = UtilityAdapter.FFmpegIsRunning("0");	
				}			
				if(!isDealCancelled){
					handler.obtainMessage(VIDEO_DEAL_COMPLETED,0,0).sendToTarget();			
				}
			};
		}.start();				
	}

	/**
	 * Builds a device command: -1 means no payload (length 0), and any other status is packed into
	 * a 4-byte payload. Sending goes through the handler queue, so commands leave in call order
	 * and on the main thread.
	 */
	private void setCmd(int cmd, int status) {

		IOCtrlMessage ioCtrlMessage;
		if (status == -1) {
			ioCtrlMessage = new IOCtrlMessage(Main.unDevice.getSid(), cmd, null, 0);
		}else{
			ioCtrlMessage = new IOCtrlMessage(Main.unDevice.getSid(), cmd, RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(status), 4);
		}
		Message msg = handler.obtainMessage();
		msg.what = SEND_IOCTRL_MSG;
		msg.obj = ioCtrlMessage;
		handler.sendMessage(msg);
	}


	/**
	 * Sends command 40977 carrying the time fields; month must already be 1-based, which
	 * getDateTime ensures.
	 */
	private void setDateTime(int year, int month, int day, int hour,
			int minute, int second) {
		if (null == Main.unDevice) {
			return;
		}
		IOCtrlMessage ioCtrlMessage = new IOCtrlMessage(Main.unDevice.getSid(), 40977,
				RPIOCtrlDefs.AW_cdr_set_time.combindContent(year, month, day, hour,minute, second),
				RPIOCtrlDefs.AW_cdr_set_time.getTotalSize());
		Message msg = handler.obtainMessage();
		msg.what = SEND_IOCTRL_MSG;
		msg.obj = ioCtrlMessage;
		handler.sendMessage(msg);	
	}


	/**
	 * Packs the UTF-8 bytes of the device path into the fixed-size file-handle payload; UTF-8 is
	 * always available on the platform, so the catch does not run in practice.
	 */
	private void dealFileCmd(int cmd, String path) {
		try {
			byte[] fileByte = path.getBytes("UTF-8");

			IOCtrlMessage ioCtrlMessage = new IOCtrlMessage(
					Main.unDevice.getSid(), cmd, RPIOCtrlDefs.AW_cdr_handle_file
					.combindContent(fileByte),
					RPIOCtrlDefs.AW_cdr_handle_file.getTotalSize());

			Message msg = handler.obtainMessage();
			msg.what = SEND_IOCTRL_MSG;
			msg.obj = ioCtrlMessage;
			handler.sendMessage(msg);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Menu is swallowed, Home shows a toast and finishes, and Back closes any picker and asks
	 * before disconnecting; returning true marks these keys as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "onKeyDown keyCode =" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_HOME:
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "KEYCODE_HOME" );
			Toast.makeText(CameraMain.this, R.string.app_exit, Toast.LENGTH_SHORT)
			.show();
			finish();
			break;
		case KeyEvent.KEYCODE_BACK:	
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "KEYCODE_BACK" );
			if (modeDialog != null) {
				modeDialog.dismiss();
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				showConfirmDialog();
			}			
			break;

		default:
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "default" );
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * Yes first stops the SD loop and shuts down the device tool, then opens the upload screen and
	 * finishes; No only closes the dialog.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(this)
		.setMessage(
				MyResources.getString(CameraMain.this, R.string.stop_camera_connect))
				.setPositiveButton(
						MyResources.getString(CameraMain.this, R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int whichButton) {
								exitall();
								Intent intent = new Intent(CameraMain.this, UploadActivity.class);
								startActivity(intent);
								finish();
							}
						})
						.setNegativeButton(
								MyResources.getString(CameraMain.this, R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di, int whichButton) {
									}
								}).create().show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "onStop" );
		Log.e("tigertiger","onStop......");
		if(wifiSSReceiver!= null){
			unregisterReceiver(wifiSSReceiver);
		}
	}

	/**
	 * Must run before leaving, since it ends the polling loop and releases the device tool that
	 * setCmd and the preview depend on.
	 */
	private void exitall() {
		isAlive = false;
		LogManager.d("", "exitall");
		RPToolUtil.getInstance().deinitTool();
	}


	/**
	 * Runs the start request on a new thread so the call to the device does not block the UI; with
	 * no connected device nothing is sent.
	 */
	private void startPreview() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(Main.unDevice != null)
					RPToolUtil.getInstance().sendStartVideo(videoHelper);
			}
		}).start();
	}
	private void stopPreview() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(Main.unDevice != null)
					RPToolUtil.getInstance().sendStopVideo();
			}
		}).start();
	}

	/**
	 * Rebuilds the whole screen for the new orientation: layout, views, video helper, preview and
	 * mode indicators, then applies the same fullscreen rules as onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		stopPreview();
		setContentView(R.layout.camera_main_un);
		this.init();
		this.startPreview();
		globalApp.setAppContext(getApplicationContext());
		globalApp.setCurrentApp(this);
		this.initUiInterface();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			parentView.setLayoutParams(landscapeParams);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			parentView.setLayoutParams(portraitParams);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

	}

	/**
	 * Always runs on the main thread, because every caller reaches it through SEND_IOCTRL_MSG.
	 */
	private void sendIOCtrlMsg(IOCtrlMessage ioCtrlMessage) {
		LogManager.d("", "sendIOCtrlMsg() ioctlMsg = " + ioCtrlMessage);
		RPToolUtil.getInstance().sendIOCtrlMsg(ioCtrlMessage);
	}

	/**
	 * Adapts the video helper's callbacks to handler messages; the showing and shortcut-end events
	 * send nothing.
	 */
	class MyUNVideoViewListener implements RPVideoViewHelper.UNVideoViewListener{

		@Override
		public void videoViewShow() {
			handler.sendEmptyMessage(VIDEO_BEGIN_SHOW);
		}

		@Override
		public void videoViewShowing() {

		}

		@Override
		public void videoViewEnd() {
			handler.sendEmptyMessage(VIDEO_END_SHOW);
		}

		@Override
		public void videoViewShotCutEnd() {

		}
	}

	/**
	 * Formats recordTime as HH:MM:SS with zero padding; 3725 s gives "01:02:05", and hours of 100
	 * or more print with three digits.
	 */
	private void showRecordTime() {
		int h = (int) (recordTime / 3600);
		int m = (int) (recordTime % 3600 / 60);
		int s = (int) (recordTime % 3600 % 60);

		String shs = "" + h;
		String sms = "" + m;
		String sss = "" + s;
		if (h < 10)
			shs = "0" + h;
		if (m < 10)
			sms = "0" + m;
		if (s < 10)
			sss = "0" + s;
		recordingTime.setText(shs + ":" + sms + ":" + sss);
	}

	/**
	 * Uses sdFree in three bands: above 0.1 after dividing by 1024 it prints that quotient with
	 * "G" (2048 gives "2.0G"), a smaller positive value prints as is with "M" (50 gives "50.0M"),
	 * and zero or less prints with "K".
	 */
	private void setSdText() {
		float freeKb = GlobalApp.sdFree;
		float freeMb = (float) (freeKb / 1024.0);
		String sdFreeText = "";
		if(freeKb > 0) {
			if(freeMb > 0.1)
				sdFreeText = String.format("%.1f", freeMb) + "G";		
			else
				sdFreeText = String.format("%.1f", freeKb) + "M";		
		}
		else
			sdFreeText = String.format("%.1f", GlobalApp.sdFree) + "K";				
		this.video_hd_txt.setText(sdFreeText);
	}

	/**
	 * Tracks the phone's own Wi-Fi signal; the constructor draws the icon once so it is correct
	 * before the first RSSI broadcast.
	 */
	private class WifiSSReceiver extends BroadcastReceiver{
		private WifiManager wifi = null;

		public WifiSSReceiver() {
			wifi = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE));
			changeWifiStatusIcon();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			changeWifiStatusIcon();
		}

		private void changeWifiStatusIcon() {
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			// With no BSSID there is no current association, and the icon is left as it was.
			if(wifiInfo.getBSSID() == null) {
				return;
			}

			// The RSSI is bucketed into levels 0 to 7, and each pair of levels maps to one of four
			// icons: 0-1 the weakest, 6-7 the strongest.
			int levelCount = 8;
			int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), levelCount);
			WriteLogToDevice.writeLog("Main", "SS: "+level );
			switch(level) {
			case 0:
			case 1:
				wifiStatus.setBackgroundResource(R.drawable.wifi_1);
				break;
			case 2:
			case 3:
				wifiStatus.setBackgroundResource(R.drawable.wifi_2);
				break;
			case 4:
			case 5:
				wifiStatus.setBackgroundResource(R.drawable.wifi_3);
				break;

			case 6:
			case 7:
				wifiStatus.setBackgroundResource(R.drawable.wifi_4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Calendar months start at 0, so 1 is added; March is sent as 3.
	 */
	private void getDateTime() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
	}
}
