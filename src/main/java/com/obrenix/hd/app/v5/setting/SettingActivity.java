/*
 * Shows the camera's settings as a grouped list and lets the user change them. AmbaCommandHelper
 * sends each request, and the replies come back through onReceiveMessage. That method parses each
 * reply and posts a what-code (2, 3, 9 or 13) to the handler, which updates the screen. Tapping a
 * row asks the camera for that setting's options, which case 9 opens in DialogActivity. The choice
 * comes back through onActivityResult and is sent to the camera, and case 2 then reloads the list.
 * While the activity is resumed, two threads poll the camera, and two broadcast receivers keep the
 * connection alert and the Wi-Fi icon current.
 */
package com.obrenix.hd.app.v5.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.DialogActivity;
import com.obrenix.hd.app.v5.adapter.SettingListAdapter;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommand;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.entity.SettingEntity;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.MyGetDate;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.MyToast;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;
import com.obrenix.hd.app.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, CameraMessageCallback {

	private ListView listview;
	/**
	 * Backing list for the adapter; the adapter holds this same instance, so it is refilled in
	 * place rather than reassigned.
	 */
	private List<SettingEntity> listSetting;
	/**
	 * Options for the setting being edited; refilled on each options reply and passed to
	 * DialogActivity.
	 */
	private List<String> dialogList;
	
	private LayoutInflater mInflater;
	private SettingActivity mContext;
	private SettingListAdapter adapter;
	/**
	 * Display order of rows, rebuilt on every all-settings reply; group headers appear in it as
	 * localized strings.
	 */
	private List<String> listSetKey = new ArrayList<>();
	private ImageView power, wifi_level;
	private AmbaCommandHelper mCommandHelper;
	private int indexItem, indexDialog, batteryLevel;
	/**
	 * title and currentName are the name and value of the tapped row; title is read again when the
	 * set reply arrives. wifiPwd comes from the all-settings reply.
	 */
	private String title = "", wifiPwd, currentName = "";
	/**
	 * isPopShow blocks further taps from the moment an options request is sent until
	 * onActivityResult; isAlive keeps the polling threads running.
	 */
	private boolean isPopShow, isAlive, isAdapter, isSize;
	private NetState receiver;
	private WifiSSReceiver wifiSSReceiver;
	
	/**
	 * result is the option picked in DialogActivity, which case 2 checks against the title.
	 */
	private String result, newCameraClock;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Reply to a set command. The two blocks below keep a 30P resolution and slow motion
			// from both being on: choosing a 30P resolution turns slow_motion off, and turning
			// slow motion on moves a 30P resolution to 60P.
			case 2:
				Log.e("", "titltitletitletitlee = " + title + ",currentName = " + currentName + ",result = " + result);
				if (title.equals("video_resolution") && result.contains("30P")) {
					// The rows are looked up by name, since a key the camera did not report
					// shifts the positions of the rest.
					for (SettingEntity row : listSetting) {
						if (row.getName().equals("slow_motion") && row.getResult().equals("on")) {
							Log.e("", "------------------" + row);
							mCommandHelper.sendSetSetting("slow_motion", "off");
						}
					}
				}
				if (title.equals("slow_motion") && result.contains("on")) {
					for (SettingEntity row : listSetting) {
						if (row.getName().equals("video_resolution") && row.getResult().contains("30P")) {
							Log.e("", "------------------" + row);
							mCommandHelper.sendSetSetting("video_resolution", "1920x1080 60P 16:9");
						}
					}
				}
				// These settings can change other rows, so the whole list is fetched again; the
				// loading view stays until case 3 hides it.
				if (title.equals("photo_stamp") || title.equals("video_resolution")
						|| title.equals("photo_size") || title.equals("timelapse_video") || title.equals("slow_motion") 
						|| title.equals("loop_back") || title.equals("timelapse_photo") || title.equals("photo_selftimer") 
						|| title.equals("photo_burst")) {
					showLoadingUtil();
					mCommandHelper.sendGetAllCurrentSetting();
				}
				// Cleared so that later set replies, such as those from the corrective sends
				// above, do not run these checks again.
				title = "";
				showToast(R.string.setting_ok);
				break;
			case 3:
				// Refilled in place because the adapter holds this list.
				listSetting.clear();
				listSetting.addAll((List<SettingEntity>) msg.obj);
				adapter.notifyDataSetChanged();
				hideLoadingUtil();
				break;
			case 9:
				if (title.equals("video_resolution") || title.equals("photo_size")) {
					isSize = true;
				}
				
				// For photo_burst, the last option the camera offers is not shown.
				if (title.equals("photo_burst")) {
					dialogList.remove(dialogList.size() - 1);
				}
				
				Intent intent = new Intent(mContext, DialogActivity.class);
				intent.putExtra(AppConstant.OPTION_NAME_KEY, title);
				intent.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);
				intent.putExtra(AppConstant.SET_OPTION_KEY, (Serializable)dialogList);
				// Request code 1; the picked option returns through onActivityResult.
				startActivityForResult(intent, 1);
				break;
			// Battery icon by level, for example 30 gives battery_1. Below 25 a low-power toast is
			// also shown, and a level above 100 leaves the icon unchanged. A charger overrides the
			// level.
			case 13:
				if (isAdapter) {
					power.setImageResource(R.drawable.battery_charging);
				} else {
					if (batteryLevel < 25) {
						power.setImageResource(R.drawable.battery_0);
						MyToast.makeText(mContext, MyResources.getString(mContext, R.string.low_power));
					} else if (batteryLevel < 50) {
						power.setImageResource(R.drawable.battery_1);
					} else if (batteryLevel < 75) {
						power.setImageResource(R.drawable.battery_2);
					} else if (batteryLevel <= 100){
						power.setImageResource(R.drawable.battery_3);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
		
		// Both loops test isAlive only between sleeps, so after onPause each thread can run for up
		// to one more sleep before it exits.
		new Thread(){
			public void run() {
				try {
					while (isAlive) {
						mCommandHelper.sendGetBatteryLevel();
						sleep(10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		
		new Thread(){
			public void run() {
				try {
					while (isAlive) {
						// Polls app_status every 1.5 seconds for as long as the activity stays
						// resumed.
						mCommandHelper.sendGetSetting("app_status");
						sleep(1500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void initialize() {
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		GlobalApp.addEventActivity(mContext);
		
		// Views must exist before initSetup, since the WifiSSReceiver constructor already sets
		// wifi_level. initSetup must run before initListview, which hands the adapter the
		// listSetting created there.
		initView();
		initSetup();
		initListview();
	}
	
	private void initView() {
		wifi_level = (ImageView) findViewById(R.id.wifi_level);
		power = (ImageView) findViewById(R.id.power);
		
		ImageView setting_back = (ImageView) findViewById(R.id.title_back);
		setting_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initSetup() {
		isSize = false;
		result = "";
		listSetting = new ArrayList<SettingEntity>();
		dialogList = new ArrayList<String>();
		
		// Hidden again by case 3 once the first list arrives.
		showLoadingUtil();
		
		// This activity is the callback, so every reply lands in onReceiveMessage.
		mCommandHelper = new AmbaCommandHelper(this);
		mCommandHelper.sendGetAllCurrentSetting();
		receiver = new NetState();
		IntentFilter connFilter = new IntentFilter();
		connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, connFilter);
		// Runs the connectivity check once straight away; NetState does not read the intent, so
		// null is accepted.
		receiver.onReceive(this, null);//实时更新
		
		IntentFilter wifiFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
		wifiSSReceiver =  new WifiSSReceiver();
		// The receiver's constructor already sets the icon once; later updates follow RSSI
		// changes.
		registerReceiver(wifiSSReceiver, wifiFilter);
	}
	
	private void initListview() {
		listview = (ListView) findViewById(R.id.setting_list);
		adapter = new SettingListAdapter(listSetting, mContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(SettingActivity.this); 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int indexItem,
			long id) {
		// Ignores taps while an options request is waiting for its dialog.
		if (isPopShow) {
			return;
		}
		
		this.indexItem = indexItem;
		title = listSetting.get(this.indexItem).getName();
		currentName = listSetting.get(this.indexItem).getResult();
		Log.e("", "settingView onItemClick title = " + title + ",currentName = " + currentName);
			
		// Group header rows carry a localized title and no action.
		if (title.equals(MyResources.getString(mContext, R.string.setting_tab_video))
				|| title.equals(MyResources.getString(mContext, R.string.setting_tab_photo))
				|| title.equals(MyResources.getString(mContext, R.string.setting_tab_camera))
				|| title.equals(MyResources.getString(mContext, R.string.setting_tab_device))) {//分组 不用理
			return;
		} else if (title.equals("wifi_ssid")) {
			Intent intent = new Intent(mContext, WifiSettingActivity.class);
			intent.putExtra(AppConstant.WIFI_NAME_KEY, listSetting.get(this.indexItem).getResult());
			// Password taken from the last all-settings reply.
			intent.putExtra(AppConstant.WIFI_PWD_KEY, wifiPwd);
			startActivity(intent);
		} else if (title.equals("camera_clock")) {
			showLockDialog();
		} else if (title.equals("hw_version") || title.equals("serial_number")) {
			return;
		} else if (title.equals("sw_version")) {
			showToast(R.string.setting_vision_hint);
			return;
		} else if (title.equals("get_dv_info")) {
			return;
		} else if (title.equals("sdcard_need_format")) {
			startActivity(SdCardSettingActivity.class);
			return;
		} else if (title.equals(MyResources.getString(mContext, R.string.base_color))) {
			Intent intent = new Intent(mContext, DialogActivity.class);
			intent.putExtra(AppConstant.OPTION_COLOR_KEY, true);
			intent.putExtra(AppConstant.OPTION_NAME_KEY, title);
			startActivity(intent);
			return;
		} else {
			// Default path for editable settings: the options reply reaches case 9, which opens
			// the picker.
			isPopShow = true;
			mCommandHelper.sendGetSingleSettingOptions(title);
		}
	}
	
	/**
	 * 重置时间
	 */
	private void showLockDialog() {//camera_clock
		// On confirm, sends the phone's current date from MyGetDate as camera_clock; the reply
		// goes through case 2 like any other set.
		new AlertDialog.Builder(mContext)
		.setMessage(R.string.setting_camera_hint)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				newCameraClock = MyGetDate.getdate();//实时获取
				mContext.mCommandHelper.sendSetSetting("camera_clock", newCameraClock);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {//取消，不改变时间
			}
		}).create().show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reset on every return, even a cancel, so the list accepts taps again; only
		// SELECT_OPTION_CODE sends the choice.
		isPopShow = false;
		if (resultCode == AppConstant.SELECT_OPTION_CODE) {
			result = data.getStringExtra(AppConstant.OPTION_KEY);
			Log.e("", "settingview onActivityResult title = " + title + ",result = " + result);
			indexDialog = dialogList.indexOf(result);
			
			mContext.mCommandHelper.sendSetSetting(title, result);
		}
	}

	@Override
	public void onReceiveNotification(JSONObject arg0) {}

	@Override
	public void onReceiveErrorMessage(CameraMessage arg0, JSONObject arg1) {}

	@Override
	public void onReceiveMessage(CameraMessage message, JSONObject response) {// 可获得实时的电量
		// Replies without a body are ignored, as are commands not listed in this switch.
		if (response == null) {
			return;
		}
		JSONArray settings, options;
		switch (message.getCommand()) {
		case AmbaCommand.AMBA_SET_SETTING:
			MyHandler.sendMessage(2, null, handler);
			break;
		case AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS:
			try {
				// Each element of param is an object with a single key, for example
				// {"video_resolution": "..."}; only its first key is read.
				settings = response.optJSONArray("param");
				if (settings != null) {
					JSONObject jsonObj;
					
					List<SettingEntity> list = new ArrayList<SettingEntity>();
					List<String> keyList = new ArrayList<>();
					listSetKey.clear();
					List<SettingEntity> rows = new ArrayList<SettingEntity>(); // handed to the main thread, which shows it
					for (int i = 0; i < settings.length(); i++) {
						jsonObj = settings.optJSONObject(i);
						
						String key = jsonObj.keys().next();
						String value = jsonObj.optString(jsonObj.keys().next());
						
						// These keys are copied into the shared Main.setInfo so other screens see
						// the camera's current values.
						if(key.equals("system_mode")) {
							Main.setInfo.setSystem_mode(value);
						}
						if (key.equals("video_resolution")) {
							Main.setInfo.setVideo_resolution(value);
						}
						if(key.equals("photo_size")) {
							Main.setInfo.setPhoto_size(value);
						}
						if(key.equals("rec_mode")){
							Main.setInfo.setRec_mode(value);
						}
						if(key.equals("photo_mode")){
							Main.setInfo.setCapture_mode(value);
						}
						if(key.equals("timelapse_video")){
							Main.setInfo.setTimelapse_video(value);
						}
						if(key.equals("loop_back")){
							Main.setInfo.setLoop_video(value);
						}
						if(key.equals("slow_motion")){
							Main.setInfo.setSlow_video(value);
						}
						if(key.equals("timelapse_photo")){
							Main.setInfo.setPrecise_cont_time(value);
						}
						if(key.equals("photo_selftimer")){
							Main.setInfo.setPrecise_selftime(value);
						}
						if(key.equals("photo_burst")){
							Main.setInfo.setBurst_capture_number(value);
						}
						keyList.add(key);
						if (key.equals("wifi_password")) {
							wifiPwd = value;
						}
						// The row shows GlobalApp.CAMERA_FILTER in place of the reported SSID.
						if (key.equals("wifi_ssid")) {
							value = GlobalApp.CAMERA_FILTER;
						}
						
						// Keeps the text between the first and second underscore, so "AB_1.2.3_XY"
						// becomes "1.2.3". With no underscore, the first step keeps the whole
						// string and the second throws, which is caught, so the full value is
						// shown.
						if (key.equals("sw_version")) {
							try {
								value = value.substring(value.indexOf("_") + 1);
								value = value.substring(0, value.indexOf("_"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// The card row shows no value; tapping it opens SdCardSettingActivity.
						if (key.equals("sdcard_need_format")) {
							value = "";
						}
						
						SettingEntity entity = new SettingEntity();
						entity.setName(key);
						entity.setResult(value);
						list.add(entity);
					}
					
					listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_video));
					listSetKey.add("video_resolution");
					listSetKey.add("timelapse_video");
					listSetKey.add("slow_motion");
					listSetKey.add("loop_back");
					
					listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_photo));
					listSetKey.add("photo_size");
					listSetKey.add("photo_selftimer");
					
					listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_camera));
					listSetKey.add("photo_stamp");
					listSetKey.add("buzzer_volume");
					listSetKey.add("wifi_ssid");
					listSetKey.add("led_mode");
					listSetKey.add("camera_clock");
					listSetKey.add("hw_version");
					listSetKey.add("serial_number");
					listSetKey.add("sw_version");
					listSetKey.add("sdcard_need_format");
					
					// Builds rows in listSetKey order. Headers become empty rows, keys the camera
					// did not report are skipped, and reported keys missing from listSetKey are
					// left out.
					for (int i = 0; i < listSetKey.size(); i++) {
						String keyName = listSetKey.get(i);
						if (keyName.equals(MyResources.getString(mContext, R.string.setting_tab_video)) 
								|| keyName.equals(MyResources.getString(mContext, R.string.setting_tab_photo)) 
								|| keyName.equals(MyResources.getString(mContext, R.string.setting_tab_camera))
								|| keyName.equals(MyResources.getString(mContext, R.string.setting_tab_device))) {
							rows.add(new SettingEntity(keyName, ""));
						} else {
							int index = keyList.indexOf(keyName);
							if (index >= 0) {
								rows.add(list.get(index));
							}
						}
					}
					// The card row is always offered, once.
					if (!keyList.contains("sdcard_need_format")) {
						rows.add(new SettingEntity("sdcard_need_format", ""));
					}
					// Base-colour row, added locally and handled in onItemClick without asking the
					// camera.
					rows.add(new SettingEntity(MyResources.getString(mContext, R.string.base_color), ""));
					
					// get_dv_info, when reported, always comes last.
					int index = keyList.indexOf("get_dv_info");
					if (index >= 0) {
						rows.add(list.get(index));
					}
					Log.e("", "------------++" + rows);
					
					// Posted as what 3 for case 3 to display.
					MyHandler.sendMessage(3, rows, handler);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS:
			try {
				// When options is missing, dialogList keeps its previous contents and is still
				// posted.
				options = response.optJSONArray("options");
				if (options != null) {
					dialogList.clear();
					for (int j = 0; j < options.length(); j++) {
						String str = options.opt(j).toString();
						dialogList.add(str);
					}
					// When the 2560x1440 30P option is offered, the last two options are dropped.
					if (dialogList.contains("2560x1440 30P 16:9")) {
						dialogList.remove(dialogList.size() - 1);
						dialogList.remove(dialogList.size() - 1);
					}
				}
				MyHandler.sendMessage(9, dialogList, handler);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case AmbaCommand.AMBA_GET_BATTERY_LEVEL:
			int percent = response.optInt("param");
			String type = response.optString("type");
			// The type field tells whether a charger is attached; case 13 reads these two fields.
			if (type.equals("adapter")) {
				isAdapter = true;
			} else {
				isAdapter = false;
			}
			batteryLevel = percent;
			MyHandler.sendMessage(13, "", handler);
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends both polling loops after their current sleep.
		isAlive = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoadingUtil();
		// Undoes both registrations made in initSetup.
		unregisterReceiver(receiver);
		unregisterReceiver(wifiSSReceiver);
	}
	
	/**
	 * Shows a dialog that kills the app's process when there is no connection left. If the phone
	 * has a mobile network, the dialog appears only when both mobile and Wi-Fi are down. If it has
	 * none, only Wi-Fi is checked.
	 */
	private class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobileInfo != null) {
				if (!mobileInfo.isConnected()) {
					if (!wifiInfo.isConnected()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
				    	builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int which) {
				    			dialog.dismiss();
								Process.killProcess(Process.myPid());
				    		}
				    	}).show();
					}
				}
			} else {
				if (!wifiInfo.isConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
			    	builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			dialog.dismiss();
							Process.killProcess(Process.myPid());
			    		}
			    	}).show();
				}
			}
		}
	}
	
	/**
	 * Keeps the Wi-Fi signal icon in the title bar current on each RSSI change.
	 */
	private class WifiSSReceiver extends BroadcastReceiver {
		
		private WifiManager wifi;
		
		public WifiSSReceiver() {
			wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			changeWifiStatusIcon();
		}

		@Override
		public void onReceive(Context context, Intent intent)  {
			changeWifiStatusIcon();
		}
		
		private void changeWifiStatusIcon() {
			WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
			// A null BSSID means no network is connected, so the no_wifi icon is shown.
			if (info.getBSSID() != null) {
				int numberOfLevels = 8;
				// Eight levels, from 0 to 7, are mapped in pairs onto four icons, so level 5 shows
				// wifi_3.
				int level = WifiManager.calculateSignalLevel(info.getRssi(), numberOfLevels);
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
				}
			} else {
				wifi_level.setBackgroundResource(R.drawable.no_wifi);
			}
		}
	}

}
