/*
 * Shows camera photos in a swipeable pager with an "n/total" counter, and lets the user go back,
 * open camera settings, send the current file to a download screen, or delete it on the device.
 * onCreate registers two receivers and starts a background thread that hands code 4660, the entity
 * list and `handler` to MyHandler.sendMessage. `handler` does all UI work for the numbered cases:
 * it saves the list's URLs to SharedPreferences, builds the adapter and refreshes the counter.
 * Deleting sends an IOCTRL command through the same handler, then a thread waits for
 * GlobalApp.isRefresh and posts 1281 to drop the entry and rebuild the pager. The activity, list,
 * position and count are static, so every instance of this fragment shares them.
 */
package com.obrenix.app.plus.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import com.zenvitor.filedownload.FileDownLoadActivity;
import com.zenvitor.util.LogManager;
import com.tortetec.util.FileEntity;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.util.RPIOCtrlDefs;
import com.rp.rptool.util.RPToolUtil;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.downloadfile.Downloader;
import com.obrenix.hd.app.downloadfile.LoadInfo;
import com.obrenix.hd.app.ui.BaseFragment;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.SavePicPathShard;
import com.obrenix.hd.app.v5.view.MyViewPager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerTextFragment extends BaseFragment {

    /**
     * Static, so it keeps the value from the last constructor call; onCreate overwrites it with
     * getActivity(), and the two receivers and all dialogs use it.
     */
    private static ReviewsImageActivity context;
    /**
     * Page count returned by the adapter's getCount. It comes from the list size, from the stored
     * length in initSetup, or from entities.size() after a delete, so it must never exceed
     * entities.size().
     */
    private static int imageCount;
    /**
     * Index into entities of the page on screen; onPageSelected updates it, and download, delete
     * and the counter text read it.
     */
    private static int currentPosition;
    /**
     * The very list passed to the constructor, not a copy, so a delete here also removes the item
     * from the caller's list.
     */
    private static List<FileEntity> entities;
    private boolean isAdapter;
    /**
     * Stored flag, read in onCreateView: when true the pager is built at once from the stored
     * length, otherwise case 4660 builds it.
     */
    private boolean isSecond;

    /**
     * True between onResume and onPause.
     */
    private boolean isAlive;

    /**
     * Replaced with a new Downloader on every startDownload call.
     */
    Downloader downloader;
    private SharedPreferences shared;

    private ProgressDialog progressDialog;

    private boolean isRun;

    private static String prefsName;

    private TextView advert_view_text;
    private ImageView backBtn, setting, down, delete;
    private MyViewPager advertPager;
    /**
     * Message code that makes `handler` forward msg.obj as an IOCtrlMessage to RPToolUtil.
     */
    private static final int SEND_IOCTRL_MSG = 103;

    /**
     * Static and public, so other screens can read it; set to true once a delete completes.
     */
    public static boolean isDelete=false;
    /**
     * The platform rebuilds fragments through this public no-argument constructor; the static
     * fields then still hold whatever the last constructor call set.
     */
    public ImagePagerTextFragment() {

    }

    /**
     * The context must be a ReviewsImageActivity or the cast throws ClassCastException; imageCount
     * starts as the list size.
     */
    public ImagePagerTextFragment(Context context, String prefsName, List<FileEntity> list, int pos) {
        this.context = (ReviewsImageActivity) context;
        this.currentPosition = pos;
        this.prefsName = prefsName;
        imageCount = list.size();
        entities = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt with the no-argument constructor works for the activity it is in.
        context = (ReviewsImageActivity) getActivity();
        // The preferences file named by prefsName holds the "second" flag, the stored length and
        // the URLs written by savePicPath.
        shared = SavePicPathShard.getSharedPreferences(prefsName, context);
        getData();

        //网络状态监听注册
        receiver = new NetState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // After registering, onReceive is called once directly with a null intent so the current
        // state is checked right away; NetState reads the state from ConnectivityManager and
        // ignores the intent.
        context.registerReceiver(receiver, filter);
        /*******手动调用一次网络状态检查*********/
        receiver.onReceive(context, null);

        //监听wifi信号强度
        IntentFilter mIntentFilter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
        // The constructor's first icon update returns early because wifi_level is only assigned in
        // onCreateView, which runs after onCreate, so the icon first appears on an RSSI_CHANGED
        // broadcast.
        wifiSSReceiver = new WifiSSReceiver();
        context.registerReceiver(wifiSSReceiver, mIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 创建并填充view
        View view = inflater.inflate(R.layout.damage_adv_view, container, false);
        wifi_level = (ImageView) view.findViewById(R.id.wifi_status);
        power = (ImageView) view.findViewById(R.id.battery_status);
        advertPager = (MyViewPager) view.findViewById(R.id.advert_view_pager);
        backBtn = (ImageView) view.findViewById(R.id.backBtn);
        advert_view_text = (TextView) view.findViewById(R.id.advert_view_text);
        setting = (ImageView) view.findViewById(R.id.setting);
        down = (ImageView) view.findViewById(R.id.down);
        delete = (ImageView) view.findViewById(R.id.delete);
        // When the stored flag is set, initSetup builds the pager now from the stored count;
        // otherwise the 4660 message builds it once the data arrives.
        isSecond = SavePicPathShard.getIsSecend(shared);
        if (isSecond == true) {
            initSetup();
        }

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.finish();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CameraSetting.class);
                startActivity(intent);
            }
        });

        down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the entity on screen is wrapped in a one-item ArrayList. It goes into the
                // intent as Serializable, so FileEntity has to be serializable as well.
                List<FileEntity> lists = new ArrayList<>();
                lists.add(entities.get(currentPosition));
                Intent intent = new Intent(context, FileDownLoadActivity.class);
                intent.putExtra("download", (Serializable) lists);
                startActivity(intent);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        return view;
    }

    /** 显示删除文件的对话框 */
    private void showDeleteDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.hint_edit)
                .setMessage(R.string.msg_delete_file)
                .setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is reset before the command is sent, so the polling thread
                        // below waits for a new true value set elsewhere.
                        GlobalApp.isRefresh = false;
                        showToast(MyResources.getString(context, R.string.deleting));
                        showLoadingUtil();
                        FileEntity fileEntity = entities.get(currentPosition);
                        dealFileCmd(41004, fileEntity.getPath());
                        // Polls every 100 ms with no timeout and only prints interruptions. It
                        // then posts 1281 so the list and the views change on the handler's
                        // thread.
                        new Thread() {
                            public void run() {
                                while (!GlobalApp.isRefresh) {
                                    try {
                                        sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Message deleteMsg = handler.obtainMessage();
                                deleteMsg.what=1281;

                                handler.sendMessage(deleteMsg);
                            }
                        }.start();

                    }
                }).setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }
    /**
     * Takes Downloader progress: arg1 is the increment, counted in the same units as the dialog's
     * max (the file size). The dialog closes when progress reaches max exactly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Downloader.MSG_PROGRESS:

                    Log.e("", "progressDialog.getProgress() = "+progressDialog.getProgress()+",Max = "+progressDialog.getMax());
                    progressDialog.incrementProgressBy(msg.arg1);
                    if(progressDialog.getProgress()==progressDialog.getMax()){
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /** 文件下载 */
    public void startDownload() {
        // Skips the download when currentPosition is past the end of the list.
        if (entities.size()>currentPosition) {
            FileEntity fileEntity = entities.get(currentPosition);

            String urlStr = fileEntity.getUrl();
            // Target path is the external storage root plus /DCIM/ObreNix/ plus the entity's name.
            String fileName = Environment.getExternalStorageDirectory().toString()+"/DCIM/ObreNix/" + fileEntity.getName();

            if (downloader != null) {
                downloader = null;
            }
            downloader = new Downloader(urlStr, fileName, 4, context,
                    mHandler);
            // If the new downloader already reports it is downloading, the method returns before
            // any dialog is shown.
            if (downloader.isdownloading())
                return;

            showProgressDialog(R.string.dialog_downloading_single);
            downloader.download();
        }
    }

    /**
     * Reads the file size from `downloader`, so it must only run after startDownload has created
     * one; the dialog cannot be cancelled, so only mHandler's dismiss closes it.
     */
    public void showProgressDialog(int titleId) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(titleId);
        LoadInfo loadInfo = downloader.getDownloaderInfors();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(loadInfo.getFileSize());
        progressDialog.show();
    }
    /** 處理文件指令 */
    private void dealFileCmd(int cmd, String file) {
        IOCtrlMessage ioCtrlMsg = null;
        try {
            // UTF-8 is always supported by Java, so the catch is reached only in theory. The
            // message carries the session id of Main.unDevice, and its content and total size come
            // from AW_cdr_handle_file. The actual send happens when `handler` handles
            // SEND_IOCTRL_MSG.
            byte[] urlBytes = file.getBytes("UTF-8");
            ioCtrlMsg = new IOCtrlMessage(Main.unDevice.getSid(), cmd, RPIOCtrlDefs.AW_cdr_handle_file.combindContent(urlBytes), RPIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
            Message msg = handler.obtainMessage();
            msg.what = SEND_IOCTRL_MSG;
            msg.obj = ioCtrlMsg;
            handler.sendMessage(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /** 发送IOCTRL命令 */
    private void sendIOCtrlMsg(IOCtrlMessage ioCtrlMsg) {
        LogManager.d("", "sendIOCtrlMsg() ioctlMsg = " + ioCtrlMsg);
        RPToolUtil.getInstance().sendIOCtrlMsg(ioCtrlMsg);
    }
    /** 初始化数据 */
    private void initSetup() {
        // Reads the count saved by savePicPath and creates a fresh adapter on every call. The
        // offscreen limit equals the count, so all pages stay loaded; with a single image the
        // position is forced to 0.
        imageCount = SavePicPathShard.getAdvertLength(shared);

        // 添加广告图数量 x
        mAdapter = new ImageAdapter();
        advertPager.setAdapter(mAdapter);
        advertPager.setOffscreenPageLimit(imageCount);

        // 检查当前页码 y,1,2…-1
        if (imageCount==1) {
            currentPosition = 0;
        }
        setCurrentPage();

        advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                currentPosition = position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // In ViewPager, 0 means the scroll is idle and 1 means dragging. When a swipe
                // settles, the counter is synced with the position unless isRun is set.
                if (state == 0) {
                    if (!isRun) {
                        setCurrentPage();
                    }
                }else if (state == 1) {
                    if (!isRun) {
                    }
                }
            }
        });
    }

    /**
     * Runs on the thread that created the fragment. Codes: SEND_IOCTRL_MSG sends a device command,
     * 1281 finishes a delete, 4658 refreshes the counter, and 4660 handles the first data load.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SEND_IOCTRL_MSG:
                    sendIOCtrlMsg((IOCtrlMessage) msg.obj);
                    break;
                case 1281:
                    //删除成功

                    hideLoadingUtil();
                    showToast(MyResources.getString(context, R.string.deleted));
                    isDelete=true;
                    // Removes the entry, saves the shorter list, then rebuilds the pager from it.
                    // The stored flag stays true while entries remain, and the activity closes
                    // when the list is empty.
                    entities.remove(currentPosition);
                    imageCount=entities.size();
                    savePicPath();
                    initSetup();
                    if (imageCount!=0) {
                        SavePicPathShard.setIsSecend(true, shared);
                    }else {
                        SavePicPathShard.setIsSecend(false, shared);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (entities.size()==0) {
                        context.finish();
                    }
                    break;
                // Only re-applies the current page and counter text.
                case 4658:
                    setCurrentPage();
                    break;
                case 4660:
                    // First load: saves the list, and builds the pager only when onCreateView has
                    // not already built it (isSecond false).
                    imageCount=entities.size();
                    savePicPath();
                    if (!isSecond) {
                        initSetup();
                    }
                    if (imageCount!=0) {
                        SavePicPathShard.setIsSecend(true, shared);
                    }else {
                        SavePicPathShard.setIsSecend(false, shared);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

    // pagerAdapter
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Backed by imageCount rather than the list, so the two must agree or
            // instantiateItem's get throws.
            return imageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            // Each page gets a fresh layout; Glide loads the entity's URL with nopic_big as
            // placeholder and as error image, with a cross-fade.
            FileEntity fileEntity = entities.get(position);
            View imageLayout = inflater.inflate(R.layout.advert_item_image, view, false);
            ImageView image = (ImageView) imageLayout.findViewById(R.id.image);
            Glide.with(context)
                    .load(fileEntity.getUrl())
                    .placeholder(R.drawable.nopic_big)
                    .error(R.drawable.nopic_big).crossFade().into(image);

            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches when its view is the object returned from instantiateItem.
            return view.equals(object);
        }

        /**
         * Nothing is restored, and saveState returns null, so the adapter keeps no state across
         * recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Starts the background load, whose result arrives as message 4660.
     */
    private void getData() {
        download(4660);
    }
    private ImageAdapter mAdapter;
    public void download(final int what) {
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread; the result only reaches the views through `handler`.
                MyHandler.sendMessage(what, entities, handler);
            };
        }).start();
    }

    // 存贮数据
    private void savePicPath() {
        // Writes the count first and then each URL under its index 0..count-1, which is the layout
        // initSetup reads back.
        SavePicPathShard.setAdvertLength(imageCount, shared);
        for (int i = 0; i < imageCount; i++) {
            SavePicPathShard.setAdvertId(i, entities.get(i).getUrl() , shared);
        }
    }

    // 设置当前页面下标
    private void setCurrentPage() {
        advertPager.setCurrentItem(currentPosition);
        // When currentPosition has reached the list size, the else branch keeps the text in range.
        // Example: on page index 2, the last of 3 is deleted; the size becomes 2 and 2+1 <= 2
        // fails, so the text shows "2/2" rather than "3/2".
        if (currentPosition+1<=entities.size()) {
            advert_view_text.setText((currentPosition+1) + "/" + entities.size());
        }else {
            advert_view_text.setText(currentPosition + "/" + entities.size());
        }
    }

    public void onResume() {
        super.onResume();
        isAlive = true;
    };

    public void onPause() {
        super.onPause();
        isAlive = false;
    };
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the static activity set in onCreate, the same one both receivers were
        // registered on.
        hideLoadingUtil();

        /************取消注册*************/

        if(receiver!=null) {
            context.unregisterReceiver(receiver);
        }

        /*****移除Wifi信号改变监听***********/
        if(wifiSSReceiver!=null){
            context.unregisterReceiver(wifiSSReceiver);
        }
    };

    /***********监听Wifi信号强度***************/
    private class WifiSSReceiver extends BroadcastReceiver {

        private WifiManager wifi;

        public WifiSSReceiver() {
            wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            changeWifiStatusIcon();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            changeWifiStatusIcon();
        }

        /**
         * Does nothing until onCreateView has found the icon view. A null BSSID means no Wi-Fi
         * link and shows no_wifi. Otherwise the RSSI is scaled into 8 levels (0-7), and pairs of
         * levels share one of four icons; for example, level 5 shows wifi_3.
         */
        private void changeWifiStatusIcon() {
            if (wifi_level == null)
                return;
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo.getBSSID() != null) {
                int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 8);
                switch (level) {
                    case 0:
                    case 1: wifi_level.setBackgroundResource(R.drawable.wifi_1);break;
                    case 2:
                    case 3: wifi_level.setBackgroundResource(R.drawable.wifi_2);break;
                    case 4:
                    case 5: wifi_level.setBackgroundResource(R.drawable.wifi_3);break;
                    case 6:
                    case 7: wifi_level.setBackgroundResource(R.drawable.wifi_4);break;
                }
            }else {
                wifi_level.setBackgroundResource(R.drawable.no_wifi);
            }
        }
    }

    private WifiSSReceiver wifiSSReceiver;

    /**
     * Uses the static fragment context, not the onReceive parameter. With no mobile network info,
     * only Wi-Fi is checked; otherwise the dialog appears only when both are down.
     */
    private class NetState extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接收到监听
            ConnectivityManager manager = (ConnectivityManager) ImagePagerTextFragment.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取移动数据网络的NetWorkInfo对象
            NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // 获取wifi网络的NetWorkInfo对象
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //判断是不是处与连接状态，如果连接就不进行操作
            if(mobNetInfo!=null){
                if(!mobNetInfo.isConnected()&&!wifiNetInfo.isConnected()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImagePagerTextFragment.context);
                    builder.setMessage(MyResources.getString(ImagePagerTextFragment.context, R.string.camera_connect_stop));
                    builder.setPositiveButton(MyResources.getString(ImagePagerTextFragment.context, R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Pressing OK ends the whole app process, not just this screen.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    builder.show();
                }
            }else{
                if(!wifiNetInfo.isConnected()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImagePagerTextFragment.context);
                    builder.setMessage(MyResources.getString(ImagePagerTextFragment.context, R.string.camera_connect_stop));
                    builder.setPositiveButton(MyResources.getString(ImagePagerTextFragment.context, R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());

                        }
                    });
                    builder.show();
                }

            }

        }

    }

    private int batteryLevel;
    private ImageView power;




    /**
     * Null until onCreateView runs; the Wi-Fi receiver checks for that before using it.
     */
    private ImageView wifi_level;
    /**
     * Registered in onCreate for CONNECTIVITY_ACTION and unregistered in onDestroy.
     */
    private NetState receiver;

}
