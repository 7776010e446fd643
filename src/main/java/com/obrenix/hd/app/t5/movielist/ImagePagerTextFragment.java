/*
 * A swipeable pager of camera images held in a static list, with buttons to download the shown
 * image to local storage or delete it on the camera, plus Wi-Fi and battery indicators. The
 * constructor fills the static list, position and count. onCreate reads preferences and starts a
 * load that ends in handler case 4660, which saves the list length and URLs to preferences and
 * builds the pager. Camera replies reach onReceiveMessage and are forwarded to handler as codes
 * 1281 (deleted) and 13 (battery). DownloadFileFromURL reports progress as code 200. Because
 * context, currentPosition, imageCount and entities are static, every instance shares them.
 */
package com.obrenix.hd.app.t5.movielist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.t5.setting.SettingActivity;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.MyToast;
import com.obrenix.hd.app.v5.util.NetConnectionUtil;
import com.obrenix.hd.app.v5.util.SavePicPathShard;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;
import com.obrenix.hd.app.ui.BaseFragment;
import com.obrenix.hd.app.v5.view.MyViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing CameraMessageCallback lets mCommandHelper deliver camera replies to
 * onReceiveMessage, which posts them to handler instead of touching views itself.
 */
public class ImagePagerTextFragment extends BaseFragment implements
        CameraMessageCallback {

    /**
     * When handler receives this code, it dismisses progressDialog.
     */
    public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
    /**
     * Both constructors and onCreate cast the host to ReviewsImageActivity, so any other host
     * activity fails with a ClassCastException.
     */
    private static ReviewsImageActivity context;
    private static String prefsName;
    /**
     * The page count that ImageAdapter.getCount returns. It is set from entities.size() after a
     * load or delete, and from preferences in initSetup.
     */
    private static int imageCount;
    private TextView advert_view_text;
    private SharedPreferences shared;

    private ImageAdapter mAdapter;
    private MyViewPager advertPager;
    private ImageView backBtn, setting, down, delete;
    private ImageView power, wifi_level;
    private TextView tvDownlaodPath;
    public static List<FileEntity> entities;
    /**
     * Index of the page on screen. onPageSelected updates it, the download and delete paths read
     * it, and the delete path may step it back by one.
     */
    private static int currentPosition;
    /**
     * True when preferences record that an earlier load found images. The pager is then built in
     * onCreateView without waiting for message 4660.
     */
    private boolean isSecond;
    /**
     * Written by onReceiveMessage from the camera's battery reply and read by handler case 13 to
     * pick the icon.
     */
    private int batteryLevel;
    private boolean isAdapter;

    private boolean isRun;

    public ImagePagerTextFragment() {
    }

    /**
     * filelist must be non-null because its size is read here. It is kept by reference, so the
     * removal in handler case 1281 also changes the caller's list.
     */
    public ImagePagerTextFragment(Context context, String cacheName,
            List<FileEntity> filelist, int currentPosition) {
        // These fields are static and shared by every instance. The no-argument constructor leaves
        // them as they were, so a recreated fragment uses the values set by the last instance
        // built with this constructor, except context, which onCreate sets to the current host.
        ImagePagerTextFragment.context = (ReviewsImageActivity) context;
        ImagePagerTextFragment.currentPosition = currentPosition;
        prefsName = cacheName;
        ImagePagerTextFragment.imageCount = filelist.size();
        entities = filelist;
    }

    private AmbaCommandHelper mCommandHelper;

    /**
     * shared must be loaded before getData, because the load's handler case writes the count and
     * flag into it. Each receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the shared static context at the current host before any dialog, receiver or
        // preference call uses it.
        context = (ReviewsImageActivity) getActivity();

        this.mCommandHelper = new AmbaCommandHelper(this);
        // prefsName comes from the constructor. These preferences hold the stored length, the URLs
        // and the isSecond flag.
        shared = SavePicPathShard.getSharedPreferences(prefsName,
                context);
        // The load only starts when NetConnectionUtil reports a connection. Otherwise the pager is
        // built only if isSecond is already true.
        getData(); // 获取资源
        receiver = new NetState();
        IntentFilter connFilter = new IntentFilter();
        connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, connFilter);
        // Calls the receiver directly so the connection check runs at once rather than on the next
        // broadcast. NetState never reads the intent, so passing null is harmless.
        receiver.onReceive(context, null);

        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        // The WifiSSReceiver constructor already tries to set the icon, but wifi_level is still
        // null before onCreateView, so that first call returns early.
        wifiSSReceiver = new WifiSSReceiver();
        context.registerReceiver(wifiSSReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.damage_adv_view, container,
                false);
        tvDownlaodPath = (TextView) mainView.findViewById(R.id.tv_download_path);
        wifi_level = (ImageView) mainView.findViewById(R.id.wifi_status);
        power = (ImageView) mainView.findViewById(R.id.battery_status);
        advertPager = (MyViewPager) mainView.findViewById(R.id.advert_view_pager);
        backBtn = (ImageView) mainView.findViewById(R.id.backBtn);
        advert_view_text = (TextView) mainView.findViewById(R.id.advert_view_text);
        setting = (ImageView) mainView.findViewById(R.id.setting);
        down = (ImageView) mainView.findViewById(R.id.down);
        delete = (ImageView) mainView.findViewById(R.id.delete);

        // The stored flag decides whether the pager is built now from stored data or later, when
        // handler case 4660 arrives.
        isSecond = SavePicPathShard.getIsSecend(shared);
        if (isSecond) {
            initSetup();
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showToast(MyResources.getString(context, R.string.downloading));
                // Starting a download first sets the running task's cancel flag, so the earlier
                // task stops copying at its next read instead of writing alongside the new one.
                if (downloadFileFromURL != null) {
                    downloadFileFromURL.cancle();
                    downloadFileFromURL = null;
                }
                downloadFileFromURL = new DownloadFileFromURL();
                // Downloads whatever image is on screen when the button is pressed.
                downloadFileFromURL.execute(entities.get(currentPosition)
                        .getUrl());
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        return mainView;
    }

    private ProgressDialog progressDialog;

    /**
     * The title id also selects the style: a spinner for deleting, or a horizontal 0 to 100 bar
     * for a single download. Any other id keeps the default style.
     */
    public void showProgressDialog(int id) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(id);
        if (id == R.string.dialog_deleting) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else if (id == R.string.dialog_downloading_single) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
        }
        progressDialog.show();
    }

    /**
     * Pressing Yes shows the loading indicator and sends the delete command for the current file.
     * The camera's 1281 reply then reaches handler through onReceiveMessage.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.hint_edit)
                .setMessage(R.string.msg_delete_file)
                .setPositiveButton(R.string.setting_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                showToast(MyResources.getString(context, R.string.deleting));
                                showLoadingUtil();
                                // If the index has run past the end of the list, it steps back one
                                // before deleting. With 3 entries and position 3, it deletes index
                                // 2 and leaves currentPosition at 2, which is the index case 1281
                                // then removes.
                                if (currentPosition < entities.size()) {
                                    mCommandHelper
                                            .sendDeleteFile(entities
                                                    .get(currentPosition)
                                                    .getPath());
                                } else {
                                    mCommandHelper
                                            .sendDeleteFile(entities
                                                    .get(--currentPosition)
                                                    .getPath());
                                }
                            }
                        })
                .setNegativeButton(R.string.setting_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) { /* User clicked Cancel */
                            }
                        }).create().show();
    }

    private void initSetup() {
        // getCount returns this value, so the pager shows the length saved in preferences rather
        // than entities.size() until savePicPath writes the new length, but never past the end of
        // the list.
        imageCount = Math.min(SavePicPathShard.getAdvertLength(shared), entities.size());
        mAdapter = new ImageAdapter();
        advertPager.setAdapter(mAdapter);
        // Keeps every page alive off screen. ViewPager raises a limit below 1 to its default of 1,
        // so an empty list still works here.
        advertPager.setOffscreenPageLimit(imageCount);
        // Shows the saved position and writes the "n/total" counter right after the adapter is
        // set.
        setCurrentPage();
        advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only records the index. The counter text is refreshed once scrolling settles.
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a swipe comes to rest, re-applies currentPosition so the page and counter
                // agree.
                if (state == ViewPager.SCROLL_STATE_IDLE && !isRun) {
                    setCurrentPage();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (isRun) {
                    }
                }
            }
        });
    }

    DownloadFileFromURL downloadFileFromURL;

    /**
     * 4660 is the code that handler treats as "file list loaded".
     */
    private void getData() {
        if (NetConnectionUtil.isConn(context))
            download(4660);
    }

    /**
     * Calls MyHandler.sendMessage on a new thread with the code, the list and handler, so the
     * result is handled in handleMessage.
     */
    public void download(final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyHandler.sendMessage(what, entities, handler);
            }
        }).start();
    }

    /**
     * Created in a field initializer with no Looper argument, so it is bound to the Looper of the
     * thread that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Resets the count to the full list and saves it. The pager is built here only if
                // onCreateView skipped it. The flag is stored as true only when images exist, so
                // the next launch builds the pager at once.
                case 4660: // file list loaded
                    imageCount = entities.size();
                    savePicPath();
                    if (!isSecond) {
                        initSetup();
                    }

                    if (imageCount != 0) {
                        SavePicPathShard.setIsSecend(true, shared);
                    } else {
                        SavePicPathShard.setIsSecend(false, shared);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // Removes the entry at currentPosition and rebuilds the pager. With 3 entries at
                // position 2, the list drops to 2, the pager shows its last page and the counter
                // reads "2/2". An empty list closes the activity. The static isDelete flag is set
                // for other code to read.
                case 1281: // file deleted on the camera
                    hideLoadingUtil();
                    showToast(MyResources.getString(context, R.string.deleted));
                    isDelete = true;
                    entities.remove(currentPosition);
                    imageCount = entities.size();
                    savePicPath();
                    initSetup();
                    if (imageCount != 0) {
                        SavePicPathShard.setIsSecend(true, shared);
                    } else {
                        SavePicPathShard.setIsSecend(false, shared);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (entities.size() == 0) {
                        context.finish();
                    }
                    break;
                // Code 4658 only re-syncs the pager position and the counter text.
                case 4658:
                    setCurrentPage();
                    break;
                // arg1 carries the percentage from onProgressUpdate. The dialog closes when it
                // reaches the maximum of 100, which is how a successful download's dialog goes
                // away.
                case 200: // download progress
                    Log.e("", "ingFrag.getProgress() = " + progressDialog.getProgress() + ",Max = " + progressDialog.getMax());
                    progressDialog.setProgress(msg.arg1);
                    if (progressDialog.getProgress() == progressDialog.getMax()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Charging shows the charging icon whatever the level. Otherwise the thresholds
                // apply: below 25 shows battery_0 and a low-power toast, 25 to 49 shows battery_1,
                // 50 to 74 shows battery_2, and 75 to 100 shows battery_3. A level of 60 gives
                // battery_2, and a level above 100 leaves the icon unchanged.
                case 13: // battery information
                    if (isAdapter) {
                        power.setImageResource(R.drawable.battery_charging);
                    } else if (batteryLevel < 25) {
                        power.setImageResource(R.drawable.battery_0);
                        MyToast.makeText(
                                context,
                                MyResources.getString(context,
                                        R.string.low_power));
                    } else if (batteryLevel < 50) {
                        power.setImageResource(R.drawable.battery_1);
                    } else if (batteryLevel < 75) {
                        power.setImageResource(R.drawable.battery_2);
                    } else if (batteryLevel <= 100) {
                        power.setImageResource(R.drawable.battery_3);
                    }
                    break;
                case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Writes the length, then one URL per index from 0 to imageCount-1; imageCount must not
     * exceed entities.size().
     */
    private void savePicPath() {
        SavePicPathShard.setAdvertLength(imageCount, shared);
        for (int i = 0; i < imageCount; i++) {
            SavePicPathShard.setAdvertId(i, entities.get(i).getUrl(), shared);
        }
    }

    /**
     * The counter is 1-based, so position 0 of 4 reads "1/4". If the position is at or past the
     * end, the raw index is shown instead, so position 2 in a list of 2 reads "2/2".
     */
    private void setCurrentPage() {
        advertPager.setCurrentItem(currentPosition);
        if ((currentPosition + 1) <= entities.size()) {
            advert_view_text.setText((currentPosition + 1) + "/"
                    + entities.size());
        } else {
            advert_view_text.setText(currentPosition + "/" + entities.size());
        }
    }

    /**
     * Builds pages by position from entities, but getCount returns imageCount, so every position
     * below imageCount must exist in entities.
     */
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.advert_item_image, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // Glide loads the image URL, showing the same placeholder while loading and on error,
            // with a cross-fade when it arrives.
            Glide.with(context).load(entities.get(position).getUrl()).placeholder(R.drawable.nopic_big).error(R.drawable.nopic_big).crossFade().into(imageView);
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is its own view, so pages are matched by equality with it.
            return view.equals(object);
        }

        /**
         * No adapter state is saved or restored. Recreated pages are rebuilt from entities.
         */
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private WifiSSReceiver wifiSSReceiver;

    /**
     * Runs on every RSSI change broadcast and redraws the Wi-Fi icon from the current connection.
     */
    private class WifiSSReceiver extends BroadcastReceiver {

        private WifiManager wifi;

        public WifiSSReceiver() {
            wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            changeWifiStatusIcon();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            changeWifiStatusIcon();
        }

        /**
         * Returns early until onCreateView has found the icon view. A null BSSID shows the
         * no-Wi-Fi icon.
         */
        private void changeWifiStatusIcon() {
            if (wifi_level == null)
                return;
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info.getBSSID() != null) {
                // calculateSignalLevel with 8 levels returns 0 to 7. Each pair of levels maps to
                // one of four icons, so level 5 gives wifi_3.
                int level = WifiManager.calculateSignalLevel(info.getRssi(),
                        8);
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

    /**
     * Replies with a null payload are ignored. Only commands 1281 and 13 are acted on, and both
     * are passed to handler for the UI work.
     */
    @Override
    public void onReceiveMessage(CameraMessage msg, JSONObject json) {
        if (json != null) {
            if (msg.getCommand() == 1281) {
                MyHandler.sendMessage(1281, null, handler);
            } else if (msg.getCommand() == 13) {
                batteryLevel = json.optInt("param");
                // optString returns an empty string when "type" is absent, so a missing field
                // counts as not charging rather than throwing.
                if (json.optString("type").equals("adapter")) {
                    isAdapter = true;
                } else
                    isAdapter = false;
                MyHandler.sendMessage(13, "", handler);
            }
        }
    }

    @Override
    public void onReceiveErrorMessage(CameraMessage msg, JSONObject json) {

    }

    @Override
    public void onReceiveNotification(JSONObject notification) {

    }

    /**
     * isAlive tracks whether the fragment is between onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        isAlive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isAlive = false;
    }

    /**
     * Unregisters the two receivers registered in onCreate. Each must be registered exactly once
     * before this point, or unregistering throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingUtil();
        context.unregisterReceiver(receiver);
        context.unregisterReceiver(wifiSSReceiver);
    }

    /**
     * Shared between the background loop and cancle. Setting it stops the copy loop at its next
     * check.
     */
    private boolean isCancelled;
    public String downloadingFilename;
    private boolean isAlive;
    public static boolean isDelete;
    public long downloadProcess;
    String fileName = null;

    // ----------------------------------------------------
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.dialog_downloading_single);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File file = null;
            // The file name is the text after the last slash, so a URL ending in "/DCIM/IMG1.JPG"
            // is saved as "IMG1.JPG".
            fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1);
            downloadingFilename = "/mnt/sdcard/DCIM/ObreNix/" + fileName;
            isCancelled = false;
            file = new File(downloadingFilename);
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // This first connection is used only to read the content length, and its stream is
                // closed. The body is fetched by a second request through url.openStream.
                conection.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                conection.getInputStream().close();
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                // Output stream
                OutputStream output = new FileOutputStream(downloadingFilename);

                byte data[] = new byte[1024];

                long total = 0;

                // Stops at the end of the stream or once the cancel flag is set. Each chunk
                // publishes total*100/length, so 512000 of 1024000 bytes publishes "50".
                while ((count = input.read(data)) != -1 && !isCancelled) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                output.flush();
                // closing streams
                output.close();
                input.close();
                // Asks the media scanner to index the saved file so it appears in gallery apps.
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{downloadingFilename}, null, null);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
            // The result is "success" once the file is saved, null when the download failed.
            return "success";
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            Message message = Message.obtain();
            message.what = 200;
            message.arg1 = Integer.parseInt(progress[0]);
            handler.sendMessage(message);
        }

        /**
         * After completing background task show the download folder
         **/
        @Override
        protected void onPostExecute(String message) {
            // Sets the cancel flag once the task finishes. A null result closes the dialog and
            // shows a failure toast. Success shows the download folder, while the dialog was
            // already closed by progress reaching 100.
            isCancelled = true;
            if (message == null) {
                progressDialog.dismiss();
                showToast(MyResources.getString(context, R.string.dialog_failed));
                return;
            }
            tvDownlaodPath.setVisibility(View.VISIBLE);
            tvDownlaodPath.setText(getString(R.string.down_path) + Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix/");
        }

        /**
         * Sets the field first so the copy loop exits. isCancelled() here is AsyncTask's own
         * method, not the field, and cancel(true) also interrupts the worker thread.
         */
        public void cancle() {
            isCancelled = true;
            if (!isCancelled())
                this.cancel(true);
        }
    }

    private NetState receiver;

    /**
     * Checks mobile and Wi-Fi state whenever connectivity changes. When the connection is judged
     * lost, it shows a dialog whose OK button ends the app process.
     */
    private class NetState extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiver, Intent intent) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfo = conn
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = conn
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mobNetInfo != null) {
                // When the device reports a mobile network, the alert appears only if both mobile
                // and Wi-Fi are disconnected.
                if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setMessage(MyResources.getString(context,
                            R.string.camera_connect_stop));
                    builder.setPositiveButton(
                            MyResources.getString(context, R.string.ok),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    // Kills the whole app process, not just this activity.
                                    android.os.Process.killProcess(android.os.Process
                                            .myPid());
                                }
                            }).show();
                    return;
                }
            } else if (!wifiNetInfo.isConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setMessage(MyResources.getString(context,
                        R.string.camera_connect_stop));
                builder.setPositiveButton(
                        MyResources.getString(context, R.string.ok),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).show();
                return;
            }

        }

    }
}
