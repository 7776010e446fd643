/*
 * Lets the user edit the camera's Wi-Fi name and password and send them to the camera. initialize
 * reads the current values from the launching Intent, fills the two fields and wires up the save
 * and show-password controls. Saving asks for confirmation and checks that both fields are
 * non-empty, then sends the SSID through AmbaCommandHelper. Replies arrive in onReceiveMessage and
 * are relayed to handler. After the first reply the handler sends the password; after the second
 * it restarts Wi-Fi, stores the new pair in shared preferences and, after five seconds, calls
 * GlobalApp.removeEventActivity. isSetOk carries this two-step state from one reply to the next.
 */
package com.obrenix.hd.app.t5.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.ui.BaseActivity;

import org.json.JSONObject;

public class WifiSettingActivity extends BaseActivity implements View.OnClickListener,CameraMessageCallback{

	private WifiSettingActivity mContext;
	private AmbaCommandHelper mCommandHelper;

	private TextView title_save;
	private EditText wifi_name;
	private EditText wifi_pwd;
	private ImageView show_pwd;
	
	/**
	 * True while the password is shown as plain text; it starts false to match the masked field
	 * and flips on each click of show_pwd.
	 */
	private boolean isShow;
	private String wifiName,wifiPwd;
	
	/**
	 * Captured when the user confirms. The password is held here because it is sent only after the
	 * camera answers the SSID command, and both values are saved to preferences after the second
	 * answer.
	 */
	private String wifiNewName,wifiNewPwd;
	/**
	 * False while waiting for the reply to the SSID command and true while waiting for the reply
	 * to the password command.
	 */
	private boolean isSetOk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_wifi);
		initialize();
	}

	/**
	 * Order matters: the extras must be read before initSetup copies them into the fields, and
	 * initView must run before initSetup uses the views. A missing extra leaves the value null,
	 * and that null is passed to setText unchanged.
	 */
	private void initialize() {
		mContext = this;
		// Registers this activity with GlobalApp; handler later calls
		// GlobalApp.removeEventActivity once the new settings have been applied.
		GlobalApp.addEventActivity(mContext);
		Intent intent = getIntent();
		wifiName = intent.getStringExtra(AppConstant.WIFI_NAME_KEY);
		wifiPwd = intent.getStringExtra(AppConstant.WIFI_PWD_KEY);
		
		initBg();
		initTitle();
		initView();
		initSetup();
	}

	private void initTitle() {
		initializeTitle(MyResources.getString(mContext, R.string.wifi_set), View.VISIBLE);
	}

	private void initView() {
		title_save = (TextView) findViewById(R.id.title_save);
		wifi_name = (EditText) findViewById(R.id.wifi_name);
		wifi_pwd = (EditText) findViewById(R.id.wifi_pwd);
		show_pwd = (ImageView) findViewById(R.id.show_pwd);
	}
	
	private void initSetup() {
		// This activity implements CameraMessageCallback and is passed in here; camera replies
		// come back through onReceiveMessage.
		mCommandHelper = new AmbaCommandHelper(this);
		
		wifi_name.setText(wifiName);
		wifi_pwd.setText(wifiPwd);
		
		title_save.setVisibility(View.VISIBLE);

		title_save.setOnClickListener(this);
		show_pwd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_pwd:
			// HideReturnsTransformationMethod shows the characters as typed and
			// PasswordTransformationMethod masks them; the icon swaps to match the current state.
			if (!isShow) {
				wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				show_pwd.setImageResource(R.drawable.radio_chk);
			}else {
				wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				show_pwd.setImageResource(R.drawable.radio_nor);
			}
			wifi_pwd.postInvalidate();
			isShow = !isShow;
			break;
		case R.id.title_save:
			showConfirmDialog();
			break;
		}
	}
	
	private void showConfirmDialog() {
		AlertDialog alert = new AlertDialog.Builder(mContext)
				.setMessage(MyResources.getString(mContext, R.string.wifi_set_sure))
				.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						wifiNewName = wifi_name.getText().toString();
						wifiNewPwd = wifi_pwd.getText().toString();
						// Only an empty field is rejected. The name is checked first, so if both
						// fields are empty only the name message is shown, and nothing is sent.
						if (!wifiNewName.equals("")) {
							if (!wifiNewPwd.equals("")) {
								// Resetting the flag before sending makes the first reply send the
								// password instead of restarting Wi-Fi, even when an earlier save
								// completed.
								isSetOk = false;
								mCommandHelper.sendSetSetting("wifi_ssid", wifiNewName);
							}else {
								showToast(MyResources.getString(mContext, R.string.wifi_pwd_msg));
							}
						}else {
							showToast(MyResources.getString(mContext, R.string.wifi_name_msg));
						}
					}
				}).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alert.show();
	}
	
	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject json) {
		// Only replies with a JSON body move the sequence forward. The reply's command is handed
		// to MyHandler with handler as the target, and handleMessage switches on msg.what.
		if (json!=null) {
			MyHandler.sendMessage(msg.getCommand(), null, handler);
		}
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject json) {
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so the UI
	 * calls in handleMessage run on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 258:
					// Uses the handler's own postDelayed to wait five seconds before hiding the
					// loading indicator and calling GlobalApp.removeEventActivity.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							hideLoadingUtil();
							GlobalApp.removeEventActivity();
						}
					}, 5000);
					break;
				case 2:
					// first reply: SSID accepted, now send the password; second reply: restart Wi-Fi
					if (!isSetOk) {
						showToast(MyResources.getString(mContext, R.string.wifi_set_ok));
						mCommandHelper.sendSetSetting("wifi_password", wifiNewPwd);
						isSetOk = true;
					}else {
						mCommandHelper.sendRestartWiFis();
						// Stores the new pair under "ssid" and "pwd" in the CAMERAINFO
						// preferences. commit writes synchronously, before the loading indicator
						// appears.
						SharedPreferences.Editor editor = getSharedPreferences(AppConstant.CAMERAINFO, MODE_PRIVATE).edit();
						editor.putString("ssid", wifiNewName);
						editor.putString("pwd", wifiNewPwd);
						editor.commit();
						showLoadingUtil();
						// The five-second wait runs on a new thread, so the main thread is not
						// blocked during the sleep.
						new Thread(){
							
							public void run() {
								try {
									sleep(5000);
									hideLoadingUtil();
									GlobalApp.removeEventActivity();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
					break;
			case 259:
				mCommandHelper.sendStopVF();
				break;
			case 260:
				mCommandHelper.stopSession();
				break;
			}
		}
	};

	@Override
	public void onReceiveNotification(JSONObject json) {
	}
	
}
