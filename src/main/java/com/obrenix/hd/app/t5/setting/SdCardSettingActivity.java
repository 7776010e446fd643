/*
 * Shows the camera's SD card usage and lets the user format the card, talking to the camera
 * through AmbaCommandHelper. Camera replies arrive in onReceiveMessage, which stores values and
 * the insert flag, then forwards the command number to handler through MyHandler. The handler
 * sends follow-up requests and updates the views. Free space is requested first and total space
 * second, and the isTotal field decides which reply is which, so the two requests must stay in
 * that order. A format request is answered by command 4, which resets the display.
 */
package com.obrenix.hd.app.t5.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.ui.BaseActivity;

import org.json.JSONObject;

public class SdCardSettingActivity extends BaseActivity implements
		CameraMessageCallback {
	/** 进度条 **/
	private ProgressBar progressBar;
	/** 可用/总容量 **/
	private TextView space;
	/** 进度多少% **/
	private TextView percent;
	/** 格式化按钮 **/
	private RelativeLayout sendformat;
	/** SD卡总容量 **/
	private long spaceTotal;
	/** sd可用容量 **/
	private long spaceFree;
	/** sd已用容量 **/
	private long spaceUse;
	/**
	 * False while waiting for the free-space reply and true while waiting for the total; both
	 * handler and onReceiveMessage read it to tell the two command-5 replies apart.
	 */
	private boolean isTotal;
	/**
	 * Whether the card counts as inserted: it starts true in initSetup, is cleared by the 800 ms
	 * check or set from the camera's insert reply, and gates the format button.
	 */
	private boolean isOk;
	private AmbaCommandHelper mCommandHelper;
	private SdCardSettingActivity mContext;
	/** sd卡总容量 **/
	private String total = "";
	/** 容量信息格式 **/
	private String sInfoFormat = "";
	/** 容量信息 **/
	private String sFinalInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sdcard);
		initialize();
	}

	/***
	 * initialize fields in onCreate()
	 */
	@SuppressWarnings({ "ResourceType", "deprecation" })
	private void initialize() {
		mContext = this;
		initBg();
		initTitle();
		initView();
		initSetup();
	}

	private void initTitle() {
		initializeTitle(
				MyResources.getString(mContext, R.string.sdcard_need_format), 0);
	}

	private void initView() {

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		sendformat = (RelativeLayout) findViewById(R.id.sendformat);
		space = (TextView) findViewById(R.id.space);
		percent = (TextView) findViewById(R.id.percent);

		sendformat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOk) {
					showConfirmDialog();
				} else {
					showToast(MyResources
							.getString(mContext, R.string.no_sdcard));
				}
			}
		});

	}

	/*****
	 * 初始化设置数据
	 */
	private void initSetup() {
		// 初始化命令
		mCommandHelper = new AmbaCommandHelper(this);
		// 默认sdcard已插入
		isOk = true;
		// 发送获取sdcard容量命令
		MyHandler.sendMessage(1, null, handler);
		// 800毫秒后仍无容量信息则视为未插入sdcard
		new Thread() {
			public void run() {
				try {
					// If no free/total pair has filled percent within 800 ms, the card is treated
					// as missing, and case 1 shows the no-card toast instead of querying again.
					sleep(800);
					if (percent.getText().toString().equals("")) {
						isOk = false;
						MyHandler.sendMessage(1, null, handler);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 显示是否格式化sdcard 确认对话框 **/
	private void showConfirmDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage(
						MyResources.getString(mContext,
								R.string.sdcard_format_msg))
				.setPositiveButton(
						MyResources.getString(mContext, R.string.ok),
						new DialogInterface.OnClickListener() {
							// The loading state shown here is hidden by the handler's case 4 once
							// the camera answers the format command.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 显示loading状态
								showLoadingUtil();
								// 发送格式命令
								mCommandHelper.sendFormat("C");
							}
						})
				.setNegativeButton(
						MyResources.getString(mContext, R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	// Handler句柄 接收消息处理
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 接收到是否插入sdcard
			case 1:
				// Starting a space query resets isTotal, so the next command-5 reply is stored as
				// free space.
				if (isOk) {
					isTotal = false;
					mCommandHelper.sendGetSpace("free");
				} else {
					showToast(MyResources
							.getString(mContext, R.string.no_sdcard));
				}
				break;
			// 接收到 sdcard容量信息
			case 5:
				// On the first pass free space has arrived, so total is requested; on the second
				// pass both values are known and the display is built.
				if (!isTotal) {
					isTotal = true;
					mCommandHelper.sendGetSpace("total");
				} else {
					spaceUse = spaceTotal - spaceFree;
					// Example: total 8000000 K and free 2000000 K give used 6000000 and 75
					// percent; the cast truncates, so 74.9 would show as 74.
					int percentage = (int) ((float) spaceUse / (float) spaceTotal * 100);
					progressBar.setProgress(percentage);
					// Values are in K. spaceFree / 1024 is long division, so mb holds whole
					// megabytes: 1048576 K gives mb = 1024 and gb = 1.0, shown as "1.0G".
					float mb = spaceFree / 1024;
					float gb = mb / 1024;
					String avail = "";
					// Below 1024 K, mb is zero and the raw K value is shown instead.
					if (mb > 0) {
						if (gb >= 1) {
							avail = String.format("%.1f", gb) + "G";
						} else {
							avail = String.format("%.1f", mb) + "M";
						}
					} else {
						avail = String.format("%.1f", (float) spaceFree) + "K";
					}
					// 转换成M为单位
					mb = spaceTotal / 1024;
					gb = mb / 1024;
					// The total text is kept in a field because the format result in case 4 reuses
					// it.
					if (mb > 0) {
						if (gb >= 1) {
							total = String.format("%.1f", gb) + "G";
						} else {
							total = String.format("%.1f", mb) + "M";
						}
					} else {
						total = String.format("%.1f", (float) spaceTotal) + "K";
					}
					sInfoFormat = getResources()
							.getString(R.string.sdcard_space);
					sFinalInfo = String.format(sInfoFormat, avail, total);
					space.setText(sFinalInfo);
					percent.setText(percentage + "%");
				}
				break;
			// 格式化结果
			case 4:
				hideLoadingUtil();
				progressBar.setProgress(0);
				sInfoFormat = getResources().getString(R.string.sdcard_space);
				// After formatting, the card is taken as empty, so the last computed total fills
				// both the free and total slots of the format string.
				sFinalInfo = String.format(sInfoFormat, total, total);
				space.setText(sFinalInfo);
				percent.setText(0 + "%");
				showToast(MyResources.getString(mContext,
						R.string.format_sdcard));
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onReceiveMessage(CameraMessage cameraMessage, JSONObject data) {
		// Replies without JSON data are dropped.
		if (data != null) {
			switch (cameraMessage.getCommand()) {
			/** 插入sd卡 */
			case 1:
				// Any param other than insert marks the card missing; re-running case 1 then
				// either requests space again or shows the no-card toast.
				isOk = data.optString("param").equals("insert");
				MyHandler.sendMessage(1, null, handler);
				break;
			// sd卡剩余容量计算 返回值是以K为单位
			case 5:
				// Values are in K; which field is filled depends on isTotal as set by the handler
				// before each request.
				if (!isTotal) {
					spaceFree = data.optLong("param");
				} else {
					spaceTotal = data.optLong("param");
				}
				MyHandler.sendMessage(5, null, handler);
				break;
			// 格式化命令
			case 4:
				MyHandler.sendMessage(4, null, handler);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Error replies are ignored, so a failed query leaves the display unchanged.
	 */
	@Override
	public void onReceiveErrorMessage(CameraMessage msg,
			JSONObject json) {

	}

	/**
	 * Unsolicited notifications from the camera are ignored by this screen.
	 */
	@Override
	public void onReceiveNotification(JSONObject json) {

	}

}
