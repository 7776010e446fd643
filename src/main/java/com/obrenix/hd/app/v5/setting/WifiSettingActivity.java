/*
 * Lets the user change the camera's Wi-Fi name and password. On start it fills the name field from
 * the intent and asks the camera for app_status on a background thread. Saving goes through a
 * confirm dialog that checks both fields and then sends the SSID. Camera replies arrive in
 * onReceiveMessage and are passed to handler, where the isSetOk flag chains them: the first
 * AMBA_SET_SETTING reply sends the password, and the second restarts the camera Wi-Fi, stores the
 * new pair in the camera_info preferences and leaves after a five-second loading wait.
 */
package com.obrenix.hd.app.v5.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obrenix.hd.app.v5.connect.lib.AmbaCommand;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.ui.BaseActivity;

import org.json.JSONObject;

public class WifiSettingActivity extends BaseActivity implements
		View.OnClickListener, CameraMessageCallback {

	private WifiSettingActivity mContext;
	private EditText wifi_name, wifi_pwd;
	private TextView title_save;
	private ImageView show_pwd;
	private boolean isShow, isSetOk;
	private String wifiName, wifiPwd, wifiNewName, wifiNewPwd;

	private AmbaCommandHelper mCommandHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_wifi);

		initialize();
	}

	/**
	 * Order matters: mContext must be set before initTitle and the dialogs use it, and initView
	 * must fill the view fields before initSetup touches them.
	 */
	private void initialize() {

		mContext = this;
		GlobalApp.addEventActivity(mContext);

		wifiName = getIntent().getStringExtra(AppConstant.WIFI_NAME_KEY);
		// The password field always starts empty, so the user must type the password again before
		// a save passes the check in showConfirmDialog.
		wifiPwd = "";

		initBg();
		initTitle();
		initView();
		initSetup();
	}

	private void initTitle() {
		initializeTitle(MyResources.getString(mContext, R.string.wifi_set), 0);
	}

	private void initView() {
		title_save = (TextView) findViewById(R.id.title_save);
		wifi_name = (EditText) findViewById(R.id.wifi_name);
		wifi_pwd = (EditText) findViewById(R.id.wifi_pwd);
		show_pwd = (ImageView) findViewById(R.id.show_pwd);
	}

	private void initSetup() {
		mCommandHelper = new AmbaCommandHelper(this);
		new Thread() {
			public void run() {
				try {
					mCommandHelper.sendGetSetting("app_status");
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		wifi_name.setText(wifiName);
		wifi_pwd.setText(wifiPwd);
		title_save.setVisibility(View.VISIBLE);
		title_save.setOnClickListener(this);
		show_pwd.setOnClickListener(this);
	}

	/**
	 * Toggles the password field between masked and plain text, with isShow holding the current
	 * state: a first tap (isShow false) shows plain text with the checked icon and sets isShow to
	 * true.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_save:
			showConfirmDialog();
			break;
		case R.id.show_pwd:
			if (!isShow) {
				wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				show_pwd.setImageResource(R.drawable.radio_chk);
			} else {
				wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				show_pwd.setImageResource(R.drawable.radio_nor);
			}
			wifi_pwd.postInvalidate();
			isShow = !isShow;
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is sent unless both fields are non-empty; an empty name is reported first, then an
	 * empty password.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage(
						MyResources.getString(mContext, R.string.wifi_set_sure))
				.setPositiveButton(
						MyResources.getString(mContext, R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								wifiNewName = wifi_name.getText().toString();
								wifiNewPwd = wifi_pwd.getText().toString();

								if (!wifiNewName.equals("")) {
									if (!wifiNewPwd.equals("")) {
										// Reset so the next AMBA_SET_SETTING reply is taken as the
										// SSID acknowledgement, even on a repeated save.
										isSetOk = false;
										mCommandHelper.sendSetSetting(
												"wifi_ssid", wifiNewName);
									} else {
										showToast(MyResources.getString(
												mContext, R.string.wifi_pwd_msg));
									}
								} else {
									showToast(MyResources.getString(mContext,
											R.string.wifi_name_msg));
								}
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
	 * Only replies with a body are forwarded, and their command becomes the code that handler
	 * switches on, so the follow-up steps run on handler's thread.
	 */
	@Override
	public void onReceiveMessage(CameraMessage message, JSONObject body) {
		if (body != null) {
			MyHandler.sendMessage(message.getCommand(), null, handler);
		}
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage message, JSONObject body) {
	}

	@Override
	public void onReceiveNotification(JSONObject body) {
	}

	/**
	 * Handler() with no looper argument binds to the thread that builds the activity, the main
	 * thread, so views and toasts can be used here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AmbaCommand.AMBA_SET_SETTING:
				// First reply (SSID set) sends the password, the second restarts the Wi-Fi
				if (!isSetOk) {
					showToast(MyResources.getString(mContext,
							R.string.wifi_set_ok));
					mCommandHelper.sendSetSetting("wifi_password", wifiNewPwd);
					isSetOk = true;
				} else {
					mCommandHelper.sendRestartWiFis();
					// The new name and password are saved as ssid and pwd in camera_info,
					// replacing any earlier pair.
					SharedPreferences.Editor editor = getSharedPreferences(
							AppConstant.CAMERAINFO, Context.MODE_PRIVATE)
							.edit();
					editor.putString("ssid", wifiNewName);
					editor.putString("pwd", wifiNewPwd);
					editor.commit();
					showLoadingUtil();
					new Thread() {
						public void run() {
							try {
								sleep(5000);
								hideLoadingUtil();
								GlobalApp.removeEventActivity();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			// The viewfinder reset, stop and session-stop replies form a chain, each one sending
			// the next command and the last ending the screen like a finished save.
			case AmbaCommand.AMBA_BOSS_RESETVF:
				mCommandHelper.sendStopVF();
				break;
			case AmbaCommand.AMBA_STOP_VF:
				mCommandHelper.stopSession();
				break;
			case AmbaCommand.AMBA_STOP_SESSION:
				sleep(5000);
				hideLoadingUtil();
				GlobalApp.removeEventActivity();
				break;
			}
		}
	};
}
