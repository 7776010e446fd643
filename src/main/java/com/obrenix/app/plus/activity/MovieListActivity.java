/*
 * Lists the photos and videos stored on a connected camera device in a grid, and lets the user
 * open, select, download and delete them. onCreate runs initView, which wires the buttons and
 * grid. It then runs initSetup, which registers the network receivers, binds the adapter to the
 * shared listAll and listSelect lists, and calls refreshData. Device commands are queued as
 * SEND_IOCTRL_MSG on the main-thread handler and sent through RPToolUtil. The file-list load, the
 * thumbnail chain and the delete loop each reset GlobalApp.isRefresh and poll it on a worker
 * thread, so only one of them should be waiting at a time. isCancelled and isDownloading keep the
 * others out. pbMode decides whether a tap opens a file or toggles its selection.
 */
package com.obrenix.app.plus.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.filedownload.FileDownLoadActivity;
import com.zenvitor.util.LogManager;
import com.tortetec.util.FileEntity;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.util.RPIOCtrlDefs;
import com.rp.rptool.util.RPToolUtil;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.t5.movielist.PLVideoViewAmbaActivity;
import com.obrenix.hd.app.ui.BaseActivity;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MovieListActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * In MODE_OPERATION a tap toggles an item's selection; in MODE_PLAYBACK it opens the file.
	 * pbMode is static, and onResume and onPause both put it back to MODE_PLAYBACK.
	 */
	public static final int MODE_OPERATION = 2;
	public static final int MODE_PLAYBACK = 1;

	private MovieListActivity mContext;
	private GridView photoWall;
	private MovieListAdapter adapter;
	private ImageView editToggle, downPhotoBtn, deletePhotoBtn;
	private ImageView wifi_level, power, setting;

	private NetState receiver;
	private WifiSSReceiver wifiSSReceiver;
	private TextView totalNumText;

	/**
	 * Edit-button cycle: 0 is normal viewing, 1 is selection mode with nothing selected, and 2 is
	 * every file selected. A long press also jumps to 1, so the next edit press selects all.
	 */
	int selectAllChoose = 0;

	private List<FileEntity> listSelect;

	/**
	 * Static, and held by the adapter. refreshData fills it with all photos first and then all
	 * videos, so a photo's grid position equals its index in listPhoto.
	 */
	public static List<FileEntity> listAll = new ArrayList<FileEntity>();
	public static int pbMode = MODE_PLAYBACK;
	private List<FileEntity> listPhoto;
	private List<FileEntity> listVideo;
	public List<String> directoryList = new ArrayList<String>();
	int len = 0;

	/**
	 * Index into listSelect of the next file to delete; only the delete thread advances it.
	 */
	int deleteIndex;
	private int downIndex;
	private int currentIndex = 0;// 当前选择的设备的位置
	private String currentDirectory;// 当前选择的设备的文件夹下的路径

	private boolean isAlive;// Activity是否存在
	private boolean isDownloading;// 是否正在下载文件
	private Resources res;
	private int batteryLevel;

	private boolean isAdapter;
	/**
	 * Stops the thumbnail chain. It is set by opening a file, by the delete button, by onPause and
	 * by a user scroll, and cleared by onResume and by the grid going idle.
	 */
	private boolean isCancelled;
	/**
	 * Set when a cancel ends the thumbnail chain early; onResume and the grid's next idle state
	 * start it again.
	 */
	private boolean isThumbStopped;

	/**
	 * Position in listAll of the file whose thumbnail is requested next. refreshData sets it to 0,
	 * and the thumbnail worker thread increments it.
	 */
	public static int thumbIndex;

	private static final int REFRESH_DATA = 102;
	private static final int SEND_IOCTRL_MSG = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_list1);
		// Cleared on entry, so onResume's finish check reacts only to a format flagged after this
		// screen opened.
		GlobalApp.isFormatSd = false;
		GlobalApp.getInstance().addActivity(this);
		// The loading indicator stays up until the first REFRESH_DATA is handled.
		showLoadingUtil();
		initialize();
	}

	private void initialize() {
		mContext = this;
		res = getResources();
		listPhoto = new ArrayList<FileEntity>();
		listVideo = new ArrayList<FileEntity>();
		listSelect = new ArrayList<FileEntity>();
		// Views must be found first: initSetup builds WifiSSReceiver, whose constructor sets the
		// wifi_level icon, and attaches the adapter to photoWall.
		initView();
		initSetup();
		initUi();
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
		deletePhotoBtn = (ImageView) findViewById(R.id.deletePhoto);
		editToggle = (ImageView) findViewById(R.id.editToggle);
		photoWall = (GridView) findViewById(R.id.photo_wall);
		photoWall.setOnScrollListener(this);

		photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While a delete runs, taps are ignored so the selection and lists stay fixed.
				if (isDownloading)
					return;
				if (pbMode == MODE_OPERATION) {
					markView(view, position);
				} else {
					// Stops the thumbnail chain before leaving the screen; the worker thread then
					// marks isThumbStopped so onResume can continue it.
					isCancelled = true;
					FileEntity fileEntity = listAll.get(position);
					String path = fileEntity.getPath();
					// listAll holds only names ending in mp4 or jpg, so the else branch always
					// gets a jpg.
					if (path.endsWith("mp4")) {
						//play video here
						Intent intent = new Intent(mContext, PLVideoViewAmbaActivity.class);
						intent.putExtra("videoUrl", fileEntity.getUrl());
						intent.putExtra("videoName", fileEntity.getName());
						intent.putExtra("videoPath", path);
						intent.putExtra("mediaCodec", 2);
						intent.putExtra("liveStreaming", 0);
						intent.putExtra("cache", false);
						intent.putExtra("loop", false);
						intent.putExtra("video-data-callback", false);
						intent.putExtra("audio-data-callback", false);
						startActivity(intent);
					} else {
						Bundle bundle = new Bundle();
						// With 3 photos and 2 videos, positions 0 to 2 are the photos, so position
						// 2 is also index 2 of the listPhoto list sent along.
						bundle.putInt("imageposition", position);
						bundle.putSerializable("imagereview", (Serializable) listPhoto);
						startActivity(ReviewsImageActivity.class, bundle);
					}
				}

			}
		});

		photoWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
				if (isDownloading)
					return true;
				pbMode = MODE_OPERATION;
				// getTouchables returns only the cells currently laid out. notifyDataSetChanged
				// below rebinds the grid through the adapter, which was built with listSelect.
				ArrayList<View> allview = photoWall.getTouchables();
				listSelect.clear();
				editToggle.setImageResource(R.drawable.select_all);
				for (int i = 0; i < allview.size(); i++) {
					allview.get(i).findViewById(R.id.edit_icon)
							.setBackgroundResource(R.drawable.image_unconfirm);
					allview.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
					allview.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
				}
				selectAllChoose = 1;
				// The template's $1$ and $2$ become the selected and total counts; with nothing
				// selected out of 12 files, they become "0" and "12".
				String total = res.getString(R.string.gallery_selection_count)
						.replace("$1$", String.valueOf(listSelect.size())).replace("$2$", String.valueOf(listAll.size()));

				totalNumText.setVisibility(View.VISIBLE);
				totalNumText.setText(total);

				adapter.notifyDataSetChanged();
				return true;
			}
		});

		editToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDownloading)
					return;
				pbMode = MODE_OPERATION;
				ArrayList<View> allview = photoWall.getTouchables();

				// Cleared before every branch, so case 1 rebuilds the selection from listAll and
				// case 2 leaves it empty.
				listSelect.clear();
				switch (selectAllChoose) {
				case 0:
					editToggle.setImageResource(R.drawable.select_all);
					for (int i = 0; i < allview.size(); i++) {
						allview.get(i).findViewById(R.id.edit_icon)
								.setBackgroundResource(R.drawable.image_unconfirm);
						allview.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
						allview.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
					}
					selectAllChoose = 1;
					String total2 = res.getString(R.string.gallery_selection_count)
							.replace("$1$", String.valueOf(listSelect.size()))
							.replace("$2$", String.valueOf(listAll.size()));

					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(total2);

					break;
				case 1:
					editToggle.setImageResource(R.drawable.select_cancle);
					for (int i = 0; i < allview.size(); i++) {
						allview.get(i).findViewById(R.id.edit_icon)
								.setBackgroundResource(R.drawable.image_confirm);
						allview.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
						allview.get(i).findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
					}
					// Selects every listed file, so the counter shows n of n.
					listSelect.addAll(listAll);
					selectAllChoose = 2;
					String total = res.getString(R.string.gallery_selection_count)
							.replace("$1$", String.valueOf(listSelect.size()))
							.replace("$2$", String.valueOf(listAll.size()));

					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(total);
					break;
				case 2:
					// Leaves selection mode, hides the counter and returns the cycle to 0.
					pbMode = MODE_PLAYBACK;
					editToggle.setImageResource(R.drawable.ic_select);
					for (int i = 0; i < allview.size(); i++) {
						allview.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
						allview.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
					}
					selectAllChoose = 0;
					totalNumText.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
			}
		});

		/* 下载 */
		downPhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDownloading)
					return;
				// Downloading needs at least one selected file; the list goes to
				// FileDownLoadActivity as a Serializable extra, which works because listSelect is
				// an ArrayList.
				if (listSelect.isEmpty()) {
					Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(mContext, FileDownLoadActivity.class);
					intent.putExtra("download", (Serializable) listSelect);
					startActivity(intent);
				}
			}
		});

		/* 删除 */
		deletePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WriteLogToDevice.writeLog("[Normal] -- PbMainActivity: ", "press deletePhotoBtn......");
				if (isDownloading) {
					return;
				}

				// In playback mode this button never opens the delete dialog; at most it shows a
				// toast.
				if (pbMode == MODE_PLAYBACK) {
					if (listAll.size() <= 0) {
						Toast.makeText(mContext, R.string.gallery_no_image, Toast.LENGTH_SHORT).show();
						return;
					}

					if (listSelect.isEmpty()) {
						Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (listSelect == null || listSelect.isEmpty()) {
						Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
					} else {
						// Set before the dialog appears, so the thumbnail chain stops even if the
						// user answers No. It restarts on the next idle scroll or onResume.
						isCancelled = true;
						showDeleteDialog();
					}
				}
			}
		});

		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDownloading)
					return;
				Intent intent = new Intent(mContext, CameraSetting.class);
				startActivity(intent);
			}
		});
	}

	private void initSetup() {
		receiver = new NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
		// Runs the connectivity check once at once, without waiting for a broadcast; NetState
		// ignores the intent, so null is accepted.
		receiver.onReceive(this, null);

		IntentFilter rssiFilter = new IntentFilter("android.net.wifi.RSSI_CHANGED");

		wifiSSReceiver = new WifiSSReceiver();
		registerReceiver(wifiSSReceiver, rssiFilter);

		adapter = new MovieListAdapter(mContext, listAll, listSelect);
		photoWall.setAdapter(adapter);

		// Loads the file list in the background. The REFRESH_DATA that follows hides the loading
		// indicator and starts the thumbnail chain.
		refreshData();
	}

	/**
	 * Requests thumbnails one file at a time in listAll order. Each request waits on a thread for
	 * GlobalApp.isRefresh, advances thumbIndex and posts REFRESH_DATA, whose handler calls this
	 * method again. The chain ends when thumbIndex reaches listAll.size() or isCancelled is set; a
	 * chain that isCancelled ended sets isThumbStopped.
	 */
	private void getFileThumb() {
		// Returns without touching isThumbStopped, so a stop flagged earlier still lets onResume
		// or an idle scroll restart the chain.
		if (isCancelled || isDownloading) {
			return;
		} else {
			isThumbStopped = false;
			// Reaching the end finishes the chain quietly: with 5 files, requests go out for
			// indices 0 to 4, and index 5 sends nothing.
			if (thumbIndex < listAll.size()) {
				FileEntity fileEnt = listAll.get(thumbIndex);
				// Cleared before the request is sent, so the wait below ends only when the flag is
				// set after this request.
				if (GlobalApp.isRefresh == true) {
					GlobalApp.isRefresh = false;
				}

				// request the thumbnail of the current file
				dealFileCmd(41032, fileEnt.getPath());

				new Thread() {
					@Override
					public void run() {

						// Polls every 50 ms. Checking isCancelled lets the thread quit without
						// waiting for a reply that may never come.
						while (!isCancelled && !GlobalApp.isRefresh) {
							try {
								sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The next request is not sent from this thread; REFRESH_DATA is handled
						// on the main thread, and its handler calls getFileThumb for the new
						// thumbIndex.
						if (!isCancelled) {
							thumbIndex++;
							Message refreshMsg = handler.obtainMessage();
							refreshMsg.what = REFRESH_DATA;
							handler.sendMessage(refreshMsg);
						} else {
							isThumbStopped = true;
						}
					}
				}.start();
			}
		}
	}

	private void refreshData() {
		// 获取文件列表
		thumbIndex = 0;
		// The REFRESH_DATA that ends this starts the thumbnail chain again from the first file.
		isThumbStopped = false;
		// Cleared before command 40997 is queued, so the loop below waits for a fresh setting of
		// the flag.
		if (GlobalApp.isRefresh == true) {
			GlobalApp.isRefresh = false;
		}
		setCmd(40997, 1);
		new Thread() {
			@Override
			public void run() {
				// The only way out is GlobalApp.isRefresh becoming true; isCancelled is not
				// checked, so scrolling or pausing does not end this wait.
				while (!GlobalApp.isRefresh) {
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The lists are cleared in place, never reassigned, because the adapter holds
				// these same listAll and listSelect references. They are rebuilt on the main
				// thread, where the grid reads them, before REFRESH_DATA below is handled.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reset again next to the rebuild, on the main thread, so the chain
						// started by REFRESH_DATA begins at the first file of the new list.
						thumbIndex = 0;
						listVideo.clear();
						listPhoto.clear();
						listSelect.clear();
						listAll.clear();

						// Only names ending in mp4 or jpg are kept. For a.mp4, b.jpg and c.txt,
						// listAll becomes b.jpg then a.mp4, and c.txt is dropped.
						for (int i = 0; i < GlobalApp.filesList.size(); i++) {
							String path = GlobalApp.filesList.get(i).getPath();
							if (path.endsWith("mp4")) {
								// 视频
								listVideo.add(GlobalApp.filesList.get(i));
							} else if (path.endsWith("jpg")) {
								// 照片
								listPhoto.add(GlobalApp.filesList.get(i));
							}
						}

						listAll.addAll(listPhoto);
						listAll.addAll(listVideo);
					}
				});

				Message message = handler.obtainMessage();
				message.what = REFRESH_DATA;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * A value of -1 sends the command with no payload and length 0. Any other value is packed by
	 * AW_cdr_set_cmd.combindContent as a 4-byte payload. For example, setCmd(40997, 1) sends the
	 * value 1.
	 */
	private void setCmd(int cmd, int value) {
		IOCtrlMessage message;
		if (value == -1) {
			message = new IOCtrlMessage(Main.unDevice.getSid(), cmd, null, 0);
		} else {
			Log.e("zzaa", "" + Main.unDevice.getSid());
			message = new IOCtrlMessage(Main.unDevice.getSid(), cmd,
					RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(value), 4);
		}

		// Sending goes through the handler, so commands queued from any thread leave from the main
		// thread in the order queued.
		Message msg = handler.obtainMessage();
		msg.what = SEND_IOCTRL_MSG;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void dealFileCmd(int cmd, String path) {

		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch, which
			// would send nothing, is not expected to run.
			byte[] filePath = path.getBytes("UTF-8");

			// The payload length is the fixed AW_cdr_handle_file.getTotalSize(), not the length of
			// the encoded path.
			IOCtrlMessage message = new IOCtrlMessage(Main.unDevice.getSid(), cmd,
					RPIOCtrlDefs.AW_cdr_handle_file.combindContent(filePath),
					RPIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
			Message msg = handler.obtainMessage();
			msg.what = SEND_IOCTRL_MSG;
			msg.obj = message;
			handler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled on the main looper. Worker threads post here instead of touching views or sending
	 * directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// Runs on every REFRESH_DATA, including each thumbnail step, so the first one to
				// arrive removes the indicator.
				hideLoadingUtil();
				adapter.notifyDataSetChanged();
				// Set after a delete finishes. This refresh unlocks the buttons and shows the
				// count; listSelect was just cleared, so it reads 0 of the new total.
				if (ImagePagerTextFragment.isDelete) {
					isDownloading = false;
					String total = res.getString(R.string.gallery_selection_count)
							.replace("$1$", String.valueOf(listSelect.size()))
							.replace("$2$", String.valueOf(listAll.size()));

					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(total);
					ImagePagerTextFragment.isDelete = false;
				}
				// Records that the chain stopped, so onResume or the next idle scroll can call
				// getFileThumb again.
				if (isCancelled) {
					isThumbStopped = true;
					return;
				} else {
					getFileThumb();
				}

				break;

			case SEND_IOCTRL_MSG:
				sendIOCtrlMsg((IOCtrlMessage) msg.obj);

				break;
			default:
				break;
			}
		}
	};

	private boolean isFirst = true;

	private void sendIOCtrlMsg(IOCtrlMessage ioctlMsg) {
		LogManager.d("", "sendIOCtrlMsg() ioctlMsg = " + ioctlMsg);
		RPToolUtil.getInstance().sendIOCtrlMsg(ioctlMsg);
	}

	/**
	 * Toggles one file in listSelect. contains and remove match entries with FileEntity.equals.
	 * The counter is hidden when the selection becomes empty, but pbMode stays MODE_OPERATION.
	 */
	private void markView(View view, int location) {
		FileEntity fileEntity = listAll.get(location);
		if (listSelect.contains(fileEntity)) {
			view.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
			view.findViewById(R.id.photo_bg).setVisibility(View.GONE);
			listSelect.remove(listAll.get(location));
		} else {
			view.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
			view.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
			view.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
			listSelect.add(listAll.get(location));
		}

		String total = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size()))
				.replace("$2$", String.valueOf(listAll.size()));
		totalNumText.setText(total);
		totalNumText.setVisibility(View.VISIBLE);
		if (listSelect.size() == 0) {
			totalNumText.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up each selected file's view by a tag equal to its listAll position. Files not on
	 * screen give null and are skipped.
	 */
	private void cancelMarkView() {
		for (int i = 0; i < listSelect.size(); i++) {
			int pos = listAll.indexOf(listSelect.get(i));
			Log.e("", "cancelMarkView pos = " + pos);
			ImageView iView = (ImageView) photoWall.findViewWithTag(pos);
			if (iView != null) {
				View v = (View) iView.getParent();

				if (v != null) {
					v.findViewById(R.id.edit_icon).setVisibility(View.GONE);
					v.findViewById(R.id.photo_bg).setVisibility(View.GONE);
				}
			}
		}
	}

	private int firstVisible = 0;
	private int firstPosition = 0;
	private int lastPosition = 0;

	private int visibleCount = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		// lastPosition is one past the last visible cell: with firstPosition 6 and 9 visible, it
		// is 15.
		lastPosition = visibleCount + firstPosition;

		// A grid with no laid-out children reports 0 visible items; the method returns before any
		// change to isCancelled.
		if (visibleCount <= 0) {
			return;
		}

		lastPosition = visibleCount + firstPosition;

		if (firstVisible != firstVisibleItem) {
			firstVisible = firstVisibleItem;
			firstPosition = firstVisibleItem;
			lastPosition = firstPosition + visibleCount;
		}
		// The user's first scroll leaves isCancelled false. After the first idle state, a scroll the
		// user makes sets isCancelled, which stops the thumbnail loop until onScrollStateChanged sees
		// the grid idle again. A scroll that a layout reports while the grid is idle leaves it.
		if (isScrolling) {
			isCancelled = true;
			if (!isFirstScroll) {
				isCancelled = false;
			}
		}

		if (isFirstRun) {
			isFirstRun = false;
			if (firstPosition < lastPosition) {
				int size = listAll.size();

			}
		}
	}

	private boolean isFirstScroll = false;
	private boolean isScrolling;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// True for both touch scrolling and flinging.
		isScrolling = scrollState != SCROLL_STATE_IDLE;
		if (scrollState == SCROLL_STATE_IDLE) {
			Log.e("tigertiger", "onScrollStateChanged  " + "加载数据");
			isFirstScroll = true;
			// The isThumbStopped guard restarts only a chain that a cancel stopped; without it, a
			// running chain would gain a second one waiting on the same flag.
			if (visibleCount > 0) {
				isCancelled = false;
				if (isThumbStopped) {
					getFileThumb();
				}
				Log.e("", "recv 1025 " + "加载数据" + " = " + firstPosition + "," + "lastPosition = " + lastPosition);
				if (firstPosition < lastPosition) {
					int size = listAll.size();
				}
			}
		}

	}

	private boolean isFirstRun = true;

	/**
	 * Treats the camera link as lost when no connection is up. When the device reports no mobile
	 * network, only Wi-Fi is checked. Pressing OK ends the whole process.
	 */
	private class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobNetInfo != null) {
				if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
					new AlertDialog.Builder(mContext)
							.setMessage(
									MyResources.getString(mContext, R.string.camera_connect_stop))
							.setPositiveButton(MyResources.getString(mContext, R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									})
							.show();
				}
			} else {
				if (!wifiNetInfo.isConnected()) {
					new AlertDialog.Builder(mContext)
							.setMessage(
									MyResources.getString(mContext, R.string.camera_connect_stop))
							.setPositiveButton(MyResources.getString(mContext, R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									})
							.show();
				}
			}
		}
	}

	private class WifiSSReceiver extends BroadcastReceiver {
		private WifiManager wifi;

		public WifiSSReceiver() {
			// Calling changeWifiStatusIcon here sets the icon before the first RSSI broadcast
			// arrives.
			wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			changeWifiStatusIcon();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			changeWifiStatusIcon();
		}

		private void changeWifiStatusIcon() {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			// A null BSSID means no access point is associated, so the no-signal icon is shown.
			if (wifiInfo.getBSSID() != null) {
				final int levelCount = 8;
				int rssi = wifiInfo.getRssi();
				// With 8 levels the result is 0 to 7, and each pair maps to one of four icons;
				// level 5, for example, shows wifi_3.
				int level = WifiManager.calculateSignalLevel(rssi, levelCount);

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
	 * Also created on the main thread. It receives message 1281 from the delete thread, so the
	 * list reload and its view updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1281) {
				// Marks the coming REFRESH_DATA as the one after a delete, so the handler resets
				// isDownloading and the counter.
				ImagePagerTextFragment.isDelete = true;
				refreshData();
			}
		}
	};

	/**
	 * Every return to this screen resets to playback mode and an empty selection. It reloads the
	 * list if a delete happened elsewhere, else goes on with a thumbnail chain that a cancel
	 * stopped, and closes the screen if the SD card was formatted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
		isCancelled = false;
		isDownloading = false;
		if (ImagePagerTextFragment.isDelete) {
			refreshData();
			ImagePagerTextFragment.isDelete = false;
		} else if (isThumbStopped) {
			getFileThumb();
		}

		if (GlobalApp.isFormatSd) {
			finish();
		}
		pbMode = MODE_PLAYBACK;
		editToggle.setImageResource(R.drawable.ic_select);
		// Same reset as the edit button's third state, applied to the cells currently laid out.
		ArrayList<View> allview = photoWall.getTouchables();
		for (int i = 0; i < allview.size(); i++) {
			allview.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
			allview.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
		}
		selectAllChoose = 0;
		totalNumText.setVisibility(View.GONE);
		listSelect.clear();
	}

	/**
	 * Setting isCancelled stops the thumbnail loop while the screen is not visible.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
		isCancelled = true;
		isDownloading = false;
		// pbMode is static, so it is reset here as well as in onResume.
		pbMode = MODE_PLAYBACK;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoadingUtil();

		// Pairs with the two registerReceiver calls in initSetup.
		unregisterReceiver(receiver);
		unregisterReceiver(wifiSSReceiver);
	}

	/**
	 * After confirmation, isDownloading blocks every button and isCancelled stops the thumbnail loop,
	 * which waits on the same GlobalApp.isRefresh flag. Files are then deleted one by one, each
	 * waiting for its answer, after an initial 800 ms pause. Message 1281 triggers the list
	 * refresh at the end.
	 */
	private void showDeleteDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.hint_edit).setMessage(R.string.msg_delete_file)
				.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// From here until the refresh after the delete, every button and grid tap
						// returns early.
						isDownloading = true;
						deleteIndex = 0;
						showLoadingUtil();
						isCancelled = true;

						new Thread() {
							@Override
							public void run() {
								try {
									// The 800 ms pause comes before the first command; the loop
									// itself does not wait between files.
									sleep(800);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								// Reads listSelect by index on this worker thread. The list is
								// cleared only later, when refreshData runs, so the selection
								// stays as it was while the loop runs.
								while (deleteIndex < listSelect.size()) {
									FileEntity fileEnt = listSelect.get(deleteIndex);

									// Cleared before each delete command so the wait below ends
									// only on a reply set after this command.
									if (GlobalApp.isRefresh == true) {
										GlobalApp.isRefresh = false;
									}

									dealFileCmd(41004, fileEnt.getPath());

									// wait until the device has answered the delete command
									while (!GlobalApp.isRefresh) {
										try {
											sleep(20);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									deleteIndex++;
								}

								hideLoadingUtil();
								Message deletedMsg = Message.obtain();
								deletedMsg.what = 1281;
								// mHandler handles this on the main thread and calls refreshData,
								// which rebuilds the lists and clears the selection.
								mHandler.sendMessage(deletedMsg);
							}
						}.start();
					}
				}).setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
					// Choosing No leaves isCancelled as the delete button set it, so thumbnails
					// stay stopped until the next idle scroll or onResume.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * 初始化界面
	 */
	private void initUi() {
	}

}
