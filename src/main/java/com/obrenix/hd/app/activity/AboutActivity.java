/*
 * About screen that shows the installed version and checks a server for a newer app release.
 * onCreate compares the version number cached in the thieyeupdateinfo preferences with the
 * installed one to toggle the new-version badge. Tapping the update row requires Wi-Fi; pingNet
 * then runs a one-packet ping on a worker thread and, if it succeeds, checkFirmwareUsingHTTP posts
 * the version to the update server and fills the shared LogoSplash.entity. Message 100 then hands
 * control to mHandler on the main thread, which caches a newer release in preferences and opens
 * showUpdateDialog.
 */
package com.obrenix.hd.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dawnwin.HttpReqUtils;
import com.zenvitor.videocut.PDUtils;
import com.tortetec.util.ToastManager;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.WifiAdminTool;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.ui.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

	private ImageView backBtn,iv_new;
	
	private Context mContext;
	
	private TextView tv_cur_version,tv_version_new;
	
	private SharedPreferences sharedPreferences;
	
	private SharedPreferences.Editor editor;
	
	private RelativeLayout rl_update;
	
	/**
	 * versionName stays empty if the package lookup fails; updateContent holds the release notes
	 * chosen for the current language.
	 */
	private String versionName="", updateContent = "";
	
	/**
	 * Installed version with its dots removed, read as an integer, e.g. 1.2.3 becomes 123.
	 */
	private int curVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mContext = AboutActivity.this;
		backBtn = (ImageView) findViewById(R.id.backBtn);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		tv_cur_version = (TextView) findViewById(R.id.tv_cur_version);
		tv_version_new = (TextView) findViewById(R.id.tv_version_new);
		rl_update = (RelativeLayout) findViewById(R.id.rl_update);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Cache of the last newer release seen: number, display string, notes per language,
		// download path and the time it was found.
		sharedPreferences = getSharedPreferences("thieyeupdateinfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		int latestVersion = sharedPreferences.getInt("sLatestVersion", 0);
		String latestVersionStr = sharedPreferences.getString("sLatestVersionStr", "");
		
		PackageManager pm ;
		try {
			pm = getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Digits are joined, not weighted: "1.2.3" becomes "123" and then 123. An empty
		// versionName here makes Integer.valueOf throw NumberFormatException.
		curVersion = Integer.valueOf(versionName.replace(".", ""));
		
		// The badge shows only when the cached number is higher; with nothing cached it defaults
		// to 0 and stays hidden.
		if (latestVersion > curVersion) {
			iv_new.setVisibility(View.VISIBLE);
		} else {
			iv_new.setVisibility(View.GONE);
		}
		tv_cur_version.setText("V"+versionName);
		tv_version_new.setText(latestVersionStr);
		
		rl_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WifiAdminTool wifiAdmin = new WifiAdminTool(AboutActivity.this);
				boolean wifiEnabled = wifiAdmin.isWifiEnabled();
				// Without Wi-Fi only a prompt is shown and no network check runs.
				if (!wifiEnabled) {
					connectDialog();
				}else{
					pingNet();
				}			}
		});

	}
	
	
	public void pingNet(){
		// The progress dialog opens here on the UI thread and is closed from the worker through
		// runOnUiThread.
		PDUtils.showProgressDialog(mContext, getString(R.string.check_internet_connect));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runtime runtime = Runtime.getRuntime();
				Process p ;
				String result = null;
				try {
					p = runtime.exec("ping -c 1 " + System.getProperty("obrenix.ping", "www.baidu.com")); // the host pinged: setting obrenix.ping
					// waitFor blocks this worker thread until ping exits; exit status 0 means a
					// reply came back.
					int status = p.waitFor();
					if (status == 0) {
						result = "success";
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PDUtils.closeProgressDialog();
							}
						});
						try {
							// The HTTP check runs synchronously on this same worker thread,
							// keeping network I/O off the main thread; any exception is printed
							// and swallowed.
							checkFirmwareUsingHTTP("obrenix","android",versionName,"V");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Sent even when the check threw, so the handler then reads whatever
						// LogoSplash.entity already held.
						mHandler.obtainMessage(100).sendToTarget();
					}else{
						result = "failed";
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PDUtils.closeProgressDialog();
								ToastManager.showText(mContext, getString(R.string.can_not_link));
						}});
					}
				} catch (IOException e) {
					result = "IOException";
				} catch (InterruptedException e) {
					result = "InterruptedException";
				} finally{
					// result only feeds this debug log.
					Log.d("----result---", "result = " + result);
				}
			}
		}).start();
	}

	private void connectDialog(){
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setMessage(R.string.open_wifi).create();

		normalDia.show();
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so messages are
	 * handled there and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				hideLoadingUtil();
				// Proceeds when the server reported success or sent any message; otherwise a fixed
				// error toast is shown.
				if (LogoSplash.entity.isSuccess() || LogoSplash.entity.getMessage() != null){
					// An unsuccessful reply whose message equals the server's fixed up-to-date
					// text is treated as already current.
					if (LogoSplash.entity != null && !LogoSplash.entity.isSuccess() && LogoSplash.entity.getMessage().equals("已是最新版本")) {
						iv_new.setVisibility(View.GONE);
						Toast.makeText(AboutActivity.this, MyResources.getString(AboutActivity.this,R.string.update_latest), Toast.LENGTH_SHORT).show();
					} else if (LogoSplash.entity != null && LogoSplash.entity.isSuccess() && !LogoSplash.entity.getVersion().isEmpty()) {
						int version = 0;
						String versionStr = LogoSplash.entity.getVersion();
						// The server version is normalised like the installed one: "V1.3.0" loses
						// the V and dots to become 130, which is then compared with curVersion,
						// e.g. 123.
						if (versionStr .contains("V")) {
							versionStr = versionStr.replace("V", "");
						}
						versionStr = versionStr.replace(".", "");
						version = Integer.valueOf(versionStr);
						if (version > curVersion) {
							// Only a strictly newer release is cached, with its notes, download
							// path, the current time and a first-seen flag, committed
							// synchronously before showUpdateDialog reads them back.
							editor.putInt("sLatestVersion", version);
							editor.putString("sLatestVersionStr", LogoSplash.entity.getVersion());
							editor.putString("languageCN", LogoSplash.entity.getLanguageCN());
							editor.putString("languageEN", LogoSplash.entity.getLanguageEN());
							editor.putString("languageJP", LogoSplash.entity.getLanguageJP());
							editor.putString("languageDE", LogoSplash.entity.getLanguageDE());
							editor.putString("languageFR", LogoSplash.entity.getLanguageFR());
							editor.putString("downloadPath", LogoSplash.entity.getDownloadPath());
							editor.putLong("sLatestTime", System.currentTimeMillis());
							editor.putBoolean("sLatestFirst", true);
							editor.commit();
							iv_new.setVisibility(View.VISIBLE);
							showUpdateDialog();
						} else {
							iv_new.setVisibility(View.GONE);
							Toast.makeText(AboutActivity.this, MyResources.getString(AboutActivity.this,R.string.update_latest), Toast.LENGTH_SHORT).show();
						}
						// The latest-version label is updated whether or not the release is newer.
						tv_version_new.setText(LogoSplash.entity.getVersion());
					}
				} else {
					Toast.makeText(AboutActivity.this, "服务器异常，请重试!建议重新打开App.", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};	
	/**
	 * Reads everything from preferences, so it relies on the handler having committed first.
	 * Chinese locales get the languageCN notes; every other language gets languageEN.
	 */
	private void showUpdateDialog(){
		String sLatestVersionStr = sharedPreferences.getString("sLatestVersionStr", "");
		
		Locale current = getResources().getConfiguration().locale;
		String lan = current.getLanguage();
		if (lan.equals("zh")) {
			updateContent = sharedPreferences.getString("languageCN", "");
		} else {
			updateContent = sharedPreferences.getString("languageEN", "");
		}
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.update_titile)+sLatestVersionStr)
		   .setMessage(updateContent)
		   .setNegativeButton(getResources().getString(R.string.update_no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setPositiveButton(getResources().getString(R.string.update_now), new DialogInterface.OnClickListener() {
				 @Override
			       public void onClick(DialogInterface dialog, int which) {
			           dialog.dismiss();
			           // Opens the stored download address with whatever app handles ACTION_VIEW
			           // for it.
			           Uri uri = Uri.parse(sharedPreferences.getString("downloadPath", ""));
			           Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			           startActivity(intent);
			       }
			 }).create().show();
	}

	/**
	 * Builds the request JSON by string concatenation and sends it as the single form field
	 * firmwareInfo. The reply's fields are copied into the shared LogoSplash.entity; optBoolean
	 * and optString yield false or an empty string for missing keys, while a reply that is not
	 * JSON makes the JSONObject constructor throw. The download address comes from the reply key
	 * programme. This is a blocking network call and must run off the main thread.
	 */
	public void checkFirmwareUsingHTTP(String project, String productModel,String version,String versionType) throws Exception {
		String strbuf;
		strbuf = "{\"project\":\""+project+"\",\"productModel\":\"" + productModel + "\",\"version\":\"" + version + "\",\"versionType\":\"" + versionType + "\"}";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("firmwareInfo", strbuf);
		String reqUrl = LogoSplash.updateServer() + "/AppMonitorBack/firmwareCtrl/checkAppVersion.do";
		String returnStr = HttpReqUtils.handleHttpPostReq(reqUrl,params,null);

		com.obrenix.hd.app.edit.util.Log.e("", "returnStr:" + returnStr);
		JSONObject jsonObject = new JSONObject(returnStr);
		LogoSplash.entity.setSuccess(jsonObject.optBoolean("success"));
		LogoSplash.entity.setMessage(jsonObject.optString("message"));
		LogoSplash.entity.setVersion(jsonObject.optString("version"));
		LogoSplash.entity.setProject(jsonObject.optString("project"));
		LogoSplash.entity.setLanguageCN(jsonObject.optString("languageCN"));
		LogoSplash.entity.setLanguageEN(jsonObject.optString("languageEN"));
		LogoSplash.entity.setDownloadPath(jsonObject.optString("programme"));

	}
}
