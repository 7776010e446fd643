/*
 * Shows a connected camera's photos and videos in a grid, loads their thumbnails over the camera
 * link, and lets the user open, select, download or delete files. Listing runs in two phases: a
 * first listing reply fills directoryList, then the handler asks for each directory in turn
 * through currentIndex, and each reply inserts entries into listAll newest first. Once the last
 * directory is done, listAll is regrouped as photos then videos. Thumbnails come one request at a
 * time: getThumbCache walks the visible range, skips files already cached on disk, and waits for
 * each reply before it moves on. Deletes are chained the same way, one camera reply per file.
 */
package com.obrenix.hd.app.t5.movielist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.filedownload.FileDownLoadActivity;
import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.t5.setting.SettingActivity;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.MyToast;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;
import com.obrenix.hd.app.ui.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own camera callback and grid scroll listener, so camera replies and scroll events
 * both move the same thumbnail cursor fields (thumbIndex, firstVisible, lastPosition,
 * thumbEntity).
 */
public class MovieListActivity extends BaseActivity implements CameraMessageCallback,AbsListView.OnScrollListener{
	
	public static final int MODE_OPERATION = 2;
	public static final int MODE_PLAYBACK = 1;
	/**
	 * Static, so the mode is shared by all instances of the activity; in MODE_OPERATION a tap
	 * toggles selection, in MODE_PLAYBACK a tap opens the file.
	 */
	public static int pbMode = 1;
	
	private WifiSSReceiver wifiSSReceiver;
	private NetState receiver;
	private ImageView power;
	private ImageView wifi_level;
	
	private AmbaCommandHelper mCommandHelper;
	int Index;
	/**
	 * Index in listSelect of the file whose delete request is waiting for the camera's reply.
	 */
	int deleteIndex;
	/**
	 * Cursor into listAll for the next thumbnail; getThumbCache moves it up to lastPosition, and
	 * an idle scroll resets it to firstVisible.
	 */
	int thumbIndex;
	/**The entry whose thumbnail request awaits the camera's reply; null when none does*/
	private volatile FileEntity thumbEntity;
	private GridView photoWall;
	private MovieListAdapter adapter;
	/**Activity 刚启动的标志*/
	private boolean isFirst = true;
	/**
	 * The same list object is handed to MovieListAdapter in initSetup, so it is always changed in
	 * place and never reassigned.
	 */
	private List<FileEntity> listAll;//File 全部资源
	private List<FileEntity> listPhoto;//图片资源
	private List<FileEntity> listVideo;//视频资源
	/**
	 * Also shared with the adapter; items in this list are drawn as selected after
	 * notifyDataSetChanged.
	 */
	private List<FileEntity> listSelect;//GridView中被选中文件，用于下载和删除
	private ImageView downPhotoBtn;//下载按钮
	private ImageView deletePhotoBtn;//删除按钮
	private ImageView editToggle;
	private int position;

	private Resources res;
	private boolean isAdapter;
	/**
	 * Set from the "param" field of a command 13 reply and drawn by handler case 13.
	 */
	private int batteryLevel;
	private TextView totalNumText;
	private MovieListActivity mContext;

	private ImageView setting;
	private Dialog pDialog;
	//进度条对话框
	public static final int progress_bar_type = 0;
	private View dialogView;

	private ProgressBar dialogProgress;
	private TextView tvPercent;
	private TextView tvNum;
	private boolean isCancelled;
	/**
	 * Three-state edit toggle: 0 is normal playback, 1 is selection mode with nothing selected, 2
	 * is everything selected; editToggle cycles 0 to 1 to 2 and back to 0.
	 */
	int selectAllChoose = 0;
	
	/**
	 * Top-level directory names from the first listing reply; while currentIndex is below its
	 * size, directories are still being listed.
	 */
	public List<String> directoryList = new ArrayList<String>();
	FileOutputStream out;
	/**
	 * Byte count announced by the latest thumbnail reply, read before the bytes themselves.
	 */
	int len = 0;
	private String currentDirectory;
	private int currentIndex = 0;

