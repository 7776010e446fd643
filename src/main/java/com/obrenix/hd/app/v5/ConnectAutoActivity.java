/*
 * Connects the phone to a camera's wifi network and then to the camera. A tap on the connect
 * button posts mSearchWifiRunnable, which searches about once a second. Once a camera network is
 * current or found, startConnectWifi joins it, asking for a password when none is stored, and
 * startConnectCamera opens a session and starts a one-second timer. Camera replies arrive in
 * onReceiveMessage and set cameraConnected. The timer then saves the credentials and posts
 * CONNECT_SUCCESS, which requests app_status and the settings and finally opens PreviewActivity.
 * All screen updates pass through mHandler, and onResume resets the flags.
 */
package com.obrenix.hd.app.v5;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dawnwin.UploadMsgCollect;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.activity.MyDownloadActivity;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommand;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.entity.PreviewSetInfo;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.common.WifiAdminTool;
import com.obrenix.hd.app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标题  : 连接摄像头界面
 */
public class ConnectAutoActivity extends BaseActivity implements View.OnClickListener, CameraMessageCallback {
	/**
	 * Message codes that mHandler switches on; the timer task and the camera callbacks use them to
	 * reach the UI thread.
	 */
	public static final int SEARCHING_WIFI = 0;
	public static final int SEARCH_FAILED = -1;
	public static final int CONNECTING_CAMERA = 2;
	public static final int CONNECT_SUCCESS = 1;
	public static final int CONNECT_FAILED = -2;
	public static final int APP_STATUS = 3;
	private AlertDialog dialog;
	/**
	 * Filled from the app_status reply and passed to PreviewActivity as an extra.
	 */
	private String app_status = "";
	private AmbaCommandHelper mCommandHelper;
	private ConnectAutoActivity mContext;
	private TextView wifi_connect;
	private ProgressBar connectLoading;
	private TextView tvConnectInfo;
	private TextView tvDownload;
	/**
	 * Ignores further taps while a search or connection runs; a search failure, a connection
	 * failure, a cancelled password prompt and onResume set it back to true.
	 */
	private boolean allowClickButton = true;
	private WifiAdminTool wifiAdmin;
	/**
	 * True once the current network is a camera network or the camera has answered; it makes the
	 * next step read the stored credentials instead of scanning.
	 */
	private boolean wifiConnected = false;
	private boolean cameraConnected = false;
	boolean isAppInited = false;
	/**
	 * Counts connect-timer ticks in one attempt, while connectTimes counts search passes.
	 */
	private int reconnectTime = 0;
	private int connectTimes = 0;
	private int checkTimes = 0;
	private boolean shouldWifiConfig = false;
	private String wifiSsid;
	private String wifiPwd;
	private ProgressDialog progressDialog;

	/**
	 * Camera networks from the last scan; startConnectWifi uses only the first of them.
	 */
	private List<ScanResult> cameraWifiList = new ArrayList<ScanResult>();
	private Timer connectTimer;

