/*
 * Splash screen that shows the installed version, fades in a logo and then asks for storage and
 * location permissions before opening Main. Meanwhile a worker thread posts a version check to the
 * update server, fills the static entity, sends message 100 and only then looks up the public IP
 * into ipStr. The handler, running on the main thread, caches a newer server version in shared
 * preferences. After a grant, when GlobalApp.isOpenMsgUpload is set, stored usage records are
 * posted on another thread before the splash finishes. A denial finishes without opening Main.
 */
package com.obrenix.hd.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dawnwin.HttpReqUtils;
import com.dawnwin.IPBean;
import com.dawnwin.ReadFile;
import com.dawnwin.UploadMsgCollect;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.Gson;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.FirmwareEntity;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.edit.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class LogoSplash extends Activity {
    /**
     * Versions as integers made by dropping dots and a "V", so "V1.2.3" becomes 123; curVersion is
     * the installed app's.
     */
    private int latestVersion, curVersion;
    /**
     * Highest server version cached in preferences, or 0 before any is stored, so the first parsed
     * version above 0 is always saved.
     */
    private int sLatestVersion;
    /**
     * Written by the worker thread and read by the handler after message 100. Static, so other
     * classes can read the last result.
     */
    public static FirmwareEntity entity;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Stays "" until getMobileIP returns on the worker thread; records sent before then carry the
     * empty string.
     */
    private String ipStr = "";
    private String versionName = "";

    /** Base URL of the update and usage-record server: setting obrenix.update, read on each use. */
    public static String updateServer() {
        // Falls back to the built-in address when the property is unset. Both request paths are
        // appended to this base.
        return System.getProperty("obrenix.update", "http://api.dashcam-vendor.example:8088");
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // optString yields "" for a missing key, so the isEmpty test skips responses
                    // without a version. Message 100 arrives even when the check threw, leaving
                    // entity as constructed.
                    if (entity != null && entity.isSuccess() && !entity.getVersion().isEmpty()) {
                        String version = entity.getVersion();
                        if (version.contains("V")) {
                            version = version.replace("V", "");
                        }
                        // What remains must be all digits for Integer.valueOf: "V2.0.1" gives 201.
                        version = version.replace(".", "");
                        latestVersion = Integer.valueOf(version);
                        if (latestVersion > sLatestVersion) {
                            editor.putInt("sLatestVersion", latestVersion);
                            editor.putString("sLatestVersionStr", entity.getVersion());
                            editor.putString("languageCN", entity.getLanguageCN());
                            editor.putString("languageEN", entity.getLanguageEN());
                            editor.putString("languageJP", entity.getLanguageJP());
                            editor.putString("languageDE", entity.getLanguageDE());
                            editor.putString("languageFR", entity.getLanguageFR());
                            editor.putString("downloadPath", entity.getDownloadPath());
                            // Besides the server fields, it stores when the newer version was seen
                            // and sets a first-notice flag. commit writes synchronously on the
                            // main thread.
                            editor.putLong("sLatestTime", System.currentTimeMillis());
                            editor.putBoolean("sLatestFirst", true);
                            editor.commit();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_logo);
        TextView version = (TextView) this.findViewById(R.id.tvVersion);
        try {
            PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup failed, versionName stays "" and the parse below has no digits to
        // read.
        version.setText(getResources().getString(R.string.app_version) + versionName);
        String ver = versionName.replace(".", "");
        // Example: "1.0.5" becomes 105. It is passed to Main as the "curVersion" extra.
        curVersion = Integer.valueOf(ver);

        entity = new FirmwareEntity();
        sharedPreferences = getSharedPreferences("thieyeupdateinfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Read before the worker thread starts, so the handler compares against the value stored
        // at launch.
        sLatestVersion = sharedPreferences.getInt("sLatestVersion", 0);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    checkFirmwareUsingHTTP("obrenix", "android", versionName, "V");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after the check whether it succeeded or threw; the IP lookup runs only
                // afterwards on the same thread.
                mHandler.obtainMessage(100).sendToTarget();
                ipStr = getMobileIP();
            }
        }.start();

        ImageView imgView = (ImageView) this.findViewById(R.id.logo);
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        // Permissions are requested only when this three-second fade ends, so Main never opens
        // earlier.
        animation.setDuration(3000);
        imgView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PermissionsUtil.requestPermission(LogoSplash.this, new PermissionListener() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        //用户授予了权限
                        Log.e("", "hahaha ");
                        Intent intent = new Intent(LogoSplash.this, Main.class);
                        intent.putExtra("curVersion", curVersion);
                        startActivity(intent);
                        // Main is started first. The splash then either finishes at once or stays
                        // until the upload thread finishes it.
                        if(GlobalApp.isOpenMsgUpload)
                            initUploadMsg();
                        else
                            LogoSplash.this.finish();
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        //用户拒绝授予权限
                        Toast.makeText(LogoSplash.this, "用户拒绝权限", Toast.LENGTH_LONG).show();
                        // No Main is started on denial, so the app closes here.
                        LogoSplash.this.finish();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                   Manifest.permission.READ_EXTERNAL_STORAGE,
                   Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initUploadMsg() {
        new Thread() {
            // Network calls cannot run on the main thread, hence the separate thread; finish comes
            // only after every record is sent.
            public void run() {
                super.run();
                List<UploadMsgCollect> records = new ReadFile().readFile(LogoSplash.this, "ObrenixMassege");
                Log.e("", "UploadFileList isCollectList = " + records);
                sendHttpReq(records);
                LogoSplash.this.finish();
            }
        }.start();
    }

    /**
     * The JSON is built by string concatenation without escaping, so the values must not contain
     * quotes or backslashes. Example: ("p", "android", "1.0.5", "V") gives
     * {"project":"p","productModel":"android","version":"1.0.5","versionType":"V"}, sent as the
     * firmwareInfo form field. A reply that is not a JSON object makes the JSONObject constructor
     * throw to the caller.
     */
    public void checkFirmwareUsingHTTP(String project, String productModel, String version, String versionType) throws Exception {
		//firmware info
		String projectStr = "\"project\":\"" + project + "\"";
		String productModelStr = "\"productModel\":\"" + productModel + "\"";
		String versionStr = "\"version\":\"" + version + "\"";
		String versionTypeStr = "\"versionType\":\"" + versionType + "\"";
		String firmwareInfoJson = "{" + projectStr + "," + productModelStr + "," + versionStr + "," + versionTypeStr + "}";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("firmwareInfo", firmwareInfoJson);
        String methodPath = updateServer() + "/AppMonitorBack/firmwareCtrl/checkAppVersion.do";
        String returnStr = "";
        returnStr = HttpReqUtils.handleHttpPostReq(methodPath, params, null);
        Log.e("", "returnStr:" + returnStr);
        org.json.JSONObject dataJsonObj = new org.json.JSONObject(returnStr);
        entity.setSuccess(dataJsonObj.optBoolean("success"));
        entity.setMessage(dataJsonObj.optString("message"));
        entity.setVersion(dataJsonObj.optString("version"));
        entity.setProject(dataJsonObj.optString("project"));
        entity.setLanguageCN(dataJsonObj.optString("languageCN"));
        entity.setLanguageEN(dataJsonObj.optString("languageEN"));
        // The download path comes from the reply's "programme" key. Missing keys become "" or
        // false through the opt methods.
        entity.setDownloadPath(dataJsonObj.optString("programme"));
    }

    public void sendHttpReq(List<UploadMsgCollect> collectList) {
        try {
            for (int i = 0; i < collectList.size(); i++) {
                UploadMsgCollect record = collectList.get(i);
                if (record != null) {
                    // Each record's phone-MAC field is overwritten with the looked-up IP before it
                    // is serialized with toString.
                    record.getUpPhotoC().setPhoneMAC(ipStr);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("monitorOP", record.toString());
                    String methodPath = updateServer() + "/AppMonitorBack/eqpCtrl/addMonitorOperation2.do";
                    String answer = HttpReqUtils.handleHttpPostReq(methodPath, params, null);
                    Log.e("", "JSON HttOperatUrl = " + answer);
                }
            }
            // The text file of the same base name at the external storage root is deleted only
            // after every post returned. Any exception, including a null list, skips the deletion,
            // so the records stay for the next launch.
            String path = Environment.getExternalStorageDirectory().getPath();
            File recordFile = new File(path + "/" + "ObrenixMassege" + ".txt");
            if (recordFile.isFile()) {
                recordFile.delete();
            }
            Message msg = mHandler.obtainMessage();
            // what 666 has no case in mHandler and falls into its default branch.
            msg.what = 666;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "JSON Exception = " + e.getMessage());
        }
    }

    public String getMobileIP() {
        IPBean ipBean = null;
        HttpURLConnection urlConnection = null;
        // The lookup URL can be overridden by the obrenix.ip system property. The reply is
        // expected to be JSON with an ip field matching IPBean.
        String url = System.getProperty("obrenix.ip", "http://ip.chinaz.com/getip.aspx"); // the public-IP URL
        try {
            URL obj = new URL(url);
            urlConnection = (HttpURLConnection) obj.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String str = readInStream(in);
            if (!str.isEmpty())
                ipBean = new Gson().fromJson(str,IPBean.class);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MalformedURLException:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IOException:" + e.getMessage());
        } catch (Exception e){
            Log.e("Exception:" + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Any failure, empty body or unparsable reply ends here and returns "". The connection is
        // disconnected in the finally block either way.
        if (ipBean == null)
            return "";
        else
            return ipBean.getIp();
    }

    private String readInStream(InputStream inStream) {
        // "\\A" matches only at the start of input, so the whole stream is read as one token; an
        // empty stream returns "".
        Scanner sc = new Scanner(inStream).useDelimiter("\\A");
        return sc.hasNext() ? sc.next() : "";
    }
}