	/**
	 * Does the view and list work for camera replies, keyed by the same command numbers that
	 * onReceiveMessage posts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Battery icon by level: for example 30 falls in 25 to 49 and shows battery_1. Below
			// 25 also shows a low power toast, and levels above 100 leave the icon unchanged.
			case 13:
				if (isAdapter) {
					power.setImageResource(R.drawable.battery_charging);
				} else {
					if (batteryLevel < 25) {
						power.setImageResource(R.drawable.battery_0);
						MyToast.makeText(mContext,MyResources.getString(mContext, R.string.low_power));
					} else if (batteryLevel < 50) {
						power.setImageResource(R.drawable.battery_1);
					} else if (batteryLevel < 75) {
						power.setImageResource(R.drawable.battery_2);
					} else if (batteryLevel <= 100) {
						power.setImageResource(R.drawable.battery_3);
					}
				}
				break;
			case 1282:
				// First pass: directory names have arrived, so list the first directory, or hide
				// the loading view if there are none.
				if (isFirst) {
					isFirst = false;
					if (directoryList.size() == 0) {
						showToast(MyResources.getString(mContext, R.string.no_files));
					}
					if (directoryList.size() > 0) {
						currentDirectory = AppConstant.FileDirectoryA12+ directoryList.get(currentIndex);
						mCommandHelper.sendListingWithOptions(currentDirectory);
					}else{
						hideLoadingUtil();
					}
				} else {
					// A directory's files have been merged into listAll, so request the next
					// directory.
					currentIndex++;// 获取完一个目录下文件列表，目录索引加1
					if(currentIndex < directoryList.size()){
						currentDirectory = AppConstant.FileDirectoryA12+ directoryList.get(currentIndex);
						mCommandHelper.sendListingWithOptions(currentDirectory);
					}else{
						// After the last directory, split by the "MP4" path suffix and rebuild
						// listAll with photos first. Each group keeps the newest-first order from
						// insertion: [v1 10:05, p1 10:03, v2 10:01] becomes [p1, v1, v2].
						listPhoto.clear();
						listVideo.clear();
						for (int i = 0; i < listAll.size(); i++) {
							FileEntity entity = listAll.get(i);
							if (entity.getPath().endsWith("MP4")) {
								listVideo.add(entity);
							} else {
								listPhoto.add(entity);
							}
						}
						listAll.clear();
						listAll.addAll(listPhoto);
						listAll.addAll(listVideo);
						hideLoadingUtil();
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Every selected file has been deleted on the camera, so drop them from listAll and
			// leave selection mode.
			case 1281:
				Log.e("showDeleteDialog", "delete over");
				hideLoadingUtil();
				showToast(MyResources.getString(mContext, R.string.deleted));
				listAll.removeAll(listSelect);
				clearSelect();
				break;
			// One thumbnail has been saved; refresh the grid and request the next one.
			case 1025:
				Log.e("", "msg getThumbTask1025 isCancle:"+isCancelled+thumbIndex+"/"+lastPosition);
				adapter.notifyDataSetChanged();
				getThumbCache();
				break;
			// The thumbnail was already cached on disk, so only a refresh is needed.
			case 55555:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_list1);
		initialize();
	}
	
	/**
	 * The lists are created before initView and initSetup because the click listeners and the
	 * adapter use them.
	 */
	private void initialize() {
		mContext = this;
		res = getResources();
		listAll = new ArrayList<FileEntity>();
		listPhoto = new ArrayList<FileEntity>();
		listVideo = new ArrayList<FileEntity>();
		listSelect = new ArrayList<FileEntity>();
		
		initView();
		initSetup();
		initializeImageLoader();
		
	}
	
