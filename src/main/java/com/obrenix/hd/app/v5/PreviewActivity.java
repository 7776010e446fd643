/*
 * Drives a live-view screen for a connected action camera. Commands go out through
 * AmbaCommandHelper, replies come back through the CameraMessageCallback methods, and the camera's
 * stream plays with LibVLC into a SurfaceView. Replies and background polls become numeric message
 * codes posted to `handler`, which makes all the resulting view changes. onResume starts polling
 * threads and a timer that run while isAlive is true, and onPause clears that flag and stops
 * playback. The chosen capture mode lives in the static modeType and is kept in step with
 * Main.setInfo and the camera settings. After a short-video recording the clip can be downloaded,
 * compressed with FFmpeg and opened in an editing screen.
 */
package com.obrenix.hd.app.v5;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dawnwin.UploadActivity;
import com.dawnwin.UploadOperationCollect;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.downloadfile.Downloader;
import com.obrenix.hd.app.downloadfile.LoadInfo;
import com.obrenix.hd.app.edit.activity.MediaPreviewActivity;
import com.obrenix.hd.app.edit.activity.VideoNewCutActivity;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommand;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.movielist.MovieListActivity;
import com.obrenix.hd.app.v5.setting.SettingActivity;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.LanguageStringUtil;
import com.obrenix.hd.app.v5.util.LogcatObserverInterface;
import com.obrenix.hd.app.v5.util.LogcatScannerThread;
import com.obrenix.hd.app.v5.util.MyGetDate;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.MyToast;
import com.obrenix.hd.app.v5.util.ScreenUtils;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;
import com.obrenix.hd.app.ui.BaseActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVideoPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The activity is its own listener for clicks, VLC output surfaces, VLC size changes
 * (setSurfaceSize), camera replies and scanned log lines (handleLog), so one instance holds all
 * the state those callbacks share.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener,
														  IVLCVout.Callback, 
														  IVideoPlayer, 
														  CameraMessageCallback, 
														  LogcatObserverInterface{

	/**
	 * Created in initSetup with this activity as the reply target. Every command to the camera
	 * goes through it, and its replies arrive in onReceiveMessage, onReceiveErrorMessage or
	 * onReceiveNotification.
	 */
	private AmbaCommandHelper mCommandHelper;
	private PreviewActivity mContext;
	/**
	 * True from onResume until onPause. Each polling thread started in onResume loops on this
	 * flag, so clearing it ends them after their current sleep; message 666666 also acts only
	 * while it is set.
	 */
	private boolean isAlive;
	private int geTimes;

	private TextView sd_text;
	private ImageView wifi_level;
	private ImageView power;
	private TextView record_time;

	private SurfaceView mSurfaceView;
	/**
	 * Selects the branch of changeSurfaceSize. It starts at SURFACE_BEST_FIT (0), which fits the
	 * whole video inside the display and keeps its aspect ratio.
	 */
	private int mCurrentSize = 0;
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * Last video geometry reported through setSurfaceSize, kept so onConfigurationChanged can
	 * apply it again after a rotation.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;
	private RelativeLayout video_root;
	/**
	 * Capture mode used by nearly every branch here, following the labels in setResolution: 1
	 * normal video, 2 timed video, 3 normal photo, 4 timed photo, 5 self-timer, 6 burst, 7 short
	 * video, 8 free short video, 9 slow motion, 10 loop video. Because it is static, it outlives a
	 * recreated activity.
	 */
	public static int modeType;
	/**
	 * Static recording flag. It is set when the camera confirms a start or the status poll reports
	 * "record", and cleared on a stop reply. While it is set, the back, list, mode and setting
	 * buttons only show a toast.
	 */
	private static boolean isRecording;
	/**
	 * Set by photoCommand when the preview is covered for a capture, and cleared by openPreview.
	 * onResume uses it to show the photo overlay again when the user returns during a capture.
	 */
	private static boolean isPhoto;
	private static boolean isRecord;
	/**
	 * Follows the camera status poll: it is true only while the last reported app_status was
	 * "record". While it is set, onResume does not restart the viewfinder.
	 */
	private static boolean isRec;
	/**
	 * Elapsed recording time in seconds, from the AMBA_GET_RECORD_TIME reply. It drives the timer
	 * text, the automatic stops for modes 7 and 8, and the duration passed to the cutting screen.
	 */
	private long recordingTime;
	/**
	 * Set to 0 on resume and to 1 by every command or mode selection. Message 9 passes the
	 * resolution names to DialogActivity only when it is 2.
	 */
	private int setType;
	/**
	 * Latest free-space value from the camera, 0 until the first AMBA_GET_SPACE reply. setSdText
	 * treats it as kilobytes.
	 */
	private long spaceFree;
	/**
	 * Gates the start button and the periodic space query. Case 5 and the storage poll in onResume
	 * update it, and message 555555 asks the camera for space only while it is true.
	 */
	private boolean isOk = true;//存储空间
	/**
	 * 1 << 19 is 524288, compared directly with the camera's free-space reply in spaceFree. Below
	 * it, case 5 clears isOk, and at or above it case 5 sets isOk again. While isOk is cleared the
	 * start button shows a toast and sends nothing.
	 */
	private long minSize = 1 << 19;
	/**
	 * Overlay that covers the preview. closePreview and showLoad make it visible, and hideLoad
	 * hides it.
	 */
	private View mLoadingView;
	/**
	 * Holds the param of the last AMBA_GET_SETTING reply.
	 */
	private String option = "";

	/**
	 * One LibVLC instance shared through a static field. releasePlayer sets it to null, and
	 * startPlay returns early while it is null.
	 */
	private static LibVLC libvlc;
	private ProgressBar video_loading_progress;
	private TextView video_loading_text;
	/**
	 * Player bound to libvlc and created in initPreview. vlcSetSurface and startPlay call it
	 * directly, so it must exist before onResume runs.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Duration in milliseconds of the clip being compressed, used as the divisor for the
	 * compression percentage.
	 */
	int dealLenMax;
	private String optionResolutionCurrentName;
	private String optionResolutionName;
	/**
	 * Battery percentage from the last AMBA_GET_BATTERY_LEVEL reply; message 13 maps it to an
	 * icon.
	 */
	private int batteryLevel;
	/**
	 * One timer carries both the record-time poll (getRecordTime) and the self-timer countdown
	 * (onReceiveNotification). Both keep their task in recordTimeTask, so starting one cancels the
	 * other.
	 */
	Timer recordTimer = new Timer();
	TimerTask recordTimeTask;
	/**
	 * True when the battery reply's type is "adapter". Message 13 then shows the charging icon
	 * whatever the level.
	 */
	private boolean isAdapter;
	private ImageView start;
	private ImageView image_list;
	/**
	 * One dialog reference is reused for download progress and for compression progress;
	 * showProgressDialog replaces it each time.
	 */
	private ProgressDialog clipProgressDialog;
	private ImageView iv_modle;// 照相模式

	private ImageView iv_modle_video;// 视屏模式
	private LinearLayout photo_mode_status;// 照相模式状态栏布局
	private LinearLayout video_mode_status;// 视屏模式状态栏布局
	// 拍照模式
	private ImageView photo_normal_mode;// 普通模式
	private ImageView photo_burst_mode;// 连拍模式
	private ImageView photo_self_mode;// 自拍模式
	private ImageView photo_time_mode;// 定时模式
	// 视屏模式相关控件
	private ImageView video_nomal_mode;// 普通模式
	private ImageView video_time_mode;// 延时模式
	private ImageView video_slow_mode;// 慢动作模式

	private ImageView video_loop_mode;// 轮回模式
	private ImageView video_10s_mode;// 10秒模式
	private ImageView video_free_mode;// 自由模式

	/**
	 * Self-timer ticks still to show. It starts at the stored self-timer value and message 5151
	 * counts it down.
	 */
	private int countdown;
	/**
	 * Set to 2500 when a recording starts, to 300 when it stops, and back to 500 in onPause.
	 */
	private int loadingTime = 500;
	private TextView video_resolution_text;
	private ImageView setting;
	/**
	 * Options from the last AMBA_GET_SINGLE_SETTING_OPTIONS reply, which message 9 passes to
	 * DialogActivity.
	 */
	private List<String> dialogList;
	/**
	 * Counts late-frame log lines from handleLog, and frameDelayTimer takes one off each second.
	 * Playback restarts when the count passes 3 before the decay can bring it down.
	 */
	private int frameDelayTimes;
	/** Decays frameDelayTimes while the screen is resumed; cancelled in onPause. */
	private Timer frameDelayTimer;
	private SurfaceHolder mSurfaceHolder;
	private ImageView title_back;

	/**
	 * Message codes for mHandler, posted from VLC callbacks so overlay and layout changes run on
	 * the main thread.
	 */
	private static final int HANDLER_BUFFER_START = 1,
							HANDLER_BUFFER_END = 2, 
							HANDLER_SURFACE_SIZE = 3;

	/**
	 * Codes shared with handler. The progress code carries a 0 to 100 percentage in arg1, and both
	 * cancel buttons in showProgressDialog post the cancel code.
	 */
	public static final int DOWNLOAD_VIDEO_PROGRESS_NOTIFY 		= 0x63;
	public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS 		= 0x58;
	/**
	 * Posted by the compression thread when FFmpeg stops without having been cancelled.
	 */
	private static final int VIDEO_DEAL_COMPLETED = 100;
	
	/**
	 * Local path of the clip being downloaded, which is also the FFmpeg input in videoCompress.
	 */
	public String downloadingFilename;
	public long downloadProcess;
	Downloader downloader;
	/**
	 * True for the video modes (1, 2, 7, 8, 9, 10). It chooses between the video and photo icons
	 * and resolution text in setResolution, and between the two mode derivations in onResume.
	 */
	private boolean isVideoMode;

	/**
	 * Main-thread dispatcher for the numeric codes posted by camera callbacks, polling threads,
	 * the downloader and the compression thread. All view changes caused by those sources happen
	 * here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted once the camera confirms AMBA_RECORD_START; it resets the timer text before
			// the first time reply arrives.
			case 513:// 录像开始
				record_time.setVisibility(View.VISIBLE);
				record_time.setText("00:00:00");
				start.setImageResource(R.drawable.iv_video_stop);
				break;
			// Posted after AMBA_RECORD_STOP, with the reply's param, a path on the camera, in
			// msg.obj.
			case 514:// 录像结束
				record_time.setVisibility(View.INVISIBLE);
				isRecording = false;
				// Timed video covered the preview when it started, so it goes through 111111 to
				// restore the preview.
				if (modeType == 2) {
					MyHandler.sendMessage(111111, "", handler);
				}
				if (modeType == 7 || modeType == 8) {
					// The camera-side prefix AppConstant.FileHead is replaced with
					// AppConstant.urlHead() to form the address the download uses. Only modes 7
					// and 8 offer editing.
					String path = (String) msg.obj;
					String str = path.replace(AppConstant.FileHead,
							AppConstant.urlHead());
					showConfirmDialog(str);
				}
				break;

			// Posted for each AMBA_SET_SETTING reply. A mode change that sent a setting therefore
			// refreshes its icons and resolution only once the camera answers.
			case 2:
				setResolution();
				break;
			// Posted once dialogList is filled. The chosen option comes back to onActivityResult
			// under request code 1.
			case 9:// 获取视频分辨率列表
				Intent intent = new Intent(mContext, DialogActivity.class);
				String optionName = "";
				String optionCurrent = "";
				if (setType == 2) {
					optionName = optionResolutionName;
					optionCurrent = optionResolutionCurrentName;
				}
				intent.putExtra(AppConstant.OPTION_NAME_KEY, optionName);
				intent.putExtra(AppConstant.OPTION_CURRENT_KEY, optionCurrent);
				intent.putExtra(AppConstant.SET_OPTION_KEY,
								(Serializable) dialogList);
				startActivityForResult(intent, 1);
				break;
				
			// Posted for each AMBA_GET_RECORD_TIME reply, about every 500 ms while recording.
			case 515:// 录像时长
				if (record_time.getVisibility() != View.VISIBLE) {
					start.setImageResource(R.drawable.iv_video_start);
				}
				showRecordTime();
				// Short videos end on their own. Mode 7 stops at the first reply of 9 seconds or
				// more and mode 8 at 119, so the stop comes from a camera reply, not from a local
				// timer.
				if (modeType == 7) {
					if (recordingTime >= 9) {
						mCommandHelper.sendStopRecord();
						record_time.setVisibility(View.INVISIBLE);
					}
				} else if (modeType == 8) {
					if (recordingTime >= 119) {
						mCommandHelper.sendStopRecord();
						record_time.setVisibility(View.INVISIBLE);
					}
				}
				break;
				
			// Levels 0 to 24 show the empty icon with a low-power toast, 25 to 49 one bar, 50 to
			// 74 two and 75 to 100 three; for example, 60 gives battery_2. A value above 100
			// leaves the icon as it was.
			case 13:// 相机电量显示
				if (isAdapter) {// 充电
					power.setImageResource(R.drawable.battery_charging);
				} else {
					if (batteryLevel < 25) {// 0格
						power.setImageResource(R.drawable.battery_0);
						MyToast.makeText(
								mContext,
								MyResources.getString(mContext,
										R.string.low_power));
					} else if (batteryLevel < 50) {// 1格
						power.setImageResource(R.drawable.battery_1);
					} else if (batteryLevel < 75) {// 2格
						power.setImageResource(R.drawable.battery_2);
					} else if (batteryLevel <= 100) {// 3格
						power.setImageResource(R.drawable.battery_3);
					}
				}
				break;
				
			case 5:// 返回相机存储剩余容量
				// The label is refreshed before the threshold check. The low-space toast repeats
				// on every reply that is still below minSize.
				setSdText();
				// 判断当前存储空间是否足够
				if (spaceFree < minSize) {
					isOk = false;
					MyToast.makeText(mContext,
							MyResources.getString(mContext,
									R.string.no_storage));
				} else {
					isOk = true;
				}
				break;

			// arg1 is the percentage computed in videoCompress; the compression dialog's maximum
			// is 100.
			case DOWNLOAD_VIDEO_PROGRESS_NOTIFY:
				WriteLogToDevice.writeLog("[Normal] -- PbVideoActivity", "receive DOWNLOAD_VIDEO_PROGRESS_NOTIFY progress = " + msg.arg1);
				clipProgressDialog.setProgress(msg.arg1);
				break;
			// Dismisses whichever progress dialog is showing and restarts live playback from
			// AppConstant.playUrl().
			case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
				clipProgressDialog.dismiss();
				startPlay(AppConstant.playUrl());
				break;
			// Opens the editor on the compressed file at outPath: mode 7 goes to
			// MediaPreviewActivity and mode 8 to VideoNewCutActivity.
			case VIDEO_DEAL_COMPLETED:
				//视屏转码完成后调转到编辑界面
				clipProgressDialog.dismiss();
				Intent editIntent = new Intent();
				if (modeType == 7) {//视频短片
					editIntent.setClass(mContext, MediaPreviewActivity.class);
					editIntent.putExtra("file_name", fileName);
					editIntent.putExtra("path", outPath);
				} else if (modeType == 8) {
					editIntent.setClass(mContext,VideoNewCutActivity.class);
					editIntent.putExtra("file_path", fileName);
					editIntent.putExtra("path", outPath);
					// Duration in milliseconds from the last reported recordingTime, so 45 seconds
					// becomes 45000.
					editIntent.putExtra("file_duration",Long.parseLong(""+recordingTime*1000));
				}
				startActivity(editIntent);
				break;
			// Posted by the Downloader. arg1 is added to the dialog's progress, whose maximum is
			// the file size from LoadInfo, so reaching the maximum means the whole file has
			// arrived.
			case 999:// 下载进度
				String fileName = (String) msg.obj;
				int currentProgress = msg.arg1;
				Log.e("","ingFrag.getProgress() = " + clipProgressDialog.getProgress() + ",Max = " + clipProgressDialog.getMax());
				clipProgressDialog.incrementProgressBy(currentProgress);
				if(clipProgressDialog.getProgress() == clipProgressDialog.getMax()){
					clipProgressDialog.dismiss();
					showProgressDialog(R.string.video_deal_processing);
					// Mode 7 re-encodes with libx264, while mode 8 passes "copy" as the video
					// codec.
					if (modeType == 7) {//视频短片
						videoCompress(downloadingFilename, "libx264");
					}else if(modeType == 8){
						videoCompress(downloadingFilename, "copy");
					}
				}
				
				break;
			// Stop state. The preview is restored only when closePreview or showLoad left a
			// background on the surface, the marker that hideLoad clears.
			case 111111:// 停止录像
				start.setImageResource(R.drawable.iv_video_start);
				isRecording = false;
				record_time.setVisibility(View.INVISIBLE);
				// 预览界面可见
				if (mSurfaceView.getBackground() != null) {
					openPreview();
					MyHandler.sendMessage(333333, "", handler);
				}
				break;
			case 333333:// 关闭正在打开界面，开启预览
				hideLoad();
				break;
			case 222222:// 加载中...
				showLoad();
				break;
			case 111112:// 开启录像
				isRecording = true;
				start.setImageResource(R.drawable.iv_video_stop);
				if (isRec) {
					record_time.setVisibility(View.VISIBLE);
					getRecordTime();
				}
				break;
			case 111113:// 照相结束
				MyToast.makeText(
						mContext,
						MyResources.getString(mContext,
								R.string.time_photo_stop));
				start.setImageResource(R.drawable.iv_video_start);
				// 关闭标志位
				isRecording = false;
				openPreview();
				break;
				
			case 111222:// 正在录像
				start.setImageResource(R.drawable.iv_video_stop);
				record_time.setVisibility(View.VISIBLE);
				break;
			// Posted by the status poll for "vf" or "idle". Like 111111, it restores the flags
			// only while the surface still has an overlay background, but it does not hide the
			// overlay itself.
			case 111333:// 外在状态为预览需要将录像状态设置为停止
				start.setImageResource(R.drawable.iv_video_start);
				isRecording = false;
				record_time.setVisibility(View.INVISIBLE);
				// 预览界面可见
				if (mSurfaceView.getBackground() != null) {
					openPreview();
				}
				break;
			case 111444:
				start.setImageResource(R.drawable.iv_video_stop);
				break;

			// Posted by the storage poll in onResume; the camera's answer comes back as message 5.
			case 555555:// 获取sdcard的容量
				if (isOk) {
					mCommandHelper
							.sendGetSpace("free");
				} else {
					showToast(MyResources.getString(mContext,
							R.string.no_sdcard));
				}
				break;
			// Acts only while the screen is resumed and neither a reported recording nor a photo
			// capture is in progress. It then stops the camera viewfinder and forces it to reset.
			case 666666:
				if (isAlive) {
					if (!isRec && !isPhoto) {
						Loading();
						mCommandHelper.sendStopVF();
						mCommandHelper.sendForceResetVF();
					
				}
				}
				break;

			case 777777:// 获取照片快速预览失败
				MyToast.makeText(mContext,
						MyResources.getString(mContext, R.string.fail_get_pic));
				break;
			// Failure toasts posted by onReceiveErrorMessage when a record start (51399) or a
			// record stop (51499) fails.
			case 51399:
				MyToast.makeText(mContext, "启动录像失败");
				break;
			case 51499:
				MyToast.makeText(mContext, "停止录像失败");
				break;
			case 5151:
				// Self-timer countdown. On the first tick countdown equals the configured value and
				// the preview is replaced by that number; later ticks show the remaining count.
				// With a value of 3 the text runs 3, 2, 1, 0. The tick that shows 0 cancels the
				// task and, in mode 5, restarts the preview stream.
				if (countdown == Integer.valueOf(Main.setInfo.getPrecise_selftime())) {
					// On the first tick the number is shown through closePreview's isLong path,
					// which prints the value as text instead of loading a string resource.
					closePreview(countdown, true);
				} else {
					video_loading_text.setText("" + (countdown));
				}
				// Post-decrement: the test uses the value just shown, then lowers countdown for
				// the next tick.
				if (countdown-- == 0) {
					// 关闭定时器
					recordTimeTask.cancel();
					if (modeType == 5) {
						mCommandHelper.sendSetSetting(
								"stream_out_type",
								"rtsp");
						mCommandHelper.sendForceResetVF();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads an "event" int from the message bundle. 260 ends the buffering overlay through
	 * mHandler; 259 and every other value are ignored.
	 */
	private Handler mVlcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.getData() != null) {
				switch (msg.getData().getInt("event")) {
				case 259:
					break;
				case 260:
					// Removing any pending end message first turns a burst of events into a single
					// overlay update.
					mHandler.removeMessages(HANDLER_BUFFER_END);
					mHandler.sendEmptyMessage(HANDLER_BUFFER_END);
					break;
				}
			}
		}
	};

	/**
	 * Runs buffering-overlay changes and surface resizing on the main thread; setSurfaceSize posts
	 * HANDLER_SURFACE_SIZE here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_BUFFER_START:
				showLoadingUtil();
				break;
			case HANDLER_BUFFER_END:
				hideLoadingUtil();
				break;
			case HANDLER_SURFACE_SIZE:
				changeSurfaceSize();
				break;
			}
		}
	};

	/**
	 * Name after the last '/' of the download address. startDownload sets it, and it is passed to
	 * the editing screens.
	 */
	String fileName = null;
	/**
	 * Chosen once when the activity is built, so every compression in one instance writes to the
	 * same file.
	 */
	private String outPath = GlobalApp.Cpath + "/compress" + System.currentTimeMillis() + GlobalApp.fileAddMP4;
	/**
	 * A static listener class that holds the activity only through a weak reference, so a pending
	 * player event does not keep a finished activity reachable.
	 */
	private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

	String cmd;
	/**
	 * Static toggle for mode 4. The first press starts a capture and the next press sends
	 * sendContinueCaptureStop.
	 */
	private static boolean isBurstPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initialize();
		
	}

	/**
	 * Order matters: initView finds the views that initSetup attaches listeners to, and
	 * initPreview creates the player that onResume binds with vlcSetSurface.
	 */
	private void initialize() {
		mContext = this;
		GlobalApp.addEventActivity(mContext);
		initTitle();
		initView();
		initSetup();
		initPreview();
	}

	private void initTitle() {
		title_back = (ImageView) findViewById(R.id.title_back);
		setting = (ImageView) findViewById(R.id.setting);
	}

	private void initView() {
		photo_burst_mode = (ImageView) findViewById(R.id.photo_burst_mode);
		photo_burst_mode.setVisibility(View.GONE);
		video_mode_status = (LinearLayout) findViewById(R.id.video_mode_status);
		video_nomal_mode = (ImageView) findViewById(R.id.video_nomal_mode);
		video_time_mode = (ImageView) findViewById(R.id.video_time_mode);
		video_slow_mode = (ImageView) findViewById(R.id.video_slow_mode);
		video_loop_mode = (ImageView) findViewById(R.id.video_loop_mode);
		video_10s_mode = (ImageView) findViewById(R.id.video_10s_mode);
		video_free_mode = (ImageView) findViewById(R.id.video_free_mode);
		photo_mode_status = (LinearLayout) findViewById(R.id.photo_mode_status);
		photo_normal_mode = (ImageView) findViewById(R.id.photo_normal_mode);
		photo_burst_mode = (ImageView) findViewById(R.id.photo_burst_mode);
		photo_self_mode = (ImageView) findViewById(R.id.photo_self_mode);
		photo_time_mode = (ImageView) findViewById(R.id.photo_time_mode);
		video_resolution_text = (TextView) findViewById(R.id.video_resolution_text);
		// Wifi状态、电量和存储容量
		sd_text = (TextView) findViewById(R.id.sd_text);
		wifi_level = (ImageView) findViewById(R.id.wifi_level);
		power = (ImageView) findViewById(R.id.power);
		// 拍照、录像
		image_list = (ImageView) findViewById(R.id.image_list);
		start = (ImageView) findViewById(R.id.start);
		iv_modle = (ImageView) findViewById(R.id.iv_modle);// 照相模式
		iv_modle_video = (ImageView) findViewById(R.id.iv_modle_video);// 视频模式
		// 录像时长
		record_time = (TextView) findViewById(R.id.record_time);
		// 播放视屏
		video_root = (RelativeLayout) findViewById(R.id.video_root);
		mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);
		mSurfaceHolder = mSurfaceView.getHolder();
		
		mLoadingView = findViewById(R.id.video_loading);
		video_loading_progress = (ProgressBar) findViewById(R.id.video_loading_progress);
		video_loading_text = (TextView) findViewById(R.id.video_loading_text);
	}

	/**
	 * The first command sends the current date from MyGetDate.getdate() as camera_clock, so the
	 * camera clock is set each time this screen is created.
	 */
	private void initSetup() {
		dialogList = new ArrayList<String>();
		// 发送命令
		mCommandHelper = new AmbaCommandHelper(this);
		mContext.mCommandHelper.sendSetSetting(
				"camera_clock", MyGetDate.getdate());
		getSharedPreferences(AppConstant.CAMERAINFO, MODE_PRIVATE).getString("ssid", "");
		// 设置点击事件
		title_back.setOnClickListener(this);
		video_resolution_text.setOnClickListener(this);
		setting.setOnClickListener(this);
		image_list.setOnClickListener(this);
		start.setOnClickListener(this);
		iv_modle.setOnClickListener(this);
		iv_modle_video.setOnClickListener(this);
		
	  }

	/**
	 * releasePlayer first frees a LibVLC left in the static field by an earlier instance. The
	 * options turn off audio, keep late frames instead of dropping or skipping them, and enable
	 * verbose logging; audio output is also set to an empty name.
	 */
	private void initPreview() {
		releasePlayer();
		try {
			ArrayList<String> options = new ArrayList<String>();
			options.add("--no-audio");
			options.add("--no-drop-late-frames");
			options.add("--no-skip-frames");
			options.add("-vvv");
			libvlc = new LibVLC(this, options);
			mediaPlayer = new MediaPlayer(libvlc);
			mediaPlayer.setEventListener(mPlayerListener);
			mediaPlayer.setAudioOutput("");
		} catch (Exception e) {
			Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * While isRecording is set, leaving the screen, opening the list, changing modes and opening
	 * settings are all refused with a toast.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 退出
		case R.id.title_back:
			if (isRecording) {
				MyToast.makeText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				showConfirmDialog();
			}
			break;
		// 进入缓存图像界面
		case R.id.image_list:
			if (isRecording) {
				MyToast.makeText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				startActivity(new Intent(mContext, MovieListActivity.class));
			}
			break;
		// 开启停止相机
		case R.id.start:
			// 如果存储空间无法录像则提示
			if(isOk){
				// With isOk true, the zero-space and low-space toasts only warn; the press still
				// goes on to startRecording unless the short-video checks below return.
				if(spaceFree == 0){
					showToast(MyResources.getString(mContext, R.string.no_sdcard));
				}else if(spaceFree < minSize){
					showToast(MyResources.getString(mContext, R.string.no_storage));
				}
				// A second press during a short video is refused in mode 7, and in mode 8 until 30
				// seconds are recorded. At recordingTime 12 a toast appears; at 30 the stop goes
				// through.
				if (isRecording && !isPhoto) {
					if (modeType == 7) {
						Toast.makeText(mContext, R.string.video_short_recording,Toast.LENGTH_SHORT).show();
						return;
					} else if (modeType == 8) {
						if (recordingTime < 30) {
							Toast.makeText(mContext, R.string.video_free_recording,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				startRecording();
			} else {
				showToast(MyResources.getString(mContext, R.string.no_sdcard));
			}
			break;
		
			
		// 照相模式弹窗
		case R.id.iv_modle:
			 if (isRecording) {
				MyToast.makeText(mContext, MyResources.getString(mContext, R.string.recording));
			 } else {
				// 进入选择模式页面
				Intent intent = new Intent(this, SelectModeActivity.class);
				intent.putExtra("selectmode", modeType);
				intent.putExtra("isClickPhoto", true);
				startActivityForResult(intent, AppConstant.SELECT_MODE_CODE);
			 }
			break;
		// 视屏模式弹窗
		case R.id.iv_modle_video:
		 if (isRecording) {
			 MyToast.makeText(mContext, MyResources.getString(mContext, R.string.recording));
		 } else {
		// 进入选择模式页面
		Intent intent = new Intent(this, SelectModeActivity.class);
		intent.putExtra("selectmode", modeType);
		intent.putExtra("isClickPhoto", false);
		startActivityForResult(intent, AppConstant.SELECT_MODE_CODE);
		}
			break;
		// 进入相机设置界面
		case R.id.setting:
			if (isRecording) {
				MyToast.makeText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				startActivity(new Intent(mContext, SettingActivity.class));
			}
			break;
		}
	}

	/**
	 * 拍照 录像开启
	 */
	private void startRecording() {
		// Records the operation first, which happens only when uploads are enabled, then
		// dispatches on modeType. The video modes share recordCommand, which toggles between
		// starting and stopping.
		collectOperation();
		switch (modeType) {
		case 1:// 录像
		case 2:// 定时录像
		case 7:// 短视频
		case 8:// 自由短视频
		case 10:// 轮回录像
		case 9:// 慢动作
			// 定时录像先关闭预览
			if (modeType == 2) {
				// Timed video covers the preview for the whole recording, because recordCommand
				// leaves the viewfinder running in this mode.
				closePreview(R.string.recording_time, false);
			}
			recordCommand();
			break;
		// Single photo. The preview stream restarts when the AMBA_TAKE_PHOTO reply arrives.
		case 3:
			photoCommand();
			mCommandHelper.sendTakePhoto();
			break;
		case 4:
			photoCommand();
			// Flips on each press, so the flag tells whether a continuous capture is currently
			// running.
			if(!isBurstPhoto){
				isBurstPhoto = true;
				mCommandHelper.sendTakePhoto();
			}else{
				isBurstPhoto = false;
				mCommandHelper.sendContinueCaptureStop();
			}
			break;
		case 5:
			// 自拍
			photoCommand();
			mCommandHelper.sendTakePhoto();
			break;
		case 6:
			// 连拍
			photoCommand();
			mCommandHelper.sendTakePhoto();
			break;
		default:
			break;
		}
		// 重新开启预览流
		if (modeType != 3 && modeType != 5 && modeType != 6) {
			mCommandHelper.sendSetSetting("stream_out_type",
					"rtsp");
			mCommandHelper.sendResetVF();
		}

	}

	/**
	 * Stops local playback and the camera viewfinder before a capture. In every mode but the
	 * self-timer, and only when not already recording, it sets isPhoto and covers the preview; the
	 * self-timer shows its countdown instead.
	 */
	private void photoCommand() {
		if (mediaPlayer != null) {
			stopPlay();
		}
		Log.e("", "Preview isRecording = " + isRecording + ",isPhoto = " + isPhoto);
		mCommandHelper.sendStopVF();
		setType = 1;
		if (modeType != 5 && !isRecording) {
			isPhoto = true;
			closePreview(R.string.photoing, false);
		}
	}

	/**
	 * 录像开启
	 */
	private void recordCommand() {
		// Timed mode (2) leaves the viewfinder running. A start asks for rtsp output and resets
		// the viewfinder before sendStartRecord. A stop sends only sendStopRecord, and the stop
		// reply clears isRecording later.
		if (modeType != 2) {
			mCommandHelper.sendStopVF();
		}
		setType = 1;
		if (!isRecording) {
			loadingTime = 2500;
			if (modeType != 2) {
				mCommandHelper.sendSetSetting(
						"stream_out_type",
						"rtsp");
				mCommandHelper.sendResetVF();
				
			}
			// 开始录像
			mCommandHelper.sendStartRecord();
		} else {	
			loadingTime = 300;
			// 保存录像
			mCommandHelper.sendStopRecord();
		}
	}

	/**
	 * The result code, not the request code, is compared with SELECT_MODE_CODE, and data must then
	 * be non-null. Each branch updates Main.setInfo and sends at most one or two settings. When
	 * nothing needs to change it calls setResolution directly; otherwise the icons refresh through
	 * message 2 when the camera replies.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == AppConstant.SELECT_MODE_CODE) {
			// 获取拍照或者视屏类型
			modeType = data.getIntExtra(AppConstant.MODE_KEY, 0);
			Log.e("", "onActivityResult Main.setInfo = " + Main.setInfo + ",modeType = " + modeType);
			switch (modeType) {
			case 1:
				// 普通录像
			case 7:
				// 短视频
			case 8:
				// 自由短视频
				setType = 1;
				isVideoMode = true;
				// 视频模式
				Main.setInfo.setSystem_mode("record");
				// The else-if chain switches off only the first active option among slow motion,
				// timelapse and loop on each selection.
				if (!Main.setInfo.getSlow_video().equals("off")) {// 关闭慢动作
					Main.setInfo.setSlow_video("off");
					mCommandHelper.sendSetSetting("slow_motion", "off");
				} else if (!Main.setInfo.getTimelapse_video().equals("off")) {
					// 关闭定时录像
					Main.setInfo.setTimelapse_video("off");
					mCommandHelper.sendSetSetting("timelapse_video", "off");
				} else if (!Main.setInfo.getLoop_video().equals("off")) {
					// 关闭循环录像
					Main.setInfo.setLoop_video("off");
					mCommandHelper.sendSetSetting("loop_back",
							"off");
				} else {
					setResolution();
				}
				break;
			case 2:
				setType = 1;
				isVideoMode = true;
				// 视频模式
				Main.setInfo.setSystem_mode("record");
				// 定时录像
				if (Main.setInfo.getTimelapse_video().equals("off")) {
					// 关闭循环录像
					Main.setInfo.setLoop_video("off");
					// 开启定时录像
					Main.setInfo.setTimelapse_video("1");
					// 关闭慢动作
					Main.setInfo.setSlow_video("off");
					// Only timelapse_video is sent to the camera; the loop and slow-motion values
					// are cleared locally.
					mCommandHelper.sendSetSetting("timelapse_video", "1");
				} else {
					setResolution();
				}
				break;
			case 3:
				setType = 1;
				isVideoMode = false;
				// 拍照模式
				Main.setInfo.setSystem_mode("capture");
				// 连拍
				if (!Main.setInfo.getBurst_capture_number().equals("off")) {// 关闭连拍
					// Single photo switches off at most one of burst, self-timer or timed photo
					// per selection, checked in that order.
					Main.setInfo.setBurst_capture_number("off");
					mCommandHelper.sendSetSetting("photo_burst",
							"off");

				} else if (!Main.setInfo.getPrecise_selftime().equals("off")) {
					// 关闭自拍
					Main.setInfo.setPrecise_selftime("off");
					mCommandHelper.sendSetSetting("photo_selftimer",
							"off");
				} else if (!Main.setInfo.getPrecise_cont_time().equals("off")) {
					// 关闭定时
					Main.setInfo.setPrecise_cont_time("off");
					mCommandHelper.sendSetSetting("timelapse_photo", "off");
				} else {
					setResolution();
				}
				break;
			case 4:
				setType = 1;
				isVideoMode = false;
				// 拍照模式
				Main.setInfo.setSystem_mode("capture");
				// 定时
				if (Main.setInfo.getPrecise_cont_time().equals("off")) {
					// 设置定时
					Main.setInfo.setPrecise_cont_time("1");
					mCommandHelper.sendSetSetting("timelapse_photo", "1");
				} else {
					setResolution();
				}
				break;
			case 5:
				setType = 1;
				isVideoMode = false;
				// 拍照模式
				Main.setInfo.setSystem_mode("capture");
				// 自拍
				if (Main.setInfo.getPrecise_selftime().equals("off")) {
					Main.setInfo.setBurst_capture_number("off");
					// The self-timer is enabled with "3", which onReceiveNotification later reads
					// as the starting value of the countdown.
					Main.setInfo.setPrecise_selftime("3");
					mCommandHelper.sendSetSetting("photo_selftimer",
							"3");
				} else {
					setResolution();
				}
				break;
			case 6:
				setType = 1;
				isVideoMode = false;
				// 拍照模式
				Main.setInfo.setSystem_mode("capture");
				// 连拍
				if (Main.setInfo.getBurst_capture_number().equals("off")) {
					Main.setInfo.setPrecise_selftime("off");
					// Burst is enabled with "3", which setResolution shows with the three-photo
					// burst icon.
					Main.setInfo.setBurst_capture_number("3");
					mCommandHelper.sendSetSetting("photo_burst",
							"3");
				} else {
					setResolution();
				}
				break;
			case 9:
				setType = 1;
				isVideoMode = true;
				// 视频模式
				Main.setInfo.setSystem_mode("record");
				// 慢动作
				if (Main.setInfo.getSlow_video().equals("off")) {// 开启慢动作
					Main.setInfo.setLoop_video("off");
					Main.setInfo.setTimelapse_video("off");
					Main.setInfo.setSlow_video("on");
					mCommandHelper.sendSetSetting("slow_motion", "on");
				}
				// A resolution containing "30P", such as "1920x1080 30P 16:9", or no resolution at
				// all, is replaced by "1920x1080 60P 16:9" on both sides. Any other value goes
				// straight to setResolution.
				if (Main.setInfo.getVideo_resolution() != null) {
					if (Main.setInfo.getVideo_resolution().contains("30P")) {
						Main.setInfo.setVideo_resolution("1920x1080 60P 16:9");
						mCommandHelper.sendSetSetting("video_resolution",
								"1920x1080 60P 16:9");
					} else {
						setResolution();
					}
				} else {
					Main.setInfo.setVideo_resolution("1920x1080 60P 16:9");
					mCommandHelper.sendSetSetting("video_resolution",
							"1920x1080 60P 16:9");
				}
				break;
			case 10:
				setType = 1;
				isVideoMode = true;
				Main.setInfo.setSystem_mode("record");
				// 轮回录像
				if (Main.setInfo.getLoop_video().equals("off")) {
					// 开启循环录像
					Main.setInfo.setLoop_video("2");
					// 定时关闭
					Main.setInfo.setTimelapse_video("off");
					// 慢动作关闭
					Main.setInfo.setSlow_video("off");
					// Loop recording is enabled with the value "2"; timelapse and slow motion are
					// cleared only locally.
					mCommandHelper.sendSetSetting("loop_back",
							"2");
				} else {
					setResolution();
				}
				break;
			}
		}
	}

	/**
	 * Failure replies are handled only when they carry a JSON object. A failed viewfinder reset is
	 * still handled much like a finished one, but playback restarts only when the camera status is
	 * "vf" and the player is idle.
	 */
	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject object) {
		Log.e("", "onReceiveErrorMessage msg = " + msg);
		if(object != null){
			switch (msg.getCommand()) {
			case AmbaCommand.AMBA_BOSS_RESETVF:
				if (modeType != 2) {
					MyHandler.sendMessage(111111, "", handler);
				}
				Loading();
				Log.e("", "259 mMediaPlayer.playMRL");
				if(GlobalApp.app_status.equals("vf")){
					if(mediaPlayer != null){
						if(!mediaPlayer.isPlaying()){
							startPlay(AppConstant.playUrl());
						}
					}
				}
				 MyHandler.sendMessage(25999, null, handler);
				break;
			case AmbaCommand.AMBA_STOP_VF:
				MyHandler.sendMessage(26099,null, handler);
				break;
			case AmbaCommand.AMBA_RECORD_START:// 启动录像失败
				MyHandler.sendMessage(51399, null, handler);
				break;
			case AmbaCommand.AMBA_RECORD_STOP:// 停止录像失败
				MyHandler.sendMessage(51499, null, handler);
				break;
			}
		}
	}
	/**
	 * Replies without a JSON object are ignored. Each handled command stores its value in a field
	 * and posts a code, so that handler does the view work.
	 */
	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject object) {
		Log.e("", "onReceiveMessage msg = " + msg);
		if (object == null) {
			return;
		}
		switch (msg.getCommand()) {
		case AmbaCommand.AMBA_GET_SETTING:
			option = object.optString("param");
			MyHandler.sendMessage(1, null, handler);
			break;
		case AmbaCommand.AMBA_SET_SETTING:
			MyHandler.sendMessage(2, object.optString("param"), handler);
			break;
		case AmbaCommand.AMBA_GET_SPACE:// 返回相机存储剩余容量
			spaceFree = object.optLong("param");
			MyHandler.sendMessage(5, null, handler);
			break;
		//获取视频分辨率列表
		case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS:
			try {
				// If the reply has no options array, the previous contents of dialogList are sent
				// unchanged.
				JSONArray array = object.optJSONArray("options");
				if (array != null) {
					dialogList.clear();
					for (int i = 0; i < array.length(); i++) {
						String item = array.opt(i).toString();
						dialogList.add(item);
					}
					// 列表含2560x1440 30P 16:9时去掉最后两项
					if (dialogList.contains("2560x1440 30P 16:9")) {
						// For example, a reply of six options that includes "2560x1440 30P 16:9"
						// leaves the first four.
						dialogList.remove(dialogList.size() - 1);
						dialogList.remove(dialogList.size() - 1);
					}
				}
			
				MyHandler.sendMessage(9, dialogList,handler);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
			//电量
		case AmbaCommand.AMBA_GET_BATTERY_LEVEL:// 返回当前相机电池电量
			batteryLevel = object.optInt("param");
			if (object.optString("type").equals("adapter")) {
				isAdapter = true;
			} else {
				isAdapter = false;
			}
			MyHandler.sendMessage(13, "", handler);
			break;
		// Single photo restarts the rtsp stream with a forced viewfinder reset as soon as the
		// camera confirms the shot.
		case AmbaCommand.AMBA_TAKE_PHOTO:
			if (modeType == 3) {
				mCommandHelper.sendSetSetting("stream_out_type",
						"rtsp");
				mCommandHelper.sendForceResetVF();
			}
			break;
		// A successful viewfinder reset restarts live playback every time. In every mode except
		// timed video, message 111111 also restores the preview state.
		case AmbaCommand.AMBA_BOSS_RESETVF:
			if (modeType != 2) {
				MyHandler.sendMessage(111111, "", handler);
			}
			Loading();
			Log.e("", "259 mMediaPlayer.playMRL");
			startPlay(AppConstant.playUrl());
			break;
		case AmbaCommand.AMBA_STOP_VF:
			break;
		// 启动录像
		case AmbaCommand.AMBA_RECORD_START:
				// isRecording is set here, from the camera's confirmation, not when the button is
				// pressed.
				isRecording = true;
				MyHandler.sendMessage(513, null, handler);
				// 开启获得录像时长
				getRecordTime();
				break;
		// Cancelling the task ends the record-time polling before the stop is handled on the main
		// thread.
		case AmbaCommand.AMBA_RECORD_STOP:// 停止录像
			isRecording = false;
			if (recordTimeTask != null) {
				recordTimeTask.cancel();
			}
			MyHandler.sendMessage(514,object.optString("param"), handler);
			break;
			//录制时长
		case AmbaCommand.AMBA_GET_RECORD_TIME:
			recordingTime = object.optLong("param");
			MyHandler.sendMessage(515, null, handler);
			break;
		}
	}

	/** 设置sdcard容量 */
	private void setSdText() {
		// spaceFree is treated as kilobytes. 3145728 gives mSize 3072 and free 3.0, shown as
		// "3.0G". Below 1024 the raw value is shown with "K", so 800 becomes "800.0K".
		long mSize = spaceFree / 1024;
		float free = mSize / 1024f;
		String playStats = "";
		if (mSize > 0) {
			if (free > 0) {
				playStats = String.format("%.1f", free) + "G";
			} else {
				playStats = String.format("%.1f", (float) mSize) + "M";
			}
		} else {
			playStats = String.format("%.1f", (float) spaceFree) + "K";
		}
		sd_text.setText(playStats);
	}

	/** 開啟定時器獲取錄制時間 */
	private void getRecordTime() {
		// Cancelling keeps a single task on recordTimer, and it also ends a running self-timer
		// countdown. The new task fires at once and then every 500 ms, but asks for the time only
		// while isRecording is true.
		if (recordTimeTask != null) {
			recordTimeTask.cancel();
		}
		recordTimeTask = new TimerTask() {// 定时任务
			public void run() {
				if (isRecording) {
					mCommandHelper.sendGetRecordTime();
				}
			}
		};
		// 用定时任务等待0秒,之后每隔500ms执行一次
		recordTimer.schedule(recordTimeTask, 0, 500);
	}

	/** 顯示錄制時間 */
	private void showRecordTime() {
		// 转化为时分秒
		int ihour = (int) (recordingTime / 3600);
		// Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Past
		// 99 hours the hour field grows to three digits.
		int iminute = (int) ((recordingTime % 3600) / 60);
		int isecond = (int) ((recordingTime % 3600) % 60);
		// 强转为字符串
		String shour = ihour + "";
		String sminute = iminute + "";
		String ssecond = isecond + "";
		// 判断时分秒是否少于两位
		shour = ihour < 10 ? "0" + shour : shour;
		sminute = iminute < 10 ? "0" + sminute : sminute;
		ssecond = isecond < 10 ? "0" + ssecond : ssecond;
		// 拼接时间字符串
		String str = shour + ":" + sminute + ":" + ssecond;
		// 显示录制时间
		record_time.setText(str);
	}

	/** 設置拍攝模式圖片和分辨率 */
	private void setResolution() {
		// First highlights the active mode's icon in the video or photo status bar. Then it fills
		// the resolution label and resizes the preview from the aspect ratio in the video
		// resolution or photo size text.
		switch (modeType) {
		case 1:
			// 普通录像
			photo_mode_status.setVisibility(View.GONE);
			video_mode_status.setVisibility(View.VISIBLE);
			video_nomal_mode.setImageResource(R.drawable.video_normal_mode_select);
			video_time_mode.setImageResource(R.drawable.video_time_mode);
			video_slow_mode.setImageResource(R.drawable.video_slow);
			video_loop_mode.setImageResource(R.drawable.video_loop);
			video_10s_mode.setImageResource(R.drawable.video_10s);
			video_free_mode.setImageResource(R.drawable.video_free_mode);
			
			break;
		case 2:
			// 选择定时录像
			photo_mode_status.setVisibility(View.GONE);
			video_mode_status.setVisibility(View.VISIBLE);
			video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
			video_time_mode.setImageResource(R.drawable.video_time_mode_select);
			video_slow_mode.setImageResource(R.drawable.video_slow);
			video_loop_mode.setImageResource(R.drawable.video_loop);
			video_10s_mode.setImageResource(R.drawable.video_10s);
			video_free_mode.setImageResource(R.drawable.video_free_mode);
			
			break;
		case 3:
			// 选择普通拍照
			photo_mode_status.setVisibility(View.VISIBLE);
			video_mode_status.setVisibility(View.GONE);
			photo_normal_mode.setImageResource(R.drawable.photo_mode_normal_active);
			// The burst icon follows the stored burst count ("off" or "3", "5", "10") in its
			// disabled form; only mode 6 uses the active form.
			if (Main.setInfo.getBurst_capture_number().equals("off") || Main.setInfo.getBurst_capture_number().equals("3")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_3_disabled);
			} else if (Main.setInfo.getBurst_capture_number().equals("5")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_5_photo_disabled);
			} else if (Main.setInfo.getBurst_capture_number().equals("10")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_10_photo_disabled);
			}
			photo_self_mode.setImageResource(R.drawable.photo_mode_self_disabled);
			photo_time_mode.setImageResource(R.drawable.photo_mode_time_disabled);
			break;
		case 4:
			// 定时拍照
			video_mode_status.setVisibility(View.GONE);
			photo_mode_status.setVisibility(View.VISIBLE);
			photo_normal_mode.setImageResource(R.drawable.photo_mode_normal_disabled);
			if (Main.setInfo.getBurst_capture_number().equals("off") || Main.setInfo.getBurst_capture_number().equals("3")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_3_disabled);
			} else if (Main.setInfo.getBurst_capture_number().equals("5")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_5_photo_disabled);
			} else if (Main.setInfo.getBurst_capture_number().equals("10")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_10_photo_disabled);
			}
			photo_self_mode.setImageResource(R.drawable.photo_mode_self_disabled);
			photo_time_mode.setImageResource(R.drawable.photo_mode_time_active);
			break;
		case 5:
			// 自拍
			video_mode_status.setVisibility(View.GONE);
			photo_mode_status.setVisibility(View.VISIBLE);
			photo_normal_mode.setImageResource(R.drawable.photo_mode_normal_disabled);
			if (Main.setInfo.getBurst_capture_number().equals("off") || Main.setInfo.getBurst_capture_number().equals("3")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_3_disabled);
			} else if (Main.setInfo.getBurst_capture_number().equals("5")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_5_photo_disabled);
			} else if (Main.setInfo.getBurst_capture_number().equals("10")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_10_photo_disabled);
			}
			photo_self_mode.setImageResource(R.drawable.photo_mode_self_active);
			photo_time_mode.setImageResource(R.drawable.photo_mode_time_disabled);
			break;
		case 6:
			// 连拍
			video_mode_status.setVisibility(View.GONE);
			photo_mode_status.setVisibility(View.VISIBLE);
			photo_normal_mode.setImageResource(R.drawable.photo_mode_normal_disabled);
			if (Main.setInfo.getBurst_capture_number().equals("off") || Main.setInfo.getBurst_capture_number().equals("3")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_3_active);
			} else if (Main.setInfo.getBurst_capture_number().equals("5")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_5_photo_active);
			} else if (Main.setInfo.getBurst_capture_number().equals("10")) {
				photo_burst_mode.setImageResource(R.drawable.photo_mode_burst_10_photo_active);
			}
			photo_self_mode.setImageResource(R.drawable.photo_mode_self_disabled);
			photo_time_mode.setImageResource(R.drawable.photo_mode_time_disabled);
			break;
		case 7:
			// 短视频模式
			photo_mode_status.setVisibility(View.GONE);
			video_mode_status.setVisibility(View.VISIBLE);
			video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
			video_time_mode.setImageResource(R.drawable.video_time_mode);
			video_slow_mode.setImageResource(R.drawable.video_slow);
			video_loop_mode.setImageResource(R.drawable.video_loop);
			video_10s_mode.setImageResource(R.drawable.video_10s_select);
			video_free_mode.setImageResource(R.drawable.video_free_mode);
			
			break;
		case 8:
			// 自由短视频模式
			photo_mode_status.setVisibility(View.GONE);
			video_mode_status.setVisibility(View.VISIBLE);
			video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
			video_time_mode.setImageResource(R.drawable.video_time_mode);
			video_slow_mode.setImageResource(R.drawable.video_slow);
			video_loop_mode.setImageResource(R.drawable.video_loop);
			video_10s_mode.setImageResource(R.drawable.video_10s);
			video_free_mode.setImageResource(R.drawable.video_free_mode_select);
			
			break;
		case 9:
			// 慢动作
			photo_mode_status.setVisibility(View.GONE);
			video_mode_status.setVisibility(View.VISIBLE);
			video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
			video_time_mode.setImageResource(R.drawable.video_time_mode);
			video_slow_mode.setImageResource(R.drawable.video_slow_select);
			video_loop_mode.setImageResource(R.drawable.video_loop);
			video_10s_mode.setImageResource(R.drawable.video_10s);
			video_free_mode.setImageResource(R.drawable.video_free_mode);
			break;
		case 10:
			// 轮回录像
			photo_mode_status.setVisibility(View.GONE);
			video_mode_status.setVisibility(View.VISIBLE);
			video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
			video_time_mode.setImageResource(R.drawable.video_time_mode);
			video_slow_mode.setImageResource(R.drawable.video_slow);
			video_loop_mode.setImageResource(R.drawable.video_loop_select);
			video_10s_mode.setImageResource(R.drawable.video_10s);
			video_free_mode.setImageResource(R.drawable.video_free_mode);			
			break;
			default:
				break;
		}
		Log.e("", "modeType = " + modeType + ",isVideoMode = " + isVideoMode + ",Video_resolution = " + Main.setInfo.getVideo_resolution() 
				+ ",Photo_size = " + Main.setInfo.getPhoto_size());
		if(isVideoMode){
			iv_modle_video.setImageResource(R.drawable.video_capture_active);
			iv_modle.setImageResource(R.drawable.photo_capture_disabled);
			try {
				String resolution = Main.setInfo.getVideo_resolution();
				if (resolution != null) {
					video_resolution_text.setText(resolution);
					// 取分辨率后面的刷新率和长宽比
					int pIndex = resolution.indexOf("P");
					// For "1920x1080 60P 16:9", pIndex is 12. The three characters before it trim
					// to 60, the text between 'P' and ':' gives 16 and the text after ':' gives 9,
					// so setLayout receives 16 and 9.
					int colonIndex = resolution.indexOf(":");
					if (pIndex > 0 && colonIndex > 0) {
						int frameRate = Integer.parseInt(resolution.substring(pIndex - 3, pIndex).trim());
						// Frame rates of 120 or 240 bring up a long toast about the preview.
						if (frameRate == 120 || frameRate == 240) {
							Toast.makeText(mContext, R.string.close_preview,Toast.LENGTH_LONG).show();
						}
						if (colonIndex > 0) {
							int width = Integer.valueOf(resolution.substring(pIndex+ 1, colonIndex).trim());
							int height = Integer.valueOf(resolution.substring(colonIndex + 1).trim());
							setLayout(width, height);
						}
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else{
			iv_modle_video.setImageResource(R.drawable.video_capture_disabled);
			iv_modle.setImageResource(R.drawable.photo_capture_active);
			try {
				String resolution = Main.setInfo.getPhoto_size();
				if (resolution != null && resolution.contains("(")&&resolution.length()>5) {
					String sizeText = resolution.replace("(", "").replace(")", "");
					// For a size ending in "(4:3)", such as "12M (4:3)", sizeText is "12M 4:3" and
					// ratioLength is 4, so the label shows "12M ". The ratio comes from the two
					// chars before ':' (without a '(' among them) and the text up to ')'.
					int ratioLength = resolution.length()-5;
					video_resolution_text.setText(sizeText.substring(0, ratioLength));
					int colonIndex = resolution.indexOf(":");
					int parenIndex = resolution.indexOf(")");
					if (colonIndex > 0) {
						// The two characters before ':', with any '(' removed, give the width
						// part: "(4:3)" yields 4 and "(16:9)" yields 16. The text up to ')' gives
						// the height part.
						int width = Integer.valueOf(resolution.substring(colonIndex - 2, colonIndex).replace("(", "").trim());
						int height = Integer.valueOf(resolution.substring(colonIndex + 1, parenIndex).trim());
						setLayout(width, height);
					}
				}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			}
		}
	}

	/**
	 * width and height are aspect-ratio parts, not pixels. In portrait the preview keeps the
	 * screen width and gets a matching height, so a 1080-pixel-wide screen at 16:9 gets 1080 * 9 /
	 * 16 = 607; in landscape it takes the full screen height.
	 */
	private void setLayout(int width, int height) {
		int windowWidth = ScreenUtils.getScreenWidth(mContext);
		int windowHeight = height * windowWidth / width;
		int screenHeight = ScreenUtils.getScreenHeight(mContext);
		// 获取当前屏幕是横屏还是竖屏
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if(isPortrait){
			// 竖屏按比例计算预览高度
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowWidth, windowHeight);
			video_root.setLayoutParams(params);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, windowHeight);
			mSurfaceView.setLayoutParams(layoutParams);
		} else {
			// 横屏全屏显示
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowWidth, screenHeight);
			video_root.setLayoutParams(params);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mSurfaceView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Any notification in self-timer mode starts the countdown at the stored self-timer value. The
	 * first 5151 tick comes after 500 ms and the rest one second apart. Other modes ignore
	 * notifications.
	 */
	@Override
	public void onReceiveNotification(JSONObject object) {
		
		if (modeType == 5) {// 自拍
			countdown = Integer.valueOf(Main.setInfo.getPrecise_selftime());
			// 取消任务
			if (recordTimeTask != null) {
				recordTimeTask.cancel();
			}
			recordTimeTask = new TimerTask() {
				public void run() {
					MyHandler.sendMessage(5151, "", handler);
				}
			};
			// 用定时任务等待500毫秒,之后每隔1秒执行一次
			recordTimer.schedule(recordTimeTask, 500, 1000);
		}
	}

	/** 恢复预览标志位 */
	private void openPreview() {
		// 恢复标志位
		isPhoto = false;
		isRecord = false;
		isRec = false;
		record_time.setVisibility(View.INVISIBLE);
	}

	/** 关闭预览，显示提示 */
	private void closePreview(int resource, boolean isLong) {
		// The black background also serves as the marker that 111111 and 111333 test for. The
		// spinner is hidden so only the text shows. With isLong the int is printed as a number;
		// otherwise it is read as a string resource.
		mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
		mLoadingView.setVisibility(View.VISIBLE);
		video_loading_progress.setVisibility(View.GONE);
		if (isLong) {
			video_loading_text.setText(""+resource);
		} else {
			video_loading_text.setText(MyResources.getString(mContext,resource));
		}

	}
	/** 顯示LOAD */
	private void showLoad() {
		mLoadingView.setVisibility(View.VISIBLE);
		mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
		video_loading_progress.setVisibility(View.VISIBLE);
		video_loading_text.setText(MyResources.getString(mContext, R.string.video_layout_loading));
	}
	/** 隱藏LOAD */
	private void hideLoad() {
		// Clearing the background both uncovers the video and removes the marker that 111111 and
		// 111333 check.
		mSurfaceView.setBackground(null);
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Rebinds the player to the surface and settles modeType. It then starts the storage, battery,
	 * status and burst-completion threads and the frame-delay timer, all of which stop once
	 * onPause clears isAlive.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		geTimes = 0;
		isAlive = true;
		setType = 0;
		mSurfaceView.setKeepScreenOn(true);
		// mediaPlayer must already exist from initPreview. vlcSetSurface detaches any earlier
		// views before attaching this surface.
		vlcSetSurface(mSurfaceView);
		// Only the first resume after Main.isFirst is set derives the mode from the camera's
		// Rec_mode text; later resumes derive it from the individual settings below.
		if (Main.isFirst) {
			Main.isFirst = false;
			initUiPreview();
		} else {
			if (isVideoMode) {
				// Re-derives the mode from the camera settings. For video, loop wins over
				// timelapse and timelapse over slow motion; with all three off, modeType keeps its
				// value (1, 7 or 8). For photos, burst wins over self-timer and self-timer over
				// timed photos; with all three off it is 3.
				if (!Main.setInfo.getLoop_video().equals("off")) {
					modeType = 10;
				} else if (!Main.setInfo.getTimelapse_video().equals("off")) {
					modeType = 2;
				} else if (!Main.setInfo.getSlow_video().equals("off")) {
					modeType = 9;
				}
			} else {
				if (!Main.setInfo.getBurst_capture_number().equals("off")) {
					modeType = 6;
				} else if (!Main.setInfo.getPrecise_selftime().equals("off")) {
					modeType = 5;
				} else if (!Main.setInfo.getPrecise_cont_time().equals("off")) {
					modeType = 4;
				} else {
					modeType = 3;
				}
			}
		}

		// Asks for free space at once. After 800 ms it marks storage unusable if the value is
		// still 0, then queries about every 40 seconds (two 20-second sleeps), with an extra query
		// when the value is 0 at the midpoint.
		new Thread() {
			public void run() {
				try {
					MyHandler.sendMessage(555555, null, handler);
					sleep(800);
					if (spaceFree == 0) {
						isOk = false;
					}
					while (isAlive) {
						MyHandler.sendMessage(555555, null, handler);
						try {
							sleep(20 * 1000);
							if (spaceFree == 0) {
								isOk = false;
								MyHandler.sendMessage(555555, null, handler);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sleep(20 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		// Returning while the recording flag is set brings back the overlay or timer that matches
		// what was in progress, along with the stop icon.
		if (isRecording) {
			if (isPhoto) {
				closePreview(R.string.photoing, false);
				record_time.setVisibility(View.INVISIBLE);
			}
			else if (isRecord) {
				closePreview(R.string.recording_time, false);
				// 开启定时器获取时间
				record_time.setVisibility(View.VISIBLE);
				getRecordTime();
			} else {
				record_time.setVisibility(View.VISIBLE);
				// 開啟定時器獲取時間
				getRecordTime();
				Loading();
			}
			start.setImageResource(R.drawable.iv_video_stop);
		} else {
			// If the status poll has not reported a recording, the camera is asked for rtsp output
			// and the viewfinder is reset. Photo modes force the reset; video modes use a normal
			// one.
			if (!isRec) {
				if (modeType == 3 || modeType == 4 || modeType == 5
						|| modeType == 6) {
					mCommandHelper.sendSetSetting(
							"stream_out_type",
							"rtsp");
					mCommandHelper.sendForceResetVF();
				} else {
					mCommandHelper.sendSetSetting(
							"stream_out_type",
							"rtsp");
					mCommandHelper.sendResetVF();
						Log.e("", "Main.setInfo = " + Main.setInfo);
				}
			}
		}
		// 定时获取电量
		new Thread(){
			public void run() {
				try {
					// Battery level is requested at once and then every 60 seconds until isAlive
					// is cleared.
					while (isAlive) {
						mCommandHelper.sendGetBatteryLevel();
						sleep(60000);
					} 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		new Thread() {
			public void run() {
				while (isAlive) {
					try {
						// Mirrors the camera state every 500 ms. "vf" or "idle" posts 111333;
						// "record" sets the recording flags and posts 111222; any other value
						// posts 111444. A null status is skipped. The camera's reply to the
						// app_status request updates GlobalApp.app_status.
						sleep(500);
						mCommandHelper.sendGetSetting("app_status");
						if(GlobalApp.app_status != null){
							if(GlobalApp.app_status.equals("vf") || GlobalApp.app_status.equals("idle")){
								//当前为预览或空闲状态
								 isRec = false;
								 MyHandler.sendMessage(111333, "", handler);
							 }else if(GlobalApp.app_status.equals("record")){
								//录像状态
								 isRecording = true;
								 MyHandler.sendMessage(111222, "", handler);
								 isRec = true;
							 }else{
								 isRec = false;
								 MyHandler.sendMessage(111444, "", handler);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();

		// Passes scanned log lines to handleLog, which looks for late-frame messages.
		new LogcatScannerThread(this).start();

		// Each resume needs a new Timer because onPause cancels the old one, and a cancelled
		// java.util.Timer cannot schedule tasks again.
		frameDelayTimer = new Timer();
		frameDelayTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (frameDelayTimes > 0) {
					frameDelayTimes--;
				}
			}
		}, 0, 1000);
		
		//照片连拍结束后重新开启预览
		new Thread(){
			public void run() {
				while (isAlive) {

					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The flag is cleared before the commands are sent, so each completed burst
					// triggers exactly one stream restart.
					if(AppConstant.PHOTOBURSTCOMPLETE){
						AppConstant.PHOTOBURSTCOMPLETE = false;
						mCommandHelper.sendSetSetting(
								"stream_out_type",
								"rtsp");
						mCommandHelper.sendForceResetVF();
					}
					
				}	
			};
		}.start();
	}

	/**
	 * Matches Rec_mode against positions in LanguageStringUtil.modeArr. The normal-record entry
	 * keeps modes 7 and 8, so a short-video mode survives. A Rec_mode with no match leaves
	 * modeType unchanged before setResolution runs.
	 */
	private void initUiPreview() {
		if (Main.setInfo.getSystem_mode().equals("record")) {// 视频模式
			isVideoMode = true;
			if (Main.setInfo.getRec_mode().equals(LanguageStringUtil.modeArr[0])) {
				if(modeType != 7&&modeType !=8) {// 普通
					modeType = 1;
				}
			} else if (Main.setInfo.getRec_mode().equals(LanguageStringUtil.modeArr[1])) {// 定时
				modeType = 2;
			} else if (Main.setInfo.getRec_mode().equals(LanguageStringUtil.modeArr[7])) {// 慢动作
				modeType = 9;
			} else if (Main.setInfo.getRec_mode().equals(LanguageStringUtil.modeArr[6])) {// 循环
				modeType = 10;
			}
		} else if (Main.setInfo.getSystem_mode().equals("capture")) {// 拍照模式
			isVideoMode = false;
			if (Main.setInfo.getRec_mode().equals(LanguageStringUtil.modeArr[2])) {// 普通
				modeType = 3;
			} else if (Main.setInfo.getRec_mode().equals(LanguageStringUtil.modeArr[3])) {// 定时
				modeType = 4;
			} else if (Main.setInfo.getRec_mode().equals(LanguageStringUtil.modeArr[4])) {// 自拍
				modeType = 5;
			} else if (Main.setInfo.getRec_mode().equals(LanguageStringUtil.modeArr[5])) {// 连拍
				modeType = 6;
			}

		}

		// 修正分辨率等信息
		setResolution();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing isAlive ends the polling loops. The camera viewfinder is stopped only when no
		// recording is running, so a recording continues.
		isAlive = false;
		frameDelayTimer.cancel();
		loadingTime = 500;
		stopPlay();
		mSurfaceView.setKeepScreenOn(false);
		if (!isRecording) {
			mCommandHelper.sendStopVF();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared LibVLC; mediaPlayer itself stays in its static field.
		releasePlayer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs the size calculation again with the stored video geometry, so the surface fits the
		// new display size.
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth,
				mVideoVisibleHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives the decoded video geometry, stores it, and merges any pending resize requests into
	 * a single HANDLER_SURFACE_SIZE message.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		mHandler.removeMessages(HANDLER_SURFACE_SIZE);
		mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
	}

	/**
	 * Example: a 1080 x 1920 display (dar 0.5625) and a 1280 x 720 video (vr about 1.78) in best
	 * fit give dar < vr, so height = 1080 / 1.78 = 607 and the width stays 1080. The holder's
	 * buffer keeps the video's own size while the view's layout is scaled.
	 */
	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindowManager().getDefaultDisplay().getWidth();
		int dh = getWindowManager().getDefaultDisplay().getHeight();
		double dar = (double) dw / (double) dh;
		double vr = (double) mVideoWidth / (double) mVideoHeight;
		int height = dh;
		int width = dw;
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < vr)
				height = (int) (dw / vr);
			else
				width = (int) (dh * vr);
			break;
		case SURFACE_FIT_HORIZONTAL:
			height = (int) (dw / vr);
			break;
		case SURFACE_FIT_VERTICAL:
			width = (int) (dh * vr);
			break;
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			vr = 16.0 / 9.0;
			if (dar < vr)
				height = (int) (dw / vr);
			else
				width = (int) (dh * vr);
			break;
		case SURFACE_4_3:
			vr = 4.0 / 3.0;
			if (dar < vr)
				height = (int) (dw / vr);
			else
				width = (int) (dh * vr);
			break;
		case SURFACE_ORIGINAL:
			height = mVideoHeight;
			width = mVideoWidth;
			break;
		default:
			break;
		}
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.invalidate();
	}

	/**
	 * Back opens the disconnect dialog, and the method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 对手机设置回退
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog();
		}
		return false;
	}

	/** 显示确认对话框 */
	private void showConfirmDialog() {
		// Confirming ends the camera session, waits two seconds on a worker thread, then opens
		// UploadActivity and finishes this screen on the UI thread. Cancel does nothing.
		new AlertDialog.Builder(mContext)
				.setMessage(
						MyResources.getString(mContext,R.string.stop_camera_connect))
				.setPositiveButton(
						MyResources.getString(mContext, R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//关闭连接
								mCommandHelper.stopSession();
								showLoadingUtil();
								// The wait runs off the main thread, so the loading indicator
								// keeps updating; the screen change goes back through
								// runOnUiThread.
								new Thread() {
									@Override
									public void run() {
										try {
											// 等待其他界面处理完毕
											sleep(2000);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Intent intent = new Intent(
															mContext,
															UploadActivity.class);
													startActivity(intent);
													finish();
												}
											});
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}.start();
							}
						})
				.setNegativeButton(
						MyResources.getString(mContext, R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();

	}

	/**
	 * Offered after a mode 7 or 8 recording stops. Yes stops playback, pauses 200 ms and starts
	 * the download, which leads on to compression and the editor.
	 */
	private void showConfirmDialog(final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.hint_edit)
				// 提示编辑标题
				.setMessage(R.string.msg_start_edit)
				// 提示编辑消息
				.setPositiveButton(R.string.setting_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								stopPlay();
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								startDownload(url);

							}
						}).setNegativeButton(R.string.setting_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();

	}
	
	/**
	 * Example: an address ending in "/A001.MP4" gives fileName "A001.MP4" and a local path with
	 * that name in the fixed DCIM folder. If the new Downloader reports it is already downloading,
	 * no dialog is shown.
	 */
	public void startDownload(String url) {
		fileName = url.substring(url.lastIndexOf("/")+1);
		downloadingFilename = "/mnt/sdcard/DCIM/ObreNix/"+fileName;
		Log.e("","startDownload downloadingFilename = " + downloadingFilename + ",fileName = " + fileName);
		downloader = new Downloader(url, downloadingFilename, 3, mContext,
				handler);

		if (downloader.isdownloading()) {
			return;
		}
		showProgressDialog(R.string.dialog_downloading_single);
		downloader.download();
	}
	
	/**
	 * Builds a new dialog the user cannot dismiss: a spinner for deleting, a bar sized to the file
	 * for downloads, and a 0 to 100 bar for compression. Both cancel buttons post
	 * CANCEL_VIDEO_DOWNLOAD_SUCCESS; the download one also pauses the downloader, and the
	 * compression one sets isDealCancelled and kills FFmpeg job "0".
	 */
	public void showProgressDialog(int stringResID) {

		clipProgressDialog = new ProgressDialog(mContext);
		clipProgressDialog.setCancelable(false);
		clipProgressDialog.setTitle(stringResID);
		if (stringResID == R.string.dialog_deleting) {
			clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else if (stringResID == R.string.dialog_downloading_single) {
			// downloader must already exist here, as startDownload creates it before calling this
			// method.
			LoadInfo info = downloader.getDownloaderInfors();
			clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			clipProgressDialog.setProgress(0);
			clipProgressDialog.setMax((int) info.getFileSize());
			clipProgressDialog.setButton(this.getResources().getString(
					R.string.gallery_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							downloader.pause();
							handler.obtainMessage(
									CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null)
									.sendToTarget();
						}
					});
		}else if(stringResID == R.string.video_deal_processing){
			clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			clipProgressDialog.setProgress(0);
			clipProgressDialog.setMax(100);
			clipProgressDialog.setButton(this.getResources().getString(
					R.string.gallery_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							isDealCancelled = true;
							UtilityAdapter.FFmpegKill("0");
							handler.obtainMessage(
									CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null)
									.sendToTarget();
						}
					});
		}
		clipProgressDialog.show();
	}
	
	/**
	 * isDeal stays true while FFmpeg job "0" reports running. isDealCancelled stops the progress
	 * thread and holds back the completion message.
	 */
	boolean isDeal;
	boolean isDealCancelled;
	/**
	 * Reads the clip duration in seconds from FFmpeg's info JSON and keeps it in milliseconds, so
	 * 12.5 becomes 12500. If the JSON cannot be parsed, dealLenMax keeps its previous value.
	 */
	private void videoCompress(String url, String videoCode) {
		isDeal = true;
		isDealCancelled = false;
		
		String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(url);
		try {
			float duration = Float.valueOf(((JSONObject) new JSONTokener(videoInfo).nextValue()).getString("duration"));
			dealLenMax = (int) (duration * 1000.0);
		} catch (JSONException e) {
		}

		// Output is scaled to 640 x 352 at 16:9 with the ultrafast preset, CRF 24 and 96 kbit/s
		// stereo AAC at 44100 Hz, and written to outPath. videoCode decides whether the video is
		// re-encoded or copied.
		cmd = "ffmpeg -i " + url + " -strict -2 -vcodec "+videoCode
				+ " -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 640x352 -aspect 16:9 " 
				+ outPath;
		UtilityAdapter.FFmpegRun("0", cmd);
		
		
		new Thread() {

			@Override
			public void run() {
				super.run();
				// Polls every 200 ms; a transcode time of 5000 against a 12500 ms clip gives 40
				// percent. The loop ends when FFmpeg stops or the user cancels, and only the first
				// case reports completion.
				while (isDeal && !isDealCancelled) {
					float transTime = UtilityAdapter
							.FFmpegVideoGetTransTime(0);
					int percent = (int) (transTime / dealLenMax * 100);
					handler.obtainMessage(DOWNLOAD_VIDEO_PROGRESS_NOTIFY, percent, 0).sendToTarget();

					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isDeal = UtilityAdapter.FFmpegIsRunning("0");
				}
				if (!isDealCancelled) {
					handler.obtainMessage(VIDEO_DEAL_COMPLETED, 0, 0).sendToTarget();
				} 
			}

		}.start();

	}
	
	@Override
	public void handleLog(String logMessage) {
		// Only decoder lines about more than some number of late frames count. Each one raises
		// frameDelayTimes; once the count passes 3 within the one-second decay, playback restarts
		// and the count resets to zero.
		if(logMessage.matches(".*avcodec decoder: More than \\d+ late frames.*")){
			Log.e("Frame_Delay_Detect", "Frame delay detected");
			frameDelayTimes++;
			if(frameDelayTimes>3){
				sleep(200);
				startPlay(AppConstant.playUrl());
				frameDelayTimes=0;
				Log.e("Frame_Delay_Detect", "Frame delay detected and reseted");
			}
		}
	}
	
	/**
	 * 操作采集
	 */
	private void collectOperation() {
		// Returns at once unless message upload is enabled. Otherwise it maps the mode to an
		// operation type, records the photo size or video resolution with the current time, and
		// appends the record to Main.upMsgC's list, creating the list when it is null.
		if (!GlobalApp.isOpenMsgUpload) {
			return;
		}
		int operType = 0;
		switch (modeType) {
		case 1:
			operType = 101;
			break;
		case 2:
			operType = 202;
			break;
		case 3:
			operType = 101;
			break;
		case 4:
			operType = 104;
			break;
		case 5:
			operType = 103;
			break;
		case 6:
			operType = 102;
			break;
		case 7:
		case 8:
			operType = 204;
			break;
		case 9:
			operType = 201;
			break;
		case 10:
			operType = 203;
			break;
		default:
			break;
		}
		// 操作采集
		UploadOperationCollect uc = new UploadOperationCollect();
		uc.setUseTime(getCurrentTime());
		uc.setOperType(operType);
		if (modeType == 3 || modeType == 4 || modeType == 5 || modeType == 6) {
			uc.setPicSize(Main.setInfo.getPhoto_size());
		} else {
			uc.setPicSize(Main.setInfo.getVideo_resolution());
		}
		// TODO 位置信息GPS
		uc.setPositionGPS("0,0");
		List<UploadOperationCollect> upOperationC = Main.upMsgC.getUpOperationC();
		if(upOperationC==null){
			upOperationC = new ArrayList<UploadOperationCollect>();
		}
		upOperationC.add(uc);
		Main.upMsgC.setUpOperationC(upOperationC);
	}
	
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	/**
	 * 返回系统当前时间
	 * 
	 * @return 时间
	 */
	private String getCurrentTime() {
		return sDateFormat.format(new Date());
	}
	private void Loading() {
	}

	private void setThumb() {
	}
	
	// 播放器事件监听
	private static class MyPlayerListener implements MediaPlayer.EventListener {
		private WeakReference<PreviewActivity> mOwner;

		public MyPlayerListener(PreviewActivity owner) {
			mOwner = new WeakReference<PreviewActivity>(owner);
		}

		@Override
		public void onEvent(MediaPlayer.Event event) {
			PreviewActivity owner = mOwner.get();
			Log.e("", "vlc onEvent type:"+event.type);
			switch (event.type) {
			// 出错后重新播放
			case MediaPlayer.Event.EncounteredError:
				// On a player error, a live activity stops playback if it is running and restarts
				// the stream from AppConstant.playUrl(). Once the activity has been collected, the
				// event is dropped.
				if(owner == null){
					return;
				}
				if (owner.isPlaying()) {
					owner.stopPlay();
				}
				
				owner.startPlay(AppConstant.playUrl());
				break;
			}
		}
	}


	@Override
	public void onSurfacesCreated(IVLCVout vout) {
		
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vout) {
		
	}
	// 播放器相关
		protected boolean isPlaying() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				return true;
			} else {
				return false;
			}
		}

		protected void stopPlay() {
			Log.e("", "vlc stopPlay");
			if(mediaPlayer != null){
				mediaPlayer.stop();
			}
		}

		/**
		 * mediaPlayer must be non-null, because the libvlc check comes after it. Each call builds
		 * a new Media with 300 ms file and network caching and hardware decoding off, replacing
		 * the current media.
		 */
		protected void startPlay(final String uri) {
			Log.e("", "vlc startPlay uri:" + uri);
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			if(libvlc == null){
				return;
			}
			Uri u = Uri.parse(uri);
			Media media = new Media(libvlc, u);
			int networkCaching = 300;
			media.addOption(":file-caching=" + networkCaching);
			media.addOption(":network-caching=" + networkCaching);
			media.setHWDecoderEnabled(false, false);
			mediaPlayer.setMedia(media);
			mediaPlayer.play();
		}
		
		/**
		 * Stops playback, detaches the VLC output from the surface and removes this callback
		 * before releasing LibVLC. Setting libvlc to null makes later startPlay calls return
		 * early.
		 */
		private void releasePlayer() {
			if(libvlc == null){
				return;
			}
			stopPlay();
			final IVLCVout vlcVout = mediaPlayer.getVLCVout();
			vlcVout.removeCallback(this);
			vlcVout.detachViews();
			libvlc.release();
			libvlc = null;
		}

		/**
		 * Detaches before attaching, so the output is bound only to this surface, then sets a 16:9
		 * window from the screen width: a width of 1080 gives 1080 x 607.
		 */
		public void vlcSetSurface(final SurfaceView surface) {
			final IVLCVout vlcVout = mediaPlayer.getVLCVout();
			vlcVout.detachViews();
			vlcVout.setVideoView(surface);
			vlcVout.addCallback(this);
			vlcVout.attachViews();
			vlcVout.setWindowSize(ScreenUtils.getScreenWidth(mContext),
					ScreenUtils.getScreenWidth(mContext) * 9 / 16);
		}
		
		//网络状态广播
		private class NetState extends BroadcastReceiver {

			/**
			 * On a connectivity broadcast, a dialog appears if mobile info exists and both mobile
			 * and Wi-Fi are disconnected, or if there is no mobile info and Wi-Fi is disconnected.
			 * Its OK button kills the app process.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				// 获得网络连接服务
				ConnectivityManager connManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 获取移动网络信息
				NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 获取WIFI网络信息

				if (mobile != null) {
					if (!mobile.isConnected()&&!wifi.isConnected()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		        		builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
		        		builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), 
		        								new DialogInterface.OnClickListener() {	
		        					
		        					@Override
		        					public void onClick(DialogInterface dialog, int which) {
		        						dialog.dismiss();
		        						android.os.Process.killProcess(android.os.Process.myPid());
		        					}
		        				    })
		        				    .show();
					} 
				}else if (!wifi.isConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        		builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
	        		builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), 
	        								new DialogInterface.OnClickListener() {	
	        					
	        					@Override
	        					public void onClick(DialogInterface dialog, int which) {
	        						dialog.dismiss();
	        						android.os.Process.killProcess(android.os.Process.myPid());
	        					}
	        				    })
	        				    .show();
				}
				
			}
			
		}
		
		//wifi广播
		private class WifiSSReceiver extends BroadcastReceiver {
			private WifiManager wifi;

			/**
			 * Sets the icon once on construction and again on every broadcast.
			 */
			public WifiSSReceiver() {
				wifi = (WifiManager) getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				changeWifiStatusIcon();
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				changeWifiStatusIcon();
			}

			private void changeWifiStatusIcon() {
				WifiManager wifiManager = (WifiManager) getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int level = -1;
				if (wifiInfo.getBSSID() != null) {
					// calculateSignalLevel maps RSSI onto levels 0 to 7, and pairs of levels share
					// one of four icons; levels 4 and 5, for example, show wifi_3. Without a
					// BSSID, the no_wifi icon is shown.
					level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 8);
					WriteLogToDevice.writeLog("Main", "SS: " + level);
					switch (level) {
					case 0:
					case 1:
						wifi_level.setBackgroundResource(R.drawable.wifi_1);
						break;
					case 2:
					case 3:
						wifi_level.setBackgroundResource(R.drawable.wifi_2);
						break;
					case 4:
					case 5:
						wifi_level.setBackgroundResource(R.drawable.wifi_3);
						break;
					case 6:
					case 7:
						wifi_level.setBackgroundResource(R.drawable.wifi_4);
						break;
					default:
						break;
					}
				} else {
					wifi_level.setBackgroundResource(R.drawable.no_wifi);
				}
			}

		}
}