	/**
	 * Built without a looper argument, so it binds to the thread that constructs the activity, and
	 * every case below runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEARCHING_WIFI:
				tvConnectInfo.setVisibility(View.VISIBLE);
				tvConnectInfo.setText(R.string.searching_camera);
				break;
			case SEARCH_FAILED:
				// Removes any queued search pass so no retry runs after the failure dialog.
				mHandler.removeCallbacks(mSearchWifiRunnable);
				allowClickButton = true;
				tvConnectInfo.setText(R.string.searching_camera_failed);
				dialog = new AlertDialog.Builder(mContext).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).setTitle(R.string.warning_title).setMessage(R.string.dialog_timeout).create();
				dialog.show();
				break;
			case CONNECTING_CAMERA:
				tvConnectInfo.setText(R.string.connect_camera);
				break;
			case CONNECT_SUCCESS:
				mHandler.removeCallbacks(mSearchWifiRunnable);
				// The timer sends this on each tick while the camera is connected, until it is
				// cancelled just below.
				connectionSuccess();
				if (connectTimer != null) {
					connectTimer.cancel();
				}
				break;
			case APP_STATUS:
				Intent intent = new Intent(mContext, PreviewActivity.class);
				intent.putExtra("app_status", app_status);
				startActivity(intent);
				break;
			case CONNECT_FAILED:
				mHandler.removeCallbacks(mSearchWifiRunnable);
				allowClickButton = true;
				wifiConnected = false;
				// The wifi flag and scan list are cleared so the next tap starts with a fresh
				// scan.
				cameraWifiList.clear();
				tvConnectInfo.setText(R.string.connect_camera_failed);
				if (connectTimer != null) {
					connectTimer.cancel();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// wifiAdmin is created here, so searches, which start only from a tap, always find it set.
		wifiAdmin = new WifiAdminTool(ConnectAutoActivity.this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏显示
		setContentView(R.layout.activity_connect_auto);
		initialize();

	}

	private void initialize() {
		// Set first because initSetup and the handler use mContext.
		mContext = this;
		initBg();
		initializeTitle("", 0);
		initView();
		initSetup();

	}

	private void initView() {
		wifi_connect = (TextView) findViewById(R.id.wifi_connect);
		connectLoading = (ProgressBar) findViewById(R.id.connectLoading);
		tvConnectInfo = (TextView) findViewById(R.id.tvConnecting);

	}

	private void initSetup() {
		wifi_connect.setText(MyResources.getString(mContext, R.string.connect_to_camera));
		wifi_connect.setOnClickListener(this);
		// Given this activity, which implements CameraMessageCallback and receives the camera
		// replies below.
		mCommandHelper = new AmbaCommandHelper(this);
		tvDownload = (TextView) findViewById(R.id.tvDownload);
		tvDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyDownloadActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_connect:
			if (allowClickButton) {
				allowClickButton = false;
				connectTimes = 0;
				sendHandleMsg(SEARCHING_WIFI);

				mHandler.post(mSearchWifiRunnable);
			}
			break;

		default:
			break;
		}
	}

	private void sendHandleMsg(int what) {
		// The message is queued, so its screen update runs after the current call returns.
		mHandler.obtainMessage(what).sendToTarget();
	}

	private void searchCameraWifi() {
		if (!wifiConnected) {
			cameraWifiList.clear();
			if (!wifiAdmin.isWifiEnabled()) {
				wifiAdmin.openWifi();
			}
			String bssid = null;
			if (wifiAdmin.getBSSID() == null) {
				// A null BSSID becomes empty, which skips the current-network check and goes
				// straight to scanning.
				bssid = "";
			} else
				bssid = wifiAdmin.getBSSID().toUpperCase(Locale.getDefault());
			// The current network is kept only if its BSSID passes isObreNixCamera and the wifi
			// network reports connected. Its SSID is saved so startConnectWifi can read it back.
			if (!"".equals(bssid) && wifiAdmin.isObreNixCamera(bssid) > 0 && isOnline()) {
				SharedPreferences.Editor editor = getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).edit();
				editor.putString("ssid", wifiAdmin.getSSID());
				editor.commit();
				wifiConnected = true;
			} else {
				wifiAdmin.startScan();
				List<ScanResult> tempList = wifiAdmin.getWifiList();
				if (tempList != null) {
					for (ScanResult result : tempList) {
						String ap_bssid = result.BSSID;
						// Upper-cased like the current BSSID above, so isObreNixCamera sees one
						// case; a result above 0 counts as a camera.
						ap_bssid = ap_bssid.toUpperCase(Locale.getDefault());
						if (wifiAdmin.isObreNixCamera(ap_bssid) > 0) {
							cameraWifiList.add(result);
						}
					}
				}
			}
		}
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the wifi network counts, and only when its info exists and reports connected.
		return netInfo != null && netInfo.isConnected();
	}

	private void startConnectWifi() {
		if (wifiConnected) {
			if (!cameraConnected) {
				SharedPreferences sp = getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE);
				// The stored SSID and password come from an earlier successful connection or from
				// the current-network check in searchCameraWifi.
				wifiSsid = sp.getString("ssid", "");
				wifiPwd = sp.getString("pwd", "");
				startConnectCamera(wifiSsid, wifiPwd);
			} else {
				sendHandleMsg(CONNECT_SUCCESS);
			}
		} else {
			// Reached from mSearchWifiRunnable only when the list has at least one network.
			if (cameraWifiList != null) {
				// only the first camera network found is used
				for (final ScanResult result : cameraWifiList) {
					String pwd = "";
					SharedPreferences sp = getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE);
					String tempSsid = sp.getString("ssid", "");
					// A stored password is reused only if the stored SSID equals this network's
					// SSID exactly; otherwise the user is asked.
					if (!"".equals(tempSsid) && tempSsid.equals(result.SSID)) {
						pwd = sp.getString("pwd", "");
					}
					// In the prompt path the connection starts only from the OK button. Cancel
					// leaves everything as it was, and the connect button may be tapped again.
					if ("".equals(pwd)) {
						AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
						infoDialog.setCancelable(false);
						infoDialog.setTitle(R.string.input_wifi_password);
						RelativeLayout passwordLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.input_password,
								null);
						final EditText password = (EditText) passwordLayout.findViewById(R.id.password);
						infoDialog.setView(passwordLayout);
						infoDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
								String input = password.getText().toString();
								wifiAdmin.addNetworkAndConnect(wifiAdmin.createWifiInfo(result.SSID, input, 3));
								wifiSsid = result.SSID;
								wifiPwd = input;
								// The connect timer stores the credentials once the camera has
								// answered, so a later attempt on the same SSID skips the prompt.
								startConnectCamera(result.SSID, input);
							}
						});

						infoDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								allowClickButton = true;
							}
						});
						infoDialog.create().show();
					} else {
						// Stored password path: joins and starts the camera connection without a
						// prompt.
						wifiAdmin.addNetworkAndConnect(wifiAdmin.createWifiInfo(result.SSID, pwd, 3));
						startConnectCamera(result.SSID, pwd);
					}
					break;
				}
			} else {
				sendHandleMsg(CONNECT_FAILED);
			}
		}
	}

	private Runnable mSearchWifiRunnable = new Runnable() {
		public void run() {
			// Example: with no camera nearby, a tap runs five searches, with connectTimes going
			// from 0 to 4 one second apart, and the sixth run posts SEARCH_FAILED.
			if (wifiConnected || (cameraWifiList != null && cameraWifiList.size() > 0)) {
				sendHandleMsg(CONNECTING_CAMERA);
				startConnectWifi();
			} else {
				if (connectTimes >= 5) {
					sendHandleMsg(SEARCH_FAILED);
				} else {
					searchCameraWifi();
					connectTimes += 1;
					mHandler.postDelayed(mSearchWifiRunnable, 1000);
				}
			}
		}
	};

	private void startConnectCamera(final String ssid, final String pwd) {
		startSession();
		// Daemon timer, so it never keeps the process alive. Its task runs off the UI thread and
		// reports only through mHandler. A timer from an earlier attempt is cancelled first.
		if (connectTimer != null) {
			connectTimer.cancel();
		}
		connectTimer = new Timer(true);
		// Reset for each attempt so the failure count starts fresh.
		reconnectTime = 0;
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// The first tick runs at once because the delay is 0, so with no reply
				// CONNECT_FAILED is first sent on the sixth tick, about five seconds in, and again
				// each tick until the handler cancels the timer.
				reconnectTime++;
				if (cameraConnected) {
					wifiConnected = true;
					// Credentials are saved only once the camera is confirmed connected.
					SharedPreferences.Editor editor = getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).edit();
					editor.putString("ssid", ssid);
					editor.putString("pwd", pwd);
					editor.commit();
					mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
				} else {
					if (reconnectTime > 5) {
						mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
					}
				}

			}
		};
		connectTimer.schedule(task, 0, 1000);
	}

	private void startSession() {
		mCommandHelper.startSession();
		Log.e("session", "------------Session started------------");
	}

	private void connectionSuccess() {
		Log.e("", "------------Camera Connect Success------------");
		// Asks for app_status; the reply continues in onReceiveMessage.
		mCommandHelper.sendGetSetting("app_status");
	}

	@Override
	public void onReceiveNotification(JSONObject raw) {
	}

	@Override
	public void onReceiveMessage(CameraMessage message, JSONObject response) {
		if (mHandler == null) {
			return;
		}
		if (response != null) {
			int command = message.getCommand();
			// A reply with command 1 carries app_status in "param"; the settings (3) that follow fill
			// Main.setInfo, which PreviewActivity reads, and open PreviewActivity. Any other reply
			// that has a body (the session's) marks the camera connected, which the connect timer
			// reports as success. Replies without a body are ignored.
			if (command == AmbaCommand.AMBA_GET_SETTING) {
				app_status = response.optString("param");
				mCommandHelper.sendGetAllCurrentSetting();
			} else if (command == AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS) {
				Main.setInfo = previewSetInfo(response.optJSONArray("param"));
				Main.isFirst = true;
				// Double quotes around the SSID are removed before it is stored as the camera
				// filter.
				GlobalApp.CAMERA_FILTER = wifiSsid.replace("\"", "");
				if (Main.upMsgC == null) {
					Main.upMsgC = new UploadMsgCollect();
				}
				mHandler.obtainMessage(APP_STATUS).sendToTarget();
			} else {
				cameraConnected = true;
			}
		}
	}

	/** The capture settings of a settings reply (one-key objects), as Main reads them. */
	private static PreviewSetInfo previewSetInfo(JSONArray settings) {
		PreviewSetInfo info = new PreviewSetInfo();
		// A null array gives an empty PreviewSetInfo. Each element is read as a one-key object:
		// only the first key from keys() is used, and unknown keys are skipped, so
		// {"photo_size":"12M"} sets only the photo size.
		for (int i = 0; settings != null && i < settings.length(); i++) {
			JSONObject setting = settings.optJSONObject(i);
			String key = setting.keys().next();
			String value = setting.optString(key);
			if (key.equals("system_mode")) {
				info.setSystem_mode(value);
			} else if (key.equals("video_resolution")) {
				info.setVideo_resolution(value);
			} else if (key.equals("photo_size")) {
				info.setPhoto_size(value);
			} else if (key.equals("rec_mode")) {
				info.setRec_mode(value);
			} else if (key.equals("photo_mode")) {
				// Camera key names and setter names differ from here on, e.g. photo_mode fills
				// capture mode and loop_back fills loop video.
				info.setCapture_mode(value);
			} else if (key.equals("timelapse_video")) {
				info.setTimelapse_video(value);
			} else if (key.equals("loop_back")) {
				info.setLoop_video(value);
			} else if (key.equals("slow_motion")) {
				info.setSlow_video(value);
			} else if (key.equals("timelapse_photo")) {
				info.setPrecise_cont_time(value);
			} else if (key.equals("photo_selftimer")) {
				info.setPrecise_selftime(value);
			} else if (key.equals("photo_burst")) {
				info.setBurst_capture_number(value);
			} else if (key.equals("app_status")) {
				info.setApp_status(value);
			} else if (key.equals("sw_version")) {
				info.setSw_version(value);
			}
		}
		return info;
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage message, JSONObject response) {

	}

	protected void onResume() {
		super.onResume();
		// Every flag is cleared so that returning to this screen starts a new attempt from
		// scanning.
		allowClickButton = true;
		wifiConnected = false;
		cameraConnected = false;
		isAppInited = false;
		reconnectTime = 0;
		connectTimes = 0;
		checkTimes = 0;
		shouldWifiConfig = false;

	}

	protected void onPause() {
		super.onPause();
	}

}