	private void initView() {
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		wifi_level = (ImageView) findViewById(R.id.wifi_level);
		power = (ImageView) findViewById(R.id.power);
		totalNumText = (TextView) findViewById(R.id.totalNumText);
		downPhotoBtn = (ImageView) findViewById(R.id.downPhoto);
		setting = (ImageView) findViewById(R.id.setting);
		// 删除文件按钮
		deletePhotoBtn = (ImageView) findViewById(R.id.deletePhoto);
		editToggle = (ImageView) findViewById(R.id.editToggle);
		photoWall = (GridView) findViewById(R.id.photo_wall);
		photoWall.setOnScrollListener(this);
		photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int itemPosition,long id) {
				// isCancelled is set before leaving so the thumbnail loop stops; onResume clears
				// it again.
				if(pbMode == MODE_OPERATION){
					markView(v, itemPosition);
				}else{
					isCancelled = true;
					FileEntity entity = listAll.get(itemPosition);
					// Only paths ending in upper-case "MP4" count as video. Photos open with the
					// grid position, which lines up with listPhoto because listAll keeps photos
					// ahead of videos once listing ends.
					if(entity.getPath().endsWith("MP4")){
						Intent intent = new Intent(mContext,PLVideoViewAmbaActivity.class);
						intent.putExtra("videoUrl", entity.getUrl());
						intent.putExtra("videoName", entity.getName());
						intent.putExtra("videoPath", entity.getPath());
						intent.putExtra("mediaCodec", 2);
						intent.putExtra("liveStreaming", 0);
						intent.putExtra("cache", false);
						intent.putExtra("loop", false);
						intent.putExtra("video-data-callback", false);
						intent.putExtra("audio-data-callback", false);
						startActivity(intent);
					}else{
						Bundle mBundle = new Bundle();
						mBundle.putInt("imageposition", itemPosition);
						mBundle.putSerializable("imagereview", (Serializable)listPhoto);
						
						startActivity(ReviewsImageActivity.class, mBundle);
					}
				}
			}
		});
		// A long press enters selection mode: the views currently on screen get unchecked marks,
		// selectAllChoose becomes 1 so the next toggle selects everything, and the pressed item is
		// marked.
		photoWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,int itemPosition, long id) {
				pbMode = MODE_OPERATION;
				isCancelled = true;
				ArrayList<View> views = photoWall.getTouchables();
				editToggle.setImageResource(R.drawable.select_all);
				for (int i = 0; i < views.size(); i++) {
					views.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
					views.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
					views.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
				}
				selectAllChoose = 1;
				// "$1$" and "$2$" are replaced by the selected count and the total, for example 3
				// and 20.
				String selection = res.getString(R.string.gallery_selection_count);
				selection = selection.replace("$1$", String.valueOf(listSelect.size()));
				selection = selection.replace("$2$", String.valueOf(listAll.size()));
				totalNumText.setVisibility(View.VISIBLE);
				totalNumText.setText(selection);
				markView(v, itemPosition);
				return true;
			}
		});
		editToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle is refused while directories are still being listed, because listAll
				// is not yet complete.
				if(currentIndex < directoryList.size()){
					MyToast.makeText(mContext, MyResources.getString(mContext, R.string.please_wait));
					return;
				}
				pbMode = MODE_OPERATION;
				ArrayList<View> views = photoWall.getTouchables();
				// Cleared in every case: case 1 refills it with everything, and cases 0 and 2
				// leave nothing selected.
				listSelect.clear();	
				switch (selectAllChoose) {
				// All are selected, so leave selection mode and let thumbnail loading resume.
				case 2:
					isCancelled = false;
					getThumbCache();
					pbMode = MODE_PLAYBACK;
					editToggle.setImageResource(R.drawable.ic_select);
					for (int i = 0; i < views.size(); i++) {
						views.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
						views.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
					}
					selectAllChoose = 0;
					totalNumText.setVisibility(View.GONE);
					break;
				// Selection mode with nothing selected: select every file.
				case 1:
					editToggle.setImageResource(R.drawable.select_cancle);
					for (int i = 0; i < views.size(); i++) {
						views.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
						views.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
						views.get(i).findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
					}
					listSelect.addAll(listAll);
					selectAllChoose = 2;
					String selection = res.getString(R.string.gallery_selection_count);
					selection = selection.replace("$1$", String.valueOf(listSelect.size()));
					selection = selection.replace("$2$", String.valueOf(listAll.size()));
					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(selection);
					break;
				// From normal mode: enter selection mode with nothing selected and pause thumbnail
				// loading.
				case 0:
					isCancelled = true;
					editToggle.setImageResource(R.drawable.select_all);
					for (int i = 0; i < views.size(); i++) {
						views.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
						views.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
						views.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
					}
					selectAllChoose = 1;
					String selection1 = res.getString(R.string.gallery_selection_count);
					selection1 = selection1.replace("$1$", String.valueOf(listSelect.size()));
					selection1 = selection1.replace("$2$", String.valueOf(listAll.size()));
					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(selection1);
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
			}
		});
		/**download Button*/
		downPhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the selected entries to the download screen; an empty selection only shows
				// a toast.
				if (listSelect.isEmpty()) {
					Toast.makeText(mContext, R.string.gallery_no_file_selected,Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(mContext,FileDownLoadActivity.class);
					intent.putExtra("download", (Serializable) listSelect);
					startActivity(intent);
				}
			}
		});
		//删除选中文件
		deletePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WriteLogToDevice.writeLog("[Normal] -- PbMainActivity: ", "press deletePhotoBtn......");
				// In playback mode the button only shows toasts; the confirm dialog opens only in
				// operation mode with a non-empty selection.
				if (pbMode == MODE_PLAYBACK) {
					if (listAll.size() <= 0) {
						Toast.makeText(mContext, R.string.gallery_no_image,Toast.LENGTH_SHORT).show();
						return;
					}else if(listSelect.isEmpty()){
						Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (listSelect == null || listSelect.isEmpty()){
						Toast.makeText(mContext, R.string.gallery_no_file_selected,Toast.LENGTH_SHORT).show();
					} else {
						showDeleteDialog();
					}
				}
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,SettingActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Leaves selection mode the same way as case 2 of the edit toggle, and restarts the thumbnail
	 * loop, which only proceeds if isCancelled is false.
	 */
	private void clearSelect() {
		pbMode = MODE_OPERATION;
		ArrayList<View> views = photoWall.getTouchables();
		listSelect.clear();	
		getThumbCache();
		pbMode = MODE_PLAYBACK;
		editToggle.setImageResource(R.drawable.ic_select);
		for (int i = 0; i < views.size(); i++) {
			views.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
			views.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
		}
		selectAllChoose = 0;
		totalNumText.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case progress_bar_type:
			dialogView = View.inflate(getApplicationContext(),R.layout.dialog_layout, null);
			dialogProgress = (ProgressBar) dialogView.findViewById(R.id.progress);
			dialogProgress.setProgress(0);
			tvPercent = (TextView) dialogView.findViewById(R.id.tv_percent);
			tvNum = (TextView) dialogView.findViewById(R.id.tv_num);
			pDialog = new AlertDialog.Builder(this)
					.setMessage(MyResources.getString(mContext, R.string.downloading)).setView(dialogView)
					.create();
			pDialog.show();
			pDialog.setCancelable(false);
			return pDialog;
		default:
			return null;
		}
	}

	/**
	 * Confirming sends only the first delete; each command 1281 reply in onReceiveMessage sends
	 * the next, so files are deleted one at a time in listSelect order.
	 */
	private void showDeleteDialog() {
		new AlertDialog.Builder(
				mContext)
				.setTitle(R.string.hint_edit)
				.setMessage(R.string.msg_delete_file)
				.setPositiveButton(R.string.setting_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showLoadingUtil();
								deleteIndex = 0;
								if(deleteIndex < listSelect.size()){
									Log.e("showDeleteDialog", "delete:"+deleteIndex);
									FileEntity entity = listSelect.get(deleteIndex);
									mCommandHelper.sendDeleteFile(entity.getPath());
								}
							}
						}).setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
	
	/**
	 * NetState is invoked once directly with a null intent, which its onReceive never reads, to
	 * check connectivity at start-up as well as on later changes.
	 */
	private void initSetup() {
		showLoadingUtil();
		receiver=new NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);		
		receiver.onReceive(this, null);
		
		IntentFilter filter2 = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
		wifiSSReceiver = new WifiSSReceiver();
		registerReceiver(wifiSSReceiver, filter2);// 注册wifi信号改变广播接受者
		
		mCommandHelper = new AmbaCommandHelper(this);
		// This first listing reply is read while isFirst is true, so it yields directory names
		// rather than files.
		mCommandHelper.sendListingWithOptions(AppConstant.FileHeadA12);
		// getThumbTask sends this IP to the camera when it sets up the thumbnail link.
		GlobalApp.WiFiIP = getLocalIpAddress();
		
		adapter = new MovieListAdapter(mContext, listAll, listSelect);
		photoWall.setAdapter(adapter);
	}
	
	/**
	 * If Wi-Fi is off, it is switched on and the IP is read at once from the current connection
	 * info.
	 */
	public String getLocalIpAddress() {  
	       WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(WIFI_SERVICE);
	        int ipAddress;
	       if (wifiManager.isWifiEnabled()) {  
	            ipAddress = wifiManager.getConnectionInfo().getIpAddress();  
	      } else {  
	            wifiManager.setWifiEnabled(true);  
	            ipAddress = wifiManager.getConnectionInfo().getIpAddress();  
	      }  
	       return intToIp(ipAddress);  
	 }
	
	public static String intToIp(int i) {  
	       return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."  
	                       + ( i >> 24 & 0xFF);  
	 }
	
	/**
	 * Toggles the entry by whether listSelect contains it, updates the item's marks, and hides the
	 * counter when the selection becomes empty.
	 */
	private void markView(View v, int position) {
		FileEntity entity = listAll.get(position);
		if (listSelect.contains(entity)) {
			v.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
			v.findViewById(R.id.photo_bg).setVisibility(View.GONE);
			listSelect.remove(listAll.get(position));
		} else {
			v.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
			v.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
			v.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);	
			listSelect.add(listAll.get(position));
		}
		String selection = res.getString(R.string.gallery_selection_count);
		selection = selection.replace("$1$", String.valueOf(listSelect.size()));
		selection = selection.replace("$2$", String.valueOf(listAll.size()));
		totalNumText.setText(selection);
		totalNumText.setVisibility(View.VISIBLE);
		if (listSelect.size() == 0) {
			totalNumText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finds each selected entry's grid view by an Integer tag equal to its listAll index and hides
	 * its marks; entries with no view on screen are skipped.
	 */
	private void cancelMarkView() {
		int pos = -1;
		for (int i = 0; i < listSelect.size(); i++) {
			pos = listAll.indexOf(listSelect.get(i));
			Log.e("", "cancelMarkView pos = "+pos);
			ImageView icon = (ImageView) photoWall.findViewWithTag(pos);
			if(icon != null){
				View v = (View)icon.getParent();
				if(v != null){
					v.findViewById(R.id.edit_icon).setVisibility(View.GONE);
					v.findViewById(R.id.photo_bg).setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject json) {
		if(json != null){
			if(msg.getCommand() == 1282){
				// Each element of "listing" is a one-key object; during the first pass the key is
				// a directory name.
				if (isFirst){
					try {
						JSONArray array = json.optJSONArray("listing");
						if (array != null) {
							directoryList.clear();
							for (int i = 0; i < array.length(); i++) {
								String fileName = array.optJSONObject(i).keys().next();
								directoryList.add(fileName);
							}
							MyHandler.sendMessage(1282,directoryList, handler);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Log.e("", "NumberFormatException:"+e.getMessage());
					}
				}else{
					try {
						JSONArray array = json.optJSONArray("listing");
						if (array != null) {
							// The first directory's reply empties listAll, so files from later
							// directories accumulate.
							if(currentIndex == 0){
								listAll.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.optJSONObject(i);
								String fileName = item.keys().next();
								
								// The value reads as "<size> bytes <time>": the size is the text
								// before "bytes", and the time starts 6 characters after it, past
								// "bytes" and one separator.
								String fileInfo = item.optString(item.keys().next());
								//获取文件信息，创建FileEntity对象插入到listAll
								FileEntity entity = new FileEntity();
								entity.setName(fileName);
								entity.setDirectory(currentDirectory);
								String path = currentDirectory+fileName;
								entity.setPath(path);
								entity.setUrl(path.replace(AppConstant.FileHeadA12, AppConstant.urlHeadA12()));
								
								int index = fileInfo.indexOf("bytes");
								String bytes = fileInfo.substring(0,index);
								entity.setBytes(Long.valueOf(bytes.trim()));
								// The size is shown in MB above 1024 KB and otherwise as whole KB:
								// 2048 bytes gives "2" KB, and 3145728 bytes is 3072 KB, giving
								// "3.00" MB.
								double fileSize = Double.valueOf(bytes) / 1024;
								double fileMbSize = fileSize / 1024;
								String size = "";
								if (fileSize > 1024) {
									size = String.format("%.2f", fileMbSize)+ AppConstant.MB;
								} else {
									size = (int) (fileSize) + AppConstant.KB;
								}
								entity.setMbkb(size);

								String time = fileInfo.substring(index + 6);
								entity.setTime(time);

								// The entry is inserted before the first entry with an older time,
								// so the list stays newest first and ties go after existing
								// entries. With times 5 and 3 listed, a new 4 lands at index 1.
								boolean inserted = false;
								FileEntity listed;
								long newTime,listedTime;
								for (int j = 0; j < listAll.size(); j++) {
									listed = listAll.get(j);
									newTime = MyResources.getMillionSeconds(time);
									listedTime = MyResources.getMillionSeconds(listed.getTime());
									if (newTime > listedTime) {
										listAll.add(j, entity);
										inserted = true;
										break;
									}
								}
								if (inserted == false) {
									listAll.add(entity);
								}
								
							}
							// Posting 1282 again moves the handler on to the next directory.
							MyHandler.sendMessage(1282,listAll, handler);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
			}else if(msg.getCommand() == 1025){
				
				// The reply gives the thumbnail size, and that many bytes are then read through
				// the command helper.
				len = json.optInt("size");
				Log.e("", "msg recv 接收字节 len = "+len+",thumbIndex:"+thumbIndex+"/"+listAll.size());
				
				byte[] bt;
				// The pending entry is taken and the field cleared, so getThumbCache may issue the
				// next request.
				FileEntity entity = thumbEntity;
				thumbEntity = null;
				try {
					bt = mCommandHelper.recv(len);
					Log.e("", "msg recv 接收字节 bt = "+bt.length);
					entity.setBt(bt);
					String url = entity.getUrl();
					// JPG photos and MP4/MOV videos are decoded and saved as PNG under the entry's
					// name; other files only keep the raw bytes via setBt.
					if (url.endsWith("jpg") || url.endsWith("JPG")) {
						if(bt != null && bt.length != 0){
							bmp = BitmapFactory.decodeByteArray(bt, 0, bt.length);
							if (bmp != null) {
								saveBitmap(bmp, entity.getName());
							}
						}
					} else if (url.endsWith("MP4") || url.endsWith("MOV") || url.endsWith("mp4")) {
						if(bt != null && bt.length != 0){
							bmp = BitmapFactory.decodeByteArray(bt, 0, bt.length);
							if (bmp != null) {
								saveBitmap(bmp, entity.getName());
							}
						}
					}
					// The cursor advances only if the entry is still at that index, since an idle
					// scroll meanwhile may have reset thumbIndex to firstVisible.
					if (listAll.indexOf(entity) == thumbIndex) {// a scroll meanwhile may have moved the index
						thumbIndex++;
					}
					MyHandler.sendMessage(1025, null, handler);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}else if(msg.getCommand() == 261){
				
				getThumbCache();
				
			}else if(msg.getCommand() == 1281){
				// Confirms the delete of listSelect[deleteIndex]. The file leaves listPhoto or
				// listVideo here by its name suffix; listAll is updated only once, in handler case
				// 1281.
				Log.e("showDeleteDialog", "deleteIndex:"+deleteIndex);
				//根据文件名是否以MP4结尾，删除listPhoto 或 listVideo中对应的数据
				if(listSelect.get(deleteIndex).getName().endsWith("MP4")){
					listVideo.remove(listSelect.get(deleteIndex));
				}else{
					listPhoto.remove(listSelect.get(deleteIndex));
				}
				deleteIndex++;//删除索引下标加一
				if(deleteIndex == listSelect.size()){//当删除文件下标等于数据长度时是删除的最后一条
					MyHandler.sendMessage(1281, null, handler);
				}else{
					FileEntity entity = listSelect.get(deleteIndex);
					mCommandHelper.sendDeleteFile(entity.getPath());
				}
			}else if (msg.getCommand() == 13) {
				batteryLevel = json.optInt("param");
				if (json.optString("type").equals("adapter")) {
					isAdapter = true;
				} else {
					isAdapter = false;
				}
				MyHandler.sendMessage(13, "", handler);
			}
		}
	}
	
	/**
	 * Runs once, on the first scroll with items, restarting the cursor at the first visible item
	 * before asking the camera for a TCP thumbnail link.
	 */
	private void getThumbTask(){
		Log.e("", "msg getThumbTask isCancle:"+isCancelled+thumbIndex+"/"+lastPosition);
		thumbIndex = firstVisible;
		mCommandHelper.sendGetThumbTcp("TCP", GlobalApp.WiFiIP);
	}
	
	/**
	 * Loops while the cursor is below lastPosition, loading is not cancelled and no request is
	 * outstanding. Cached files post a refresh and advance; the first uncached file gets an "idr"
	 * request for MP4 paths or "thumb" otherwise, and the loop stops until the reply. With
	 * lastPosition 9 and items 0 to 2 cached, this posts three refreshes, requests item 3 and
	 * leaves thumbIndex at 3.
	 */
	private void getThumbCache(){
		while(true){
			if(thumbIndex < lastPosition && !isCancelled && thumbEntity == null){
				Log.e("", "msg getThumbCache 1025　thumbIndex＂"+thumbIndex);
				File file = new File("/mnt/sdcard/DCIM/ObreNix/THUMB/",listAll.get(thumbIndex).getName());
				if(file.exists()){
					MyHandler.sendMessage(55555,null,handler);
					thumbIndex++;//单个获取索引加一
				}else{
					thumbEntity = listAll.get(thumbIndex);
					if (listAll.get(thumbIndex).getPath().endsWith("MP4")) {
						mCommandHelper.sendGetThumb("idr",listAll.get(thumbIndex).getPath());
					} else{
						mCommandHelper.sendGetThumb("thumb",listAll.get(thumbIndex).getPath());
					}
					break;
				}
			}else{
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
		isCancelled = false;
		pbMode = MODE_PLAYBACK;
		editToggle.setImageResource(R.drawable.ic_select);
		ArrayList<View> list = photoWall.getTouchables();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
			list.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
		}
		selectAllChoose = 0;
		totalNumText.setVisibility(View.GONE);
		listSelect.clear();
		if(ImagePagerTextFragment.isDelete){
			ImagePagerTextFragment.isDelete = false;
			listPhoto.clear();
			listPhoto = ImagePagerTextFragment.entities;
			listAll.clear();
			listAll.addAll(listPhoto);
			listAll.addAll(listVideo);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
		pbMode=MODE_PLAYBACK;
		isCancelled = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoadingUtil();
		unregisterReceiver(receiver);
		unregisterReceiver(wifiSSReceiver);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1010){
			setListVideo((List<FileEntity>)data.getSerializableExtra("list_video"));
		}
	}
	
	/**
	 * The old videos are removed and the new ones appended, so photos stay ahead of videos in
	 * listAll.
	 */
	public void setListVideo(List<FileEntity> list){
		/** all = photo+video,将listAll中视频全部删除，用传入的列表重新构建listVideo，全部添加到listAll中*/
		listAll.removeAll(listVideo);
		listVideo.clear();
		for (int i = 0; i < list.size(); i++) {
			listVideo.add(list.get(i));
		}
		listAll.addAll(listVideo);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The file is named after the entry, which is the same name getThumbCache checks for. An
	 * existing file is replaced; the quality argument has no effect for PNG.
	 */
	public void saveBitmap(Bitmap bitmap,String name){
		Log.e("", "msg 保存图片");
		File dir = new File("/mnt/sdcard/DCIM/ObreNix/THUMB/");
		File file = new File(dir, name);
		if (!isInsideFolder(dir, file)) {
			return;
		}
		if (file.exists()) {
			file.delete();
		}

		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			out = null;
			Log.i("", "msg 已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.flush();
					out.close();
					out = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Compares canonical paths with a trailing separator, so a name resolving outside the folder,
	 * or into a sibling folder sharing the prefix, gives false; an IOException also gives false.
	 */
	private static boolean isInsideFolder(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private boolean isAlive;
	private int firstVisible = 0;
	/**
	 * Exclusive upper bound of the visible items, used as the stop point of the thumbnail loop.
	 */
	private int lastPosition = 0;
	private int visibleCount = 0;
	/**
	 * Makes getThumbTask run only once.
	 */
	private boolean isFirstRun = true;
	Bitmap bmp = null;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		this.visibleCount = visibleItemCount;
		this.lastPosition = visibleCount+firstVisible;
		if(listAll.size() > 0 && isFirstRun){
			isFirstRun = false;
			getThumbTask();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("", "onScrollStateChanged scrollState:"+scrollState);
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if(visibleCount > 0){
				thumbIndex = firstVisible;
				isCancelled = false;
				getThumbCache();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isCancelled = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isCancelled = true;
			break;
		}
	}
	
	/**
	 * On a connectivity change, shows a dialog when neither mobile nor Wi-Fi is connected, or when
	 * Wi-Fi is not connected and there is no mobile network info; its OK button kills the process.
	 */
	private class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (gprs != null) {
				if (!gprs.isConnected() && !wifi.isConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					builder.setPositiveButton(MyResources.getString(mContext, R.string.ok),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
				}
			} else {
				if (!wifi.isConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					builder.setPositiveButton(MyResources.getString(mContext, R.string.ok),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
				}
			}
		}
	}
	
	/**
	 * Redraws the Wi-Fi icon when it is constructed and on each signal change; with no BSSID it
	 * shows no_wifi.
	 */
	private class WifiSSReceiver extends BroadcastReceiver {
		private WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		public WifiSSReceiver() {
			super();
			changeWifiStatusIcon();
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			changeWifiStatusIcon();
		}
	
		private void changeWifiStatusIcon() {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo.getBSSID() != null) {
				// 获取WiFi的信号质量，可以理解成信号的格的数量。
				int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 8);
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
				case 7:
				case 6:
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

	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject json) {
		if (msg.getCommand() == 1025) {
			thumbEntity = null;
		}
	}

	@Override
	public void onReceiveNotification(JSONObject json) {
	}
	
}
