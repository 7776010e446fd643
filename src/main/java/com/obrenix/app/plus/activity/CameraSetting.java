/*
 * Shows a camera's settings as a sectioned list and changes them by sending IOCtrlMessage commands
 * for the device in Main.unDevice. A tapped row opens a dialog; setCmd queues the chosen command
 * on handler while a background thread polls a GlobalApp flag every 100 ms, then posts a code to
 * settingHandler. That handler calls loadSettingItem, which requests fresh values and, once
 * GlobalApp.isRefresh turns true, rebuilds items from GlobalApp.configs for SettingItemAdapter to
 * draw. The polling threads only sleep, set flags and post messages, so items changes only inside
 * settingHandler. SettingItem reads the static res set in onCreate, so rows can exist only after
 * onCreate.
 */
package com.obrenix.app.plus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.util.LogManager;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.util.RPIOCtrlDefs;
import com.rp.rptool.util.RPToolUtil;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.common.WifiAdminTool;
import com.obrenix.hd.app.ui.BaseActivity;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the list's item-click listener: onCreate registers this activity with mListView,
 * and onItemClick routes each enabled row to its dialog by the row's optionName.
 */
public class CameraSetting extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Message.what codes handled by settingHandler, posted through sendHandleMsg from click
     * listeners and polling threads.
     */
    public static final int REQUEST_UPDATE_SETTING = 0;
    public static final int REQUEST_FORMAT_SD_CARD = 1;
    public static final int REQUEST_OK = 2;
    public static final int REQUEST_UPDATE_WIFI = 3;
    /**
     * Message.what code for the separate handler field, whose message obj carries the
     * IOCtrlMessage to send.
     */
    private static final int SEND_IOCTRL_MSG = 103;

    /**
     * Holds the latest option list dialog, so showOptionDialog can refuse to open another while
     * this one is still showing.
     */
    private AlertDialog optionDialog = null;

    private ListView mListView;
    private SettingItemAdapter mAdapter;
    /**
     * Rows shown by the list in display order, header rows included; SettingItemAdapter reads it
     * by position and the REQUEST_OK case refills it, so a row's index here is the position
     * onItemClick receives.
     */
    private List<SettingItem> items = new ArrayList<SettingItem>();
    private ImageButton ibBack, ibSleep;
    private ImageView batteryStatus;
    /**
     * Holds the most recent format or Wi-Fi dialog; each new one replaces the reference.
     */
    private AlertDialog dialog = null;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * activity and handleMessage runs there; the background threads hand work to it instead of
     * touching items or views themselves.
     */
    private Handler settingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached only after loadSettingItem's thread sees GlobalApp.isRefresh, so
                // GlobalApp.configs is read at this point for every row's current value. Rows use
                // type 0 for section headers, 2 for option dialogs and 4 for action rows, matching
                // SettingItem's TYPE constants.
                case REQUEST_OK:
                    CameraSetting.this.hideLoadingUtil();
                    items.clear();
                    // Header rows get an empty optionName, so getOptionValue matches none of its
                    // names and leaves their value as the empty string.
                    items.add(new SettingItem(getString(R.string.setting_video), "", 0));
                    items.add(new SettingItem(getString(R.string.setting_video_resolution), "video_resolution", 2));
                    items.add(new SettingItem(getString(R.string.mode_time_lapse), "time_lapse", 2));
                    items.add(new SettingItem(getString(R.string.setting_video_loop), "loop_record", 2));
                    items.add(new SettingItem(getString(R.string.slowmotion), "slow_motion", 2));
                    items.add(new SettingItem(getString(R.string.setting_photo), "", 0));
                    items.add(new SettingItem(getString(R.string.setting_photo_resolution), "photo_resolution", 2));
                    items.add(new SettingItem(getString(R.string.setting_self_timer), "self_timer", 2));
                    items.add(new SettingItem(getString(R.string.setting_photo_timelapse), "burst", 2));// auto
                    items.add(new SettingItem(getString(R.string.setting_photo_burst), "photo_burst", 2));
                    items.add(new SettingItem(getString(R.string.setting_camera), "", 0));
                    items.add(new SettingItem(getString(R.string.setting_white_balance), "awb", 2));
                    // Type 4 is TYPE_CLICK, so onItemClick sends these two rows to the format
                    // confirmation and Wi-Fi dialogs rather than to an option list.
                    items.add(new SettingItem(getString(R.string.setting_format), "format", 4));
                    items.add(new SettingItem(getString(R.string.setting_wifi_config), "wifi", 4));
                    // Items was changed in place, so the adapter must be told before the list next
                    // draws; without this the ListView would keep its old row count.
                    mAdapter.notifyDataSetChanged();
                    break;

                // Posted after a setting change or an SD format finishes; it starts a fresh read
                // of all settings, whose completion arrives later as REQUEST_OK.
                case REQUEST_UPDATE_SETTING:
                    // Hiding and then showing keeps one loading view up across the reload, ending
                    // the one shown when the change was sent; REQUEST_OK hides it again.
                    hideLoadingUtil();
                    showLoadingUtil();
                    loadSettingItem();
                    // While GlobalApp.isFormatSd is set, each reload also sends two set commands
                    // with mode 1, through the same setCmd path as any other setting.
                    if (GlobalApp.isFormatSd) {
                        setCmd(41002, 1);
                        setCmd(40997, 1);
                    }
                    break;

                // Posted by the Yes button of the format confirmation dialog.
                case REQUEST_FORMAT_SD_CARD:
                    // Cleared before the command is sent so a true left over from an earlier reply
                    // can't end the wait below at once.
                    GlobalApp.isRefresh = false;
                    setCmd(40991, 1);
                    showLoadingUtil();
                    new Thread() {
                        @Override
                        public void run() {
                            // Polls every 100 ms until something outside this class sets
                            // GlobalApp.isRefresh; this class itself only ever clears it.
                            while (!GlobalApp.isRefresh) {
                                try {
                                    sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Set only after the device has replied, so the reload posted below
                            // also sends the two follow-up commands.
                            GlobalApp.isFormatSd = true;
                            try {
                                // Waits a further 5000 ms, so the reload begins about five seconds
                                // after the reply arrives.
                                sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    }.start();
                    break;

                // Yes calls GlobalApp.getInstance().exit(). No only closes the dialog and leaves
                // the activity running. The loading view shown while the change was sent closes
                // first.
                case REQUEST_UPDATE_WIFI:
                    hideLoadingUtil();
                    new AlertDialog.Builder(CameraSetting.this)
                            .setMessage(R.string.wifi_change_ok_msg)
                            .setPositiveButton(R.string.setting_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            GlobalApp.getInstance().exit();
                                        }
                                    })
                            .setNegativeButton(R.string.setting_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                    break;
            }
        }
    };

    /**
     * Posts an empty message with only what set; it is called from background threads as well as
     * the UI, and handleMessage then runs on settingHandler's looper.
     */
    private void sendHandleMsg(int type) {
        settingHandler.obtainMessage(type).sendToTarget();
    }

    /**
     * Order matters: the layout must be set before findViewById, the adapter attached before any
     * rows arrive, and res assigned before loadSettingItem, because the rows built later on
     * REQUEST_OK read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting);
        GlobalApp.getInstance().addActivity(this);
        ibBack = (ImageButton) this.findViewById(R.id.backBtn);
        ibBack.setOnClickListener(backClickListener);
        ibSleep = (ImageButton) findViewById(R.id.poweroff);

        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new SettingItemAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        batteryStatus = (ImageView) findViewById(R.id.battery_status);
        // Fills the static field that SettingItem.getOptionValue reads; with res still null,
        // building a row for any of the named options would throw a NullPointerException.
        res = getResources();
        setBatteryLevelIcon();
        // Starts the first read of all settings; the list stays empty until REQUEST_OK fills
        // items.
        loadSettingItem();
    }

    /**
     * Second handler, used only to carry outgoing commands: setCmd and the Wi-Fi dialog queue
     * SEND_IOCTRL_MSG here, so each send runs on this handler's looper after the current callback
     * finishes.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_IOCTRL_MSG:
                    sendIOCtrlMsg((IOCtrlMessage) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Logs the message, then hands it to the shared RPToolUtil instance for sending.
     */
    private void sendIOCtrlMsg(IOCtrlMessage ioctlMsg) {
        LogManager.d("", "sendIOCtrlMsg() ioctlMsg = " + ioctlMsg);
        RPToolUtil.getInstance().sendIOCtrlMsg(ioctlMsg);
    }

    /**
     * Builds one command for the device in Main.unDevice and queues it; with no device it returns
     * without sending and without telling the caller. A mode of -1 means a read, any other value a
     * write carrying that mode.
     */
    private void setCmd(int type, int mode) {
        if (Main.unDevice == null) {
            return;
        }

        IOCtrlMessage ioctlMsg = null;
        // Reads carry no payload, so content is null and length 0.
        if (mode == -1) {// get
            ioctlMsg = new IOCtrlMessage(Main.unDevice.getSid(), type, null, 0);
        } else {// set
            // Writes carry the mode packed by AW_cdr_set_cmd.combindContent with a declared length
            // of 4; for example tapping the third option passes which = 2, sent here as mode 2.
            ioctlMsg = new IOCtrlMessage(Main.unDevice.getSid(), type, RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(mode), 4);
        }

        // Queued rather than sent directly, so callers on any thread return at once and the send
        // happens in handler's handleMessage.
        Message msg = handler.obtainMessage();
        msg.what = SEND_IOCTRL_MSG;
        msg.obj = ioctlMsg;
        handler.sendMessage(msg);
    }

    /**
     * Starts a full settings read and arranges for REQUEST_OK to rebuild the list when the reply
     * is flagged; it returns at once and the list updates later.
     */
    private void loadSettingItem() {
        // Cleared before the request so only a reply arriving after this point releases the
        // polling thread.
        GlobalApp.isRefresh = false;
        // A mode of -1 makes setCmd send command 41012 as a read.
        setCmd(41012, -1);

        new Thread() {
            @Override
            public void run() {
                // Same 100 ms poll as the other flows; it ends only when something outside this
                // class sets GlobalApp.isRefresh.
                while (!GlobalApp.isRefresh) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Hands the rebuild to settingHandler, since items and the adapter are changed on
                // its thread.
                sendHandleMsg(REQUEST_OK);
            }
        }.start();
    }

    /**
     * The back button closes only this activity, without sending anything to the device.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Dispatches by row type first and then by optionName; header rows never arrive here because
     * the adapter's isEnabled returns false for them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position indexes items directly, header rows included, so it matches the adapter's
        // getItem order.
        SettingItem item = items.get(position);
        switch (item.getType()) {
            case SettingItem.TYPE_CLICK:

                // Independent if tests on distinct names: at most one matches a given row, so each
                // known name opens exactly one dialog.
                if ("format".equals(item.optionName)) {
                    showFormatConfirmDialog();
                }
                if ("wifi".equals(item.optionName)) {
                    showCameraConfigurationDialog();
                }
                break;

            // Each option row maps to the dialog that lists the same string array getOptionValue
            // indexes for it, so a tapped entry and the value shown for that row come from one
            // array.
            case SettingItem.TYPE_SELECTOR:

                if ("awb".equals(item.optionName)) {
                    showWhiteBalanceOptionDialog();
                }
                if ("loop_record".equals(item.optionName)) {
                    showVideoLoopOptionDialog();
                }
                if ("video_resolution".equals(item.optionName)) {
                    showVideoSizeOptionDialog();
                }
                if ("time_lapse".equals(item.optionName)) {
                    showTimeLapseIntervalDialog();
                }
                if ("slow_motion".equals(item.optionName)) {
                    showSlowMotionDialog();
                }
                if ("photo_resolution".equals(item.optionName)) {
                    showImageSizeOptionDialog();
                }
                if ("burst".equals(item.optionName)) {
                    showBurstTimeOptionDialog();
                }
                if ("self_timer".equals(item.optionName)) {
                    showDelayTimeOptionDialog();
                }
                if ("photo_burst".equals(item.optionName)) {
                    showBurstOptionDialog();
                }
                if ("date_stamp".equals(item.optionName)) {
                    showDateStampOptionDialog();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Single-choice variant that pre-marks selectedIndex; like the list variant, it does nothing
     * while optionDialog is still showing, so quick repeated taps open one dialog.
     */
    private void showOptionDialog(CharSequence title, CharSequence[] optionDisplayName, int selectedIndex, DialogInterface.OnClickListener listener, boolean isCancelable) {
        if (optionDialog == null || !optionDialog.isShowing()) {
            optionDialog = new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(optionDisplayName, selectedIndex, listener).create();
            optionDialog.setCancelable(isCancelable);
            optionDialog.setCanceledOnTouchOutside(isCancelable);
            optionDialog.show();
        }
    }

    /**
     * Plain list variant used by every option dialog in this class: tapping an entry calls the
     * listener with its index, and AlertDialog closes the list on that tap.
     */
    private void showOptionDialog(CharSequence title, CharSequence[] optionDisplayName, DialogInterface.OnClickListener listener, boolean isCancelable) {
        if (optionDialog == null || !optionDialog.isShowing()) {
            optionDialog = new AlertDialog.Builder(this).setTitle(title).setItems(optionDisplayName, listener).create();
            // Every caller in this class passes true, so the back key or a touch outside closes
            // the list without sending anything.
            optionDialog.setCancelable(isCancelable);
            optionDialog.setCanceledOnTouchOutside(isCancelable);
            optionDialog.show();
        }
    }

    /**
     * Slow motion row: lists setting_video_slow, the same array getOptionValue indexes with
     * GlobalApp.configs.video_slow, and sends the tapped index with command 41034. The later
     * option dialogs follow this same flow with their own array and command.
     */
    private void showSlowMotionDialog() {
        String title = res.getString(R.string.slowmotion);
        String[] slowmotionUIString = res.getStringArray(R.array.setting_video_slow);
        if (slowmotionUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "slowmotionUIString == null");
            return;
        }

        showOptionDialog(title, slowmotionUIString, new DialogInterface.OnClickListener() {
            // Which is the tapped entry's zero-based index, used unchanged as the setCmd mode;
            // tapping the first entry sends mode 0.
            public void onClick(DialogInterface dialog, int which) {

                // Both flags are cleared before sending; this thread waits on isSetValue, and the
                // reload it triggers clears isRefresh again itself.
                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(41034, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        // Waits on GlobalApp.isSetValue rather than isRefresh, then asks
                        // settingHandler to reload so the row shows the value read back from the
                        // device.
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                // Closes the list after the command is queued; the loading view stays up until the
                // reload's REQUEST_OK.
                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    /**
     * White balance: setting_white_balance against configs.white_balance, command 40967, same
     * send, wait and reload flow as slow motion.
     */
    private void showWhiteBalanceOptionDialog() {
        String title = getString(R.string.setting_awb);
        String[] whiteBalanceUIString = res.getStringArray(R.array.setting_white_balance);
        if (whiteBalanceUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "whiteBalanceUIString == null");
            return;
        }

        showOptionDialog(title, whiteBalanceUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(40967, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    /**
     * Row named burst: setting_photo_auto against configs.photo_auto, command 41038, same flow as
     * slow motion.
     */
    private void showBurstTimeOptionDialog() {
        String title = getString(R.string.mode_burst);
        String[] autoPhotoUIString = res.getStringArray(R.array.setting_photo_auto);
        if (autoPhotoUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "autoPhotoUIString == null");
            return;
        }

        showOptionDialog(title, autoPhotoUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(41038, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    /**
     * Self timer row: setting_photo_self against configs.photo_self, command 41036, same flow as
     * slow motion.
     */
    private void showDelayTimeOptionDialog() {
        String title = getString(R.string.stream_set_timer);
        String[] delayTimeUIString = res.getStringArray(R.array.setting_photo_self);
        if (delayTimeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "delayTimeUIString == null");
            return;
        }


        showOptionDialog(title, delayTimeUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(41036, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    /**
     * Loop recording: setting_video_loop against configs.record_duration, command 40963, same flow
     * as slow motion.
     */
    private void showVideoLoopOptionDialog() {
        String title = getString(R.string.setting_video_loop);
        String[] videoLoopUIString = res.getStringArray(R.array.setting_video_loop);
        if (videoLoopUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoLoopUIString == null");
            return;
        }

        showOptionDialog(title, videoLoopUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(40963, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    /**
     * Video resolution: setting_video_size against configs.record_quality, command 40961, same
     * flow as slow motion.
     */
    private void showVideoSizeOptionDialog() {
        String title = getString(R.string.stream_set_res_vid);
        String[] videoSizeUIString = res.getStringArray(R.array.setting_video_size);
        if (videoSizeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoSizeUIString == null");
            return;
        }

        showOptionDialog(title, videoSizeUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(40961, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    /**
     * Photo resolution: setting_photo_size against configs.photo_quality, command 40965, same flow
     * as slow motion.
     */
    private void showImageSizeOptionDialog() {
        String title = getString(R.string.stream_set_res_photo);
        String[] imageSizeUIString = res.getStringArray(R.array.setting_photo_size);
        if (imageSizeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "imageSizeUIString == null");
            return;
        }

        showOptionDialog(title, imageSizeUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(40965, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    private void showCardInfoDialog() {
        String title = getString(R.string.card_set_info);
    }

    /**
     * Asks before formatting; only Yes starts the format, and No just closes the dialog with
     * nothing sent.
     */
    private void showFormatConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_format_desc);

        builder.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Posted rather than run inline, so the format flow starts on settingHandler after
                // this click callback returns.
                sendHandleMsg(REQUEST_FORMAT_SD_CARD);
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void showDateStampOptionDialog() {
        String title = getString(R.string.setting_datestamp);
    }

    private void showElectricityFrequencyOptionDialog() {
        String title = getString(R.string.setting_power_supply);
    }

    /**
     * Time-lapse row: setting_video_time against configs.video_timelapse, command 41028, same flow
     * as slow motion; the Log.d call only traces that the dialog was requested.
     */
    private void showTimeLapseIntervalDialog() {

        Log.d("tigertiger", "showTimeLapseIntervalDialog");

        String title = getString(R.string.mode_time_lapse);
        String[] videoTimeLapseIntervalString = res.getStringArray(R.array.setting_video_time);
        if (videoTimeLapseIntervalString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoTimeLapseIntervalString == null");
            return;
        }
        showOptionDialog(title, videoTimeLapseIntervalString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(41028, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    /**
     * Row named photo_burst: setting_video_short against configs.photo_shot, command 41048, same
     * flow as slow motion.
     */
    private void showBurstOptionDialog() {
        String title = getString(R.string.setting_burst);
        String[] burstUIString = res.getStringArray(R.array.setting_video_short);
        if (burstUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "burstUIString == null");
            return;
        }

        showOptionDialog(title, burstUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GlobalApp.isRefresh = false;
                GlobalApp.isSetValue = false;
                setCmd(41048, which);
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        while (!GlobalApp.isSetValue) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendHandleMsg(REQUEST_UPDATE_SETTING);
                    }
                }.start();

                dialog.dismiss();
                if (mAdapter != null) {
                }
            }
        }, true);
    }

    /**
     * Static so the static nested SettingItem can read it; assigned in onCreate, it holds the
     * Resources of the latest activity created.
     */
    private static Resources res;


    /**
     * Edits the camera's Wi-Fi name and password. The positive button checks both lengths, sends
     * command 41009 carrying the name, a fixed literal and the password, then waits on
     * GlobalApp.isRefresh and posts REQUEST_UPDATE_WIFI.
     */
    private void showCameraConfigurationDialog() {

        WifiAdminTool wifiAdminTool = new WifiAdminTool(this);

        View outerView = LayoutInflater.from(this).inflate(
                R.layout.camera_name_password_set_un, null);
        final EditText txtSsid = (EditText) outerView
                .findViewById(R.id.camera_name);
        // Prefills the name field with the SSID from WifiAdminTool, any double quotes removed.
        txtSsid.setText(wifiAdminTool.getSSID().replace("\"", ""));
        final EditText txtnewPwd = (EditText) outerView
                .findViewById(R.id.wifi_password);
        // The password field starts empty and only shows a hint.
        txtnewPwd.setHint(MyResources.getString(this, R.string.wifi_msg));
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.camera_wifi_configuration)
                .setView(outerView).setCancelable(true)
                .setPositiveButton(R.string.camera_configuration_set,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Quotes are stripped again, so a name typed with quotes is
                                // length-checked and sent without them.
                                String newssid = txtSsid.getText().toString()
                                        .replace("\"", "");
                                String newpassword = txtnewPwd.getText()
                                        .toString();

                                // The name must be 1 to 12 characters: an empty field or a
                                // 13-character name shows camera_name_limit and nothing is sent.
                                if (newssid.length() > 12 || newssid.length() < 1) {
                                    Toast.makeText(CameraSetting.this,
                                            R.string.camera_name_limit,
                                            Toast.LENGTH_LONG).show();

                                    return;
                                }
                                // The password must be 8 to 10 characters; a 7-character or
                                // 11-character entry shows password_limit and nothing is sent.
                                if (newpassword.length() > 10
                                        || newpassword.length() < 8) {
                                    Toast.makeText(CameraSetting.this,
                                            R.string.password_limit,
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // As in setCmd, nothing is sent without a device.
                                if (Main.unDevice == null) {
                                    return;
                                }
                                // Cleared before sending so only a reply to this change ends the
                                // wait below.
                                GlobalApp.isRefresh = false;

                                showLoadingUtil();
                                IOCtrlMessage msg;
                                // Builds the payload with AW_cdr_wifi_setting.combindContent from
                                // the name, the fixed literal and the password bytes, declaring
                                // getTotalSize() as its length; it skips setCmd because the
                                // payload is not a single mode.
                                msg = new IOCtrlMessage(Main.unDevice.getSid(),
                                        41009, RPIOCtrlDefs.AW_cdr_wifi_setting.combindContent(newssid.getBytes(), "123456".getBytes(), newpassword.getBytes()),
                                        RPIOCtrlDefs.AW_cdr_wifi_setting
                                                .getTotalSize());
                                // Queued on handler as setCmd does, so the send happens after this
                                // click callback returns.
                                Message message = handler.obtainMessage();
                                message.what = SEND_IOCTRL_MSG;
                                message.obj = msg;
                                handler.sendMessage(message);

                                // Polls isRefresh every 100 ms, then posts REQUEST_UPDATE_WIFI so
                                // the prompt shows on settingHandler's thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        while (!GlobalApp.isRefresh) {
                                            try {
                                                sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        sendHandleMsg(REQUEST_UPDATE_WIFI);
                                    }
                                }.start();
                            }
                        });
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Draws items, inflating one layout per row type and caching its child views in a ViewHolder
     * stored as the row's tag.
     */
    private class SettingItemAdapter extends BaseAdapter implements
            CompoundButton.OnCheckedChangeListener {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must exceed every type returned by getItemViewType; SettingItem types run 0 to 7, so 9
         * covers them.
         */
        @Override
        public int getViewTypeCount() {
            return 9;
        }

        /**
         * Reporting the row type means ListView only hands back a convertView inflated for that
         * same type, so the ViewHolder from getTag matches the layout.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        /**
         * Header, empty and switch rows are not clickable, so among the rows built here
         * onItemClick only sees selector and click rows.
         */
        @Override
        public boolean isEnabled(int position) {
            int type = items.get(position).getType();
            if (type == SettingItem.TYPE_HEADER || type == SettingItem.TYPE_EMPTY
                    || type == SettingItem.TYPE_SWITCH)
                return false;
            return true;
        }

        /**
         * Inflates and fills a ViewHolder only when no recycled view is given; in both cases the
         * fill step below writes the current item's text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingItem item = items.get(position);
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Five clickable kinds share the selector layout with name and value text; switch
                // rows get a Switch instead of a value.
                switch (item.getType()) {
                    case SettingItem.TYPE_HEADER:
                        view = View.inflate(CameraSetting.this,
                                R.layout.widget_setting_header, null);
                        holder.tvName = (TextView) view.findViewById(R.id.tvName);
                        break;
                    case SettingItem.TYPE_SELECTOR:
                    case SettingItem.TYPE_CLICK:
                    case SettingItem.TYPE_CLICK_NO_VALUE:
                    case SettingItem.TYPE_PICKER:
                    case SettingItem.TYPE_CLICK_NO_RIGHT_ARRAY:
                        view = View.inflate(CameraSetting.this,
                                R.layout.widget_setting_selector, null);
                        holder.tvName = (TextView) view.findViewById(R.id.tvName);
                        holder.tvValue = (TextView) view.findViewById(R.id.tvValue);
                        break;
                    case SettingItem.TYPE_SWITCH:
                        view = View.inflate(CameraSetting.this,
                                R.layout.widget_setting_switcher, null);
                        holder.tvName = (TextView) view.findViewById(R.id.tvName);
                        holder.swtOption = (Switch) view.findViewById(R.id.switcher);
                        break;
                    case SettingItem.TYPE_EMPTY:
                        view = View.inflate(CameraSetting.this,
                                R.layout.widget_setting_show, null);
                        holder.tvName = (TextView) view.findViewById(R.id.tvName);
                        holder.tvValue = (TextView) view.findViewById(R.id.tvValue);
                        break;
                    // Unknown types get the empty layout with a holder whose fields all stay null,
                    // so the fill step below writes nothing.
                    default:
                        view = View.inflate(CameraSetting.this,
                                R.layout.widget_setting_empty, null);
                        break;
                }
                view.setTag(holder);
            } else {
                // A recycled view already carries the holder set when it was first inflated.
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            if (holder != null) {
                if (holder.tvName != null)
                    holder.tvName.setText(item.displayName);
                if (holder.tvValue != null)
                    holder.tvValue.setText(item.optionValue);
                // The switch is on only when optionValue is exactly "on"; any other value,
                // including empty, shows it off. The item is stored as its tag for the change
                // listener.
                if (holder.swtOption != null) {
                    if ("on".equals(item.optionValue))
                        holder.swtOption.setChecked(true);
                    else
                        holder.swtOption.setChecked(false);
                    holder.swtOption.setTag(item);
                    holder.swtOption.setOnCheckedChangeListener(this);
                }
            }
            return view;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }

        /**
         * Caches the child views so a recycled row is refilled without another findViewById; a
         * null field means that layout has no such view.
         */
        private class ViewHolder {
            public TextView tvName;
            public TextView tvValue;
            public Switch swtOption;
        }
    }

    /**
     * One list row: label, option name used for dispatch and lookup, and the display value read
     * once at construction. It reads CameraSetting.res, so it must be built after onCreate has set
     * it.
     */
    public static class SettingItem implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Also used as the adapter's view types, so any new value must stay below
         * getViewTypeCount, which is 9.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_PICKER = 1;
        public static final int TYPE_SELECTOR = 2;
        public static final int TYPE_SWITCH = 3;
        public static final int TYPE_CLICK = 4;
        public static final int TYPE_CLICK_NO_VALUE = 5;
        public static final int TYPE_CLICK_NO_RIGHT_ARRAY = 6;
        public static final int TYPE_EMPTY = 7;

        public String displayName;
        public String optionName;
        public String optionValue;
        public int type;
        public boolean enable = true;

        /**
         * Option is both the key onItemClick matches and the key getOptionValue maps to a config
         * field and string array.
         */
        public SettingItem(String displayName, String option, int type) {
            this.displayName = displayName;
            optionName = option;
            // Computed once here, so a row keeps its value until the list is rebuilt on the next
            // REQUEST_OK.
            optionValue = getOptionValue(option);
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Two items are equal when their optionName strings match, whatever their labels; all
         * header rows share the empty name, so any two headers compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            String option = ((SettingItem) o).optionName;
            // An argument whose optionName is null equals nothing but itself, since identity was
            // checked first.
            if (option == null) {
                return false;
            } else {
                return optionName.equals(option);
            }
        }

        /**
         * Finds the current display text by using a GlobalApp.configs field as an index into the
         * matching string array; names with no branch, such as format, wifi or the empty header
         * name, get the empty string. For example, record_quality 1 yields the second entry of
         * setting_video_size. An index outside the array throws ArrayIndexOutOfBoundsException.
         */
        private String getOptionValue(String optionName) {
            String optionValue = "";

            if ("video_resolution".equals(optionName)) {
                int pos = GlobalApp.configs.record_quality;
                optionValue = res.getStringArray(R.array.setting_video_size)[pos];
            }
            if ("loop_record".equals(optionName)) {
                int pos = GlobalApp.configs.record_duration;
                optionValue = res.getStringArray(R.array.setting_video_loop)[pos];
            }
            if ("time_lapse".equals(optionName)) {
                int pos = GlobalApp.configs.video_timelapse;
                optionValue = res.getStringArray(R.array.setting_video_time)[pos];
            }
            if ("slow_motion".equals(optionName)) {
                int pos = GlobalApp.configs.video_slow;
                optionValue = res.getStringArray(R.array.setting_video_slow)[pos];
            }
            if ("photo_resolution".equals(optionName)) {
                int pos = GlobalApp.configs.photo_quality;
                optionValue = res.getStringArray(R.array.setting_photo_size)[pos];
            }
            if ("burst".equals(optionName)) {
                int pos = GlobalApp.configs.photo_auto;
                optionValue = res.getStringArray(R.array.setting_photo_auto)[pos];
            }
            if ("self_timer".equals(optionName)) {
                int pos = GlobalApp.configs.photo_self;
                optionValue = res.getStringArray(R.array.setting_photo_self)[pos];
            }
            if ("photo_burst".equals(optionName)) {
                int pos = GlobalApp.configs.photo_shot;
                optionValue = res.getStringArray(R.array.setting_video_short)[pos];
            }
            if ("awb".equals(optionName)) {
                int pos = GlobalApp.configs.white_balance;
                optionValue = res.getStringArray(R.array.setting_white_balance)[pos];
            }

            return optionValue;
        }
    }

    public void setBatteryLevelIcon() {
    }
}
