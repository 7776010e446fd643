/*
 * Shows the camera's settings as a list, lets the user change them, and shows battery and Wi-Fi
 * state. initSetup asks the camera for all settings, onReceiveMessage turns the reply into ordered
 * rows, and the handler puts them into the list. A tapped row either asks for its options, which
 * DialogActivity shows and returns through onActivityResult, or opens an SSID, password or clock
 * dialog. A success reply then fetches the settings again or, after a Wi-Fi change, leaves. The
 * fields title, WifiMsgSet and dialogList carry state from a tap through the camera reply to the
 * chosen result, while a polling thread and two receivers keep the status icons current.
 */
package com.obrenix.hd.app.t5.setting;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.t5.adapter.SettingListAdapter;
import com.obrenix.hd.app.v5.DialogActivity;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, CameraMessageCallback {

	private LayoutInflater		mInflater;
	private ListView			listview;
	private SettingListAdapter	adapter;
	private SettingActivity		mContext;
	/**
	 * Position of the last tapped row in listSetting.
	 */
	private int					indexItem;
	private boolean				isPopShow;
	/**
	 * Name of the last tapped row. It is also the setting key that onActivityResult sends the
	 * chosen value under, and handler case 9 checks it.
	 */
	private String				title	= "";
	/**
	 * Value of the tapped row, passed to DialogActivity as the current option.
	 */
	private String				currentName	= "";
	Dialog						dialog;
	int 						WifiMsgSet;
	// 0: else
	// 1: camera name
	// 2: wifi password
	private boolean				isAlive;
	private List<SettingEntity>	listSetting;
	/**
	 * Fixed display order of keys and section headers, rebuilt on every full settings reply.
	 */
	private List<String>		listSetKey	= new ArrayList<String>();
	private int					indexDialog;
	/** 電量及Wifi狀態 */
	private ImageView			wifi_level, power;
	private WifiSSReceiver		wifiSSReceiver;
	private NetState			receiver;
	/**
	 * Set true in handler case 9 for video_resolution or photo_size; only initSetup sets it back
	 * to false.
	 */
	private boolean				isSize;															// 分辨率
	private boolean				isAdapter;
	/**
	 * Last param of a battery reply; the handler maps values 2 to 5 to icons.
	 */
	private int					batteryLevel;
	/**
	 * Options from the last options reply, refilled in place. The same list object goes to
	 * DialogActivity and is searched in onActivityResult.
	 */
	private List<String>		dialogList;
	/**
	 * Static, so it outlives this activity; initSetup clears it and onActivityResult stores the
	 * last chosen option.
	 */
	public static String		result;
	/**
	 * Copied from the last full settings reply. wifiSsid stays null until the first reply, and
	 * WifiSSReceiver skips its SSID check while it is null.
	 */
	private String				wifiPwd, wifiSsid;
	/**
	 * Timestamp sent with the last camera_clock change.
	 */
	private String				newCameraClock;
	private AmbaCommandHelper mCommandHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initialize();

	}

	/**
	 * WifiMsgSet is reset so a later success reply takes the refresh path. The thread asks for
	 * battery level every 10 s. After onPause clears isAlive it stops at the next loop check, so
	 * up to one more request can follow the pause. Each resume starts a new thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WifiMsgSet = 0;
		isAlive = true;
		new Thread() {
			public void run() {
				try {
					while ( isAlive) {
						mCommandHelper.sendGetBatteryLevel();
						sleep( 10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * The order matters: views and the list adapter must exist before initSetup, because the
	 * WifiSSReceiver constructor writes wifi_level and the settings reply fills the adapter.
	 */
	private void initialize() {
		mContext = this;
		mInflater = LayoutInflater.from( this);
		GlobalApp.addEventActivity( mContext);
		initView();
		initListview();
		initSetup();
	}

	private void initView() {
		wifi_level = (ImageView) findViewById( R.id.wifi_level);
		power = (ImageView) findViewById( R.id.power);
		ImageView title_back = (ImageView) findViewById( R.id.title_back);
		title_back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * The loader shown here is hidden when handler case 3 puts the first rows into the list.
	 */
	private void initSetup() {
		isSize = false;
		result = "";
		dialogList = new ArrayList<String>();
		showLoadingUtil();
		
		// This activity is passed in and implements CameraMessageCallback; the callback methods
		// below parse the replies to these requests.
		mCommandHelper = new AmbaCommandHelper( this);
		
		mCommandHelper.sendGetAllCurrentSetting();
		
		receiver = new NetState();
		IntentFilter connFilter = new IntentFilter();
		connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver( receiver, connFilter);
		// Called once by hand to check connectivity at start; onReceive never reads its intent, so
		// null is accepted.
		receiver.onReceive(this, null);

		// wifi訊號偵聽
		IntentFilter wifiFilter = new IntentFilter( WifiManager.RSSI_CHANGED_ACTION);
		// The constructor already sets the Wi-Fi icon once, before any broadcast arrives.
		wifiSSReceiver = new WifiSSReceiver();
		registerReceiver( wifiSSReceiver, wifiFilter);
	}

	private void initListview() {
		// This list object is cleared and refilled by handler case 3 but never reassigned, so the
		// adapter keeps showing the current rows.
		listSetting = new ArrayList<SettingEntity>();
		listview = (ListView) findViewById( R.id.setting_list);
		adapter = new SettingListAdapter( listSetting, mContext);
		listview.setAdapter( adapter);
		listview.setOnItemClickListener( this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// isPopShow blocks further taps while an option list is being fetched; onActivityResult
		// clears it, or an error reply to the options request.
		if (isPopShow) {
			return;
		}
		// Sent for every tap that gets past isPopShow, section headers included, before the title
		// is checked.
		mCommandHelper.sendStopVF();
		indexItem = position;
		title = listSetting.get( indexItem).getName();
		currentName = listSetting.get( indexItem).getResult();
		// Section header rows carry translated labels, not keys, and do nothing when tapped.
		if (title.equals( MyResources.getString( mContext, R.string.setting_tab_video)) || title.equals( MyResources.getString( mContext, R.string.setting_tab_photo))
			|| title.equals( MyResources.getString( mContext, R.string.setting_tab_camera)) || title.equals( MyResources.getString( mContext, R.string.setting_tab_device))) {
			return;
		} else if (title.equals( "wifi_ssid")) {
			// 修改wifi名稱
			WifiMsgSet = 1;
			showCameraConfigurationDialog( listSetting.get( indexItem).getResult());

		} else if (title.equals( "wifi_password")) {
			// 修改wifi密碼
			WifiMsgSet = 2;
			showCameraConfigurationDialog( listSetting.get( indexItem).getResult());

		} else if (title.equals( "camera_clock")) {
			// 詢問是否要鎖定鏡頭
			showLockDialog();
		} else if (title.equals( "hw_version") || title.equals( "serial_number")) {
			// do nothing
		} else if (title.equals( "sw_version")) {
			// 韌體升級提示
			showToast( R.string.setting_vision_hint);
		} else if (title.equals( "sdcard_need_format")) {
			// 跳轉到sd卡管理頁
			startActivity( SdCardSettingActivity.class);
		}else if(title.equals(MyResources.getString(mContext, R.string.base_color))){
			// Opened with startActivity, not for a result, so onActivityResult sends nothing for
			// this row.
			Intent intent = new Intent(mContext, DialogActivity.class);
			intent.putExtra(AppConstant.OPTION_COLOR_KEY, true);
			intent.putExtra(AppConstant.OPTION_NAME_KEY, title);
			startActivity(intent);
		} else {
			// Any other row asks for its option list. Reply 9 reaches handler case 9, which opens
			// DialogActivity; an error reply to command 9 clears isPopShow.
			isPopShow = true;
			mCommandHelper.sendGetSingleSettingOptions( title);
		}
	}

	/**
	 * 設置wifi ssid & password
	 */
	private void showCameraConfigurationDialog(String currentValue) {
		LayoutInflater layout = LayoutInflater.from( this);
		View view = layout.inflate( R.layout.camera_name_password_set_2, null);
		LinearLayout wifi_name_ll = (LinearLayout) view.findViewById( R.id.wifi_name_ll);
		LinearLayout wifi_password_ll = (LinearLayout) view.findViewById( R.id.wifi_password_ll);
		final EditText txtSsid = (EditText) view.findViewById( R.id.camera_name);
		final EditText txtnewPwd = (EditText) view.findViewById( R.id.wifi_password);
		String dialogTitle = "";
		// WifiMsgSet decides which half of the layout stays visible and which text is prefilled.
		// With 0, both halves show and the title is empty.
		if (WifiMsgSet == 1) {
			wifi_password_ll.setVisibility( View.GONE);
			txtSsid.setText( currentValue);
			dialogTitle = MyResources.getString( mContext, R.string.camera_wifi_name_configuration);
		} else if (WifiMsgSet == 2) {
			wifi_name_ll.setVisibility( View.GONE);
			txtnewPwd.setText( currentValue);
			dialogTitle = MyResources.getString( mContext, R.string.camera_wifi_pass_configuration);
		}
		dialog = new AlertDialog.Builder( SettingActivity.this).setTitle( dialogTitle) // 设置对话框标题
			.setView( view).setCancelable( true)
			.setPositiveButton( R.string.camera_configuration_set, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (WifiMsgSet == 1) {
						String newValue = txtSsid.getText().toString();
						// The SSID must be 1 to 12 characters; a 13-character name only shows a
						// toast and sends nothing.
						if (newValue.length() > 12 || newValue.length() < 1) {
							Toast.makeText( mContext, R.string.camera_name_limit, Toast.LENGTH_LONG).show();
							return;
						}

						try {
							// The private mShowing field is looked up on the direct superclass of
							// the clicked dialog. If that lookup or write throws, the new value is
							// still sent after the catch.
							Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing");
							// 设置mShowing值，欺骗android系统
							field.setAccessible( true);
							field.set( dialog, true);// 参数中true
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The success reply reaches handler case 2 with WifiMsgSet 1, which shows
						// the Wi-Fi-changed toast and leaves instead of fetching again.
						mCommandHelper.sendSetSetting( "wifi_ssid", newValue);
					} else if (WifiMsgSet == 2) {
						String newValue = txtnewPwd.getText().toString();
						// The password must be 8 to 10 characters; "abcdefg" (7) shows a toast and
						// nothing is sent.
						if (newValue.length() > 10 || newValue.length() < 8) {
							Toast.makeText( mContext, R.string.password_limit, Toast.LENGTH_LONG).show();
							return;
						}
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing");
							// 设置mShowing值，欺骗android系统
							field.setAccessible( true);
							field.set( dialog, true);// 参数中true
						} catch (Exception e) {
							e.printStackTrace();
						}
						mCommandHelper.sendSetSetting( "wifi_password", newValue);
					}

				}

			}).create();
		dialog.show();
	}

	/********* 鎖定鏡頭(修改鏡頭時間) *********/
	private void showLockDialog() {
		// Cleared so the success reply to the clock change takes the refresh path in handler case
		// 2, not the Wi-Fi path.
		WifiMsgSet = 0;
		AlertDialog dialog = new AlertDialog.Builder( mContext).setMessage( R.string.setting_camera_hint).setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				newCameraClock = MyGetDate.getdate();
				mContext.mCommandHelper.sendSetSetting( "camera_clock", newCameraClock);

			}
		}).setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// isPopShow is cleared for every returned result, cancellations included, so rows can be
		// tapped again.
		super.onActivityResult( requestCode, resultCode, data);
		isPopShow = false;
		// Only a selection result sends a change, under the key still held in title from the tap.
		if (resultCode == AppConstant.SELECT_OPTION_CODE) {
			result = data.getStringExtra( AppConstant.OPTION_KEY);
			indexDialog = dialogList.indexOf( result);
			mContext.mCommandHelper.sendSetSetting( title, result);

		}
	}

	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject json) {
		// A reply with no JSON is ignored. Each branch below hands its result to the handler,
		// which does all view updates.
		if (json == null) {
			return;
		}
		switch (msg.getCommand()) {
			// Full settings reply: param is an array of one-key objects, each one setting.
			case 3:
				JSONArray settings = null;
				try {
					settings = json.optJSONArray( "param");
					if (settings != null) {
						List<SettingEntity> listSetKeyValue = new ArrayList<SettingEntity>();
						List<String> keyArray = new ArrayList<String>();
						listSetKey.clear();
						for (int i = 0; i < settings.length(); i++) {
							JSONObject option = settings.optJSONObject( i);
							// Only the first key of each entry is read, so every entry must hold
							// at least one key.
							String key = option.keys().next();
							String value = option.optString( option.keys().next());
							keyArray.add( key);
							if (key.equals( "wifi_password")) {
								wifiPwd = value;
							}
							if (key.equals( "wifi_ssid")) {
								wifiSsid = value;
							}
							// These seven keys are also copied into the shared Main.setInfo
							// object, outside this screen.
							if (key.equals( "photo_size")) {
								Main.setInfo.setPhoto_size( value);
							}
							if (key.equals( "video_resolution")) {
								Main.setInfo.setVideo_resolution( value);
							}
							if (key.equals( "video_timelapse")) {
								Main.setInfo.setTimelapse_video( value);
							}
							if (key.equals( "Loop_Record")) {
								Main.setInfo.setLoop_video( value);
							}
							if (key.equals( "photo_autoShoot")) {
								Main.setInfo.setPrecise_cont_time( value);
							}
							if (key.equals( "photo_selfTimer")) {
								Main.setInfo.setPrecise_selftime( value);
							}
							if (key.equals( "photo_burstRate")) {
								Main.setInfo.setBurst_capture_number( value);
							}
							if (key.equals( "sw_version")) {
								try {
									// Keeps the text between the first and second underscore:
									// "X_1.2_Y" gives "1.2". With no second underscore the second
									// substring throws, and the value stays as cut by the first
									// step.
									value = value.substring( value.indexOf( "_") + 1);
									value = value.substring( 0, value.indexOf( "_"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (key.equals( "sdcard_need_format")) {
								// The format row shows no value; it only leads to the SD card
								// screen.
								value = "";
							}

							SettingEntity setting = new SettingEntity();
							setting.setName( key);
							setting.setResult( value);
							listSetKeyValue.add( setting);
						}
						// Rows follow this fixed order, not the reply's order, with a header
						// before each group.
						listSetKey.add( MyResources.getString( mContext, R.string.setting_tab_video));// video
						listSetKey.add( "video_quality");// 影像品質
						listSetKey.add( "video_stamp");// 影像戳記
						listSetKey.add( "video_resolution");// 解析度
						listSetKey.add( "video_timelapse");// 錄影畫格率
						listSetKey.add( "Loop_Record");// 循環錄影

						listSetKey.add( MyResources.getString( mContext, R.string.setting_tab_photo));// photo
						listSetKey.add( "photo_size");// 影像解析度
						listSetKey.add( "photo_stamp");// 影像戳記
						listSetKey.add( "photo_autoShoot");//定時連拍
						listSetKey.add( "photo_selfTimer");//延時拍照
						listSetKey.add( "photo_burstRate");//連拍速度

						listSetKey.add( MyResources.getString( mContext, R.string.setting_tab_camera));// camera
						listSetKey.add( "buzzer_volume");// 按鍵音效
						listSetKey.add( "wifi_ssid");// wifi名稱
						listSetKey.add( "wifi_password");// wifi密碼
						listSetKey.add( "led_mode");// 指示燈模式
						listSetKey.add( "camera_clock");// 鏡頭時間

						listSetKey.add( MyResources.getString( mContext, R.string.setting_tab_device));// device
						listSetKey.add( "hw_version");// 硬體版本
						listSetKey.add( "serial_number");// 序列號
						listSetKey.add( "sw_version");// 韌體版本

						listSetKey.add( "sdcard_need_format");

						List<SettingEntity> rows = new ArrayList<SettingEntity>(); // handed to the main thread, which shows it
						for (int i = 0; i < listSetKey.size(); i++) {
							String s = listSetKey.get( i);
							if (s.equals( MyResources.getString( mContext, R.string.setting_tab_video)) || s.equals( MyResources.getString( mContext, R.string.setting_tab_photo))
								|| s.equals( MyResources.getString( mContext, R.string.setting_tab_camera)) || s.equals( MyResources.getString( mContext, R.string.setting_tab_device))) {
								// Header rows get an empty value.
								rows.add( new SettingEntity( s, ""));
							} else {
								// Keys missing from the reply are skipped. If a key appears twice,
								// indexOf picks its first entry.
								int k = keyArray.indexOf( s);
								if (k >= 0) {
									rows.add( listSetKeyValue.get( k));
								}
							}
						}
						// A final sdcard_need_format row with an empty value is added whatever the
						// reply held.
						rows.add( new SettingEntity( "sdcard_need_format", ""));
						MyHandler.sendMessage( 3, rows, handler);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			// Reply to a setting change; handler case 2 decides between refreshing and leaving.
			case 2:
				MyHandler.sendMessage( 2, null, handler);
				break;
			case 9:
				JSONArray options = null;
				try {
					options = json.optJSONArray( "options");
					// With no options array, dialogList keeps its old contents but is still
					// posted, so DialogActivity opens with them.
					if (options != null) {
						dialogList.clear();
						for (int i = 0; i < options.length(); i++) {
							// Each option is turned into text with toString, so numeric options
							// become strings.
							dialogList.add( options.opt( i).toString());
						}
					}
					MyHandler.sendMessage( 9, dialogList, handler);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;

			case 13:
				batteryLevel = json.optInt( "param");
				String type = json.optString( "type");
				// When type is adapter, handler case 13 shows the charging icon whatever the
				// level.
				if (type.equals( "adapter")) {
					// 連上電
					isAdapter = true;
				} else {
					isAdapter = false;
				}
				MyHandler.sendMessage( 13, "", handler);
				break;
			default:
				break;
		}

	}

	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject json) {
		// Only an error on the options request clears the tap block; other errors are ignored.
		if (msg.getCommand() == 9) {
			isPopShow = false;
		}
	}

	@Override
	public void onReceiveNotification(JSONObject json) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler	handler	= new Handler() {
						public void handleMessage(android.os.Message msg) {
							switch (msg.what) {
								case 2:// 修改設置成功
									// After an SSID or password change, no refetch is made: the
									// loader shows for 5 s, then removeEventActivity is called
									// from the delay thread.
									if (WifiMsgSet > 0) {
										showToast( R.string.wifi_change_ok_msg);
										showLoadingUtil();
										new Thread() {
											public void run() {
												try {
													sleep( 1000 * 5);
													hideLoadingUtil();
													GlobalApp.removeEventActivity();
												} catch (InterruptedException e) {
													e.printStackTrace();
												}

											};
										}.start();

										return;
									}
									// Other changes fetch all settings again; handler case 3 then
									// hides this loader and redraws the list.
									showLoadingUtil();
									mCommandHelper.sendGetAllCurrentSetting();
									showToast( R.string.setting_ok);
									break;
								case 3:
									// The rows built in onReceiveMessage replace listSetting here,
									// on the main thread. This redraws the list and hides the
									// loader shown by initSetup or after a change.
									listSetting.clear();
									listSetting.addAll( (List<SettingEntity>) msg.obj);
									adapter.notifyDataSetChanged();
									hideLoadingUtil();
									break;
								case 9:
									// The two resolution keys mark isSize before the picker opens.
									if (title.equals( "video_resolution") || title.equals( "photo_size")) {
										isSize = true;
									}
									Intent intent = new Intent( mContext, DialogActivity.class);
									intent.putExtra( AppConstant.OPTION_NAME_KEY, title);
									intent.putExtra( AppConstant.OPTION_CURRENT_KEY, currentName);
									intent.putExtra( AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
									// Request code 1 is not checked in onActivityResult; only the
									// result code is.
									startActivityForResult( intent, 1);
									break;
								case 13:
									// Example: batteryLevel 3 gives battery_1. Values outside 2 to
									// 5 leave the icon unchanged. Level 2 shows the low-power
									// toast on every poll that reports it, about every 10 s.
									if (isAdapter) {
										power.setImageResource( R.drawable.battery_charging);
									} else if (batteryLevel == 2) {
										power.setImageResource( R.drawable.battery_0);
										MyToast.makeText( mContext, MyResources.getString( mContext, R.string.low_power));
									} else if (batteryLevel == 3) {
										power.setImageResource( R.drawable.battery_1);
									} else if (batteryLevel == 4) {
										power.setImageResource( R.drawable.battery_2);
									} else if (batteryLevel == 5) {
										power.setImageResource( R.drawable.battery_3);
									}
									break;
								default:
									break;
							}

						}
					};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoadingUtil();
		// Both receivers were registered in initSetup and are released here.
		unregisterReceiver( receiver);
		unregisterReceiver( wifiSSReceiver);
	}

	/** (當Wifi狀態改變時,發出訊息,並在UI上更改Wifi訊號) **/
	private class WifiSSReceiver extends BroadcastReceiver {
		private WifiManager	wifi	= (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE);

		public WifiSSReceiver() {
			changeWifiStatusIcon();

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			changeWifiStatusIcon();
		}

		/**
		 * Runs on every signal-strength broadcast and once when the receiver is created.
		 */
		private void changeWifiStatusIcon() {
			WifiManager wifi = (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			Log.e( "", "WifiSSReceiver changeWifiStatusIcon:" + info + "\n wifiSsid:" + wifiSsid);
			// The reported SSID comes with quotes, which are stripped before comparing: "\"Cam1\""
			// becomes Cam1. While it differs from the camera's SSID, each broadcast opens another
			// dialog whose OK calls removeEventActivity.
			if (wifiSsid != null && !info.getSSID().replace( "\"", "").equals( wifiSsid)) {
				AlertDialog.Builder builder = new AlertDialog.Builder( mContext);
				builder.setMessage( MyResources.getString( mContext, R.string.camera_connect_stop));
				builder.setPositiveButton( MyResources.getString( mContext, R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GlobalApp.removeEventActivity();
					}
				}).show();
			}
			// A null BSSID is taken as no Wi-Fi link.
			if (info.getBSSID() != null) { // 未連Wifi時,訊號=無Wifi
				// calculateSignalLevel with 8 returns 0 to 7, and each pair of levels shares an
				// icon; level 5 gives wifi_3.
				int level = WifiManager.calculateSignalLevel( info.getRssi(), 8); // "8"為圖示總共分幾格
				WriteLogToDevice.writeLog( "Main", "SS: " + level);
				switch (level) {// 改變UI上Wifi訊號
					case 0:
					case 1:
						wifi_level.setBackgroundResource( R.drawable.wifi_1);
						break;
					case 2:
					case 3:
						wifi_level.setBackgroundResource( R.drawable.wifi_2);
						break;
					case 4:
					case 5:
						wifi_level.setBackgroundResource( R.drawable.wifi_3);
						break;
					case 6:
					case 7:
						wifi_level.setBackgroundResource( R.drawable.wifi_4);
						break;
					default:
						break;
				}
			} else {
				wifi_level.setBackgroundResource( R.drawable.no_wifi); // 無Wifi
			}
		}
	}

	/**
	 * 網路狀態變化時
	 */
	private class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService( Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = conn.getNetworkInfo( ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = conn.getNetworkInfo( ConnectivityManager.TYPE_WIFI);
			// Devices without mobile data give a null mobileInfo. Then wifi alone decides whether the
			// camera link is lost.
			if (mobileInfo != null) {
				// The dialog appears only when neither mobile data nor Wi-Fi is connected, so a
				// device on mobile data shows nothing after losing Wi-Fi.
				if (mobileInfo.isConnected() || wifiInfo.isConnected()) {
				} else {
					// 关掉wifi提示用户连接
					AlertDialog.Builder builder = new AlertDialog.Builder( mContext);
					builder.setMessage( MyResources.getString( mContext, R.string.camera_connect_stop));
					builder.setPositiveButton( MyResources.getString( mContext, R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GlobalApp.removeEventActivity();
						}
					}).show();
				}
			} else {
				if (wifiInfo.isConnected()) {
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder( mContext);
					builder.setMessage( MyResources.getString( mContext, R.string.camera_connect_stop));
					builder.setPositiveButton( MyResources.getString( mContext, R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GlobalApp.removeEventActivity();
						}
					}).show();
				}
			}
		}
	}
}
