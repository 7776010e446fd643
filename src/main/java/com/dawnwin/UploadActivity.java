package com.dawnwin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.LogoSplash;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Shown when a camera session ends: sends the session's usage record (Main.upMsgC) to the
 * monitor server and finishes. A record that can't be sent is kept in the record file
 * ({@code <external storage>/ObrenixMassege.txt}), which the splash screen sends on the next
 * start.
 */
public class UploadActivity extends Activity {

	private static final String TAG = "UploadActivity";
	/** The record file's name (see ReadFile). */
	public static final String RECORD_FILE = "ObrenixMassege";
	private static final String RECORD_PATH = "/AppMonitorBack/eqpCtrl/addMonitorOperation2.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		final UploadMsgCollect record = Main.upMsgC;
		if (record == null || !GlobalApp.isOpenMsgUpload) {
			finish();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				if (!send(record)) {
					keep(record);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}.start();
	}

	private boolean send(UploadMsgCollect record) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("monitorOP", record.toString());
		String url = LogoSplash.updateServer() + RECORD_PATH;
		try {
			String answer = HttpReqUtils.handleHttpPostReq(url, params, null);
			Log.d(TAG, "record sent: " + answer);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "record not sent: " + e);
			return false;
		}
	}

	/** Appends the record to the record file, one line per record. */
	private void keep(UploadMsgCollect record) {
		File file = ReadFile.recordFile(RECORD_FILE);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write((record.toString() + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "record not kept: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
