/*
 * Shows the files stored on a camera as a grid, and lets the user play, view, select, download and
 * delete them. onCreate shows a loading indicator, opens a TcpWifi link on a background thread and
 * asks AmbaCommandHelper for the top-level directory listing. Replies arrive in onReceiveMessage,
 * which passes numbered codes to the UI-thread handler. The handler lists each directory in turn,
 * then rebuilds listAll with photos first and videos after, and queues a ThumbThread pass on a
 * single-thread pool. listAll and listSelect are shared with MovieListAdapter, the reply callbacks
 * and the thumbnail worker, and the static pbMode decides whether a tap opens a file or toggles
 * its selection.
 */
package com.obrenix.hd.app.v5.movielist;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.filedownload.FileDownLoadActivity;
import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.t5.movielist.PLVideoViewAmbaActivity;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommand;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.setting.SettingActivity;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.CommWife;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.TcpWifi;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;
import com.obrenix.hd.app.ui.BaseActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CameraMessageCallback so that AmbaCommandHelper(this) delivers its replies to
 * onReceiveMessage. Implements OnScrollListener to track which grid positions are on screen.
 */
public class MovieListActivity extends BaseActivity implements
		CameraMessageCallback, AbsListView.OnScrollListener {

	private ImageView wifi_level, power;

	private GridView photoWall;
	private ImageView editToggle;
	private TextView totalNumText;
	/**
	 * Counts AMBA_DEL_FILE replies. It is reset to 0 before the delete commands go out, and when
	 * it reaches listSelect.size() the handler gets code 1281.
	 */
	int deleteIndex;
	private TcpWifi tcp;
	/**
	 * Directory whose listing reply is expected next. It is built as AppConstant.FileDirectory
	 * plus directoryList[currentIndex], and it prefixes each file name to form the entry's path.
	 */
	private String currentDirectory;

	public static final int MODE_PLAYBACK = 0x01;
	public static final int MODE_OPERATION = 0x02;

	/**
	 * Static, so the value is shared by every instance. In MODE_PLAYBACK a tap opens the file; in
	 * MODE_OPERATION a tap toggles the file's selection. onResume and onPause both reset it to
	 * playback.
	 */
	public static int pbMode = MODE_PLAYBACK;

	private MovieListActivity mContext;

	/**
	 * Backs the grid. Once listing ends it holds every photo and then every video, each group
	 * newest first.
	 */
	private List<FileEntity> listAll;
	private List<FileEntity> listPhoto;
	private List<FileEntity> listVideo;
	/**
	 * Same list object the adapter reads. It is also passed whole to the download screen and
	 * walked by the delete dialog.
	 */
	private List<FileEntity> listSelect;
	private ImageView downPhotoBtn;
	private ImageView deletePhotoBtn;
	private ImageView setting;
	private boolean tcpConnected;
	private Resources res;
	private MovieListAdapter adapter;

	private AmbaCommandHelper mCommandHelper;
	/**
	 * editToggle cycle. 0 shows empty checkmarks, 1 selects everything, 2 leaves selection mode
	 * and goes back to 0.
	 */
	int selectAllChoose = 0;
	private boolean isAlive;

	public List<String> directoryList = new ArrayList<String>();
	/**
	 * Thumbnail byte count taken from the latest AMBA_GET_THUMB reply. The receiving thread reads
	 * it when it calls recv.
	 */
	int len = 0;
	/**
	 * While true, AMBA_GET_THUMB replies are dropped. Taps, deletes and scrolling set it; onResume
	 * and a scroll coming to rest clear it.
	 */
	private boolean isCancelled;
	private boolean isAdapter;
	/**
	 * True until the first listing reply is handled, so that reply is read as directory names and
	 * every later one as a directory's files.
	 */
	private boolean isFirst = true;

	/**
	 * Single worker, so a second thumbnail pass waits until the running one ends.
	 */
	ExecutorService pool;
	/**
	 * The pool calls this object's run directly, so the same instance can be queued again after
	 * each listing; it is never started as a thread of its own.
	 */
	Thread thumbThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_list1);

		// Shown here because initialize sends the first listing. The handler hides it once listing
		// ends or no directory is found.
		showLoadingUtil();

		initialize();

		// Created after initialize has already sent a request, which still works: handler messages
		// run on this same UI thread and so cannot be handled until onCreate returns.
		pool = Executors.newSingleThreadExecutor();
		thumbThread = new ThumbThread();
	}

	private void initialize() {
		mContext = this;
		res = getResources();
		// ThumbThread reads and replaces entries while the UI thread draws and deletes them.
		listAll = Collections.synchronizedList(new ArrayList<FileEntity>());
		listPhoto = new ArrayList<FileEntity>();
		listVideo = new ArrayList<FileEntity>();
		listSelect = new ArrayList<FileEntity>();

		socketConnect();

		initView();

		// Must follow initView, because it sets the adapter on photoWall, which initView looks up.
		initSetup();

		initializeImageLoader();
	}

	private void socketConnect() {
		Log.e("", "----------------tcp SocketConnect----------------------");

		tcp = new TcpWifi(AppConstant.ambaHost(), 8787, 60000, 5000, 5000);
		tcpConnected = false;

		// connect runs on a worker thread so the UI thread is not blocked. tcpConnected is only
		// ever set to true, and only by this loop.
		new Thread() {
			public void run() {
				try {
					tcp.connect();
				} catch (Exception e1) {
					e1.printStackTrace();
					// connect gives up only once disconnect has closed the link, which then never
					// reports CONNECTED.
					return;
				}

				// 等待socket连接成功
				do {
					if (tcp.getConnectStatus() == CommWife.ConnectStatus.CONNECTED) {
						tcpConnected = true;
						Log.e("", "----------------tcp CONNECTED----------------------");
					}
				} while (tcpConnected != true);

			};
		}.start();
	}

	private void initView() {
		ImageView title = (ImageView) findViewById(R.id.title_back);
		title.setOnClickListener(new View.OnClickListener() {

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

		// pos is a position in listAll. Because listAll keeps photos before videos, a photo's pos
		// is also its index in listPhoto, which is the list handed to the image viewer.
		photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				if (pbMode == MODE_OPERATION) {
					markView(view, pos);
				} else {
					// Stops thumbnail replies from being applied while another screen is in front.
					// onResume clears it again.
					isCancelled = true;

					FileEntity entity = listAll.get(pos);
					// Videos are told apart only by a path ending in "MP4". Every other entry
					// opens in the image viewer.
					if (entity.getPath().endsWith("MP4")) {
						Intent intent = new Intent(mContext,
								PLVideoViewAmbaActivity.class);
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
					} else {

						Bundle bundle = new Bundle();
						bundle.putInt("imageposition", pos);
						bundle.putSerializable("imagereview",
								(Serializable) listPhoto);
						startActivity(ReviewsImageActivity.class, bundle);

					}

				}
			}
		});

		// Enters selection mode and shows the count before markView toggles the pressed item, and
		// markView then rewrites the count.
		photoWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				pbMode = MODE_OPERATION;

				// The template's $1$ becomes the selected count and $2$ the total: with 3 of 20
				// chosen, both placeholders are filled as 3 and 20.
				String text = res
						.getString(R.string.gallery_selection_count)
						.replace("$1$", String.valueOf(listSelect.size()))
						.replace("$2$", String.valueOf(listAll.size()));
				totalNumText.setVisibility(View.VISIBLE);
				totalNumText.setText(text);

				markView(view, pos);

				return true;
			}
		});

		// Only the touchable views the grid holds at this moment are changed here. Other items
		// take their look from the shared listSelect when notifyDataSetChanged at the end makes
		// the adapter redraw.
		editToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pbMode = MODE_OPERATION;

				ArrayList<View> allViews = photoWall.getTouchables();
				// Runs in every state, so moving from state 1 to 2 refills the selection from
				// scratch, and moving from state 2 to 0 leaves it empty.
				listSelect.clear();
				String text;
				switch (selectAllChoose) {
				case 0:
					editToggle.setImageResource(R.drawable.select_all);
					for (int i = 0; i < allViews.size(); i++) {
						allViews.get(i).findViewById(R.id.edit_icon)
								.setBackgroundResource(R.drawable.image_unconfirm);
						allViews.get(i).findViewById(R.id.edit_icon)
								.setVisibility(View.VISIBLE);
						allViews.get(i).findViewById(R.id.photo_bg)
								.setVisibility(View.GONE);
					}
					selectAllChoose = 1;

					text = res
							.getString(R.string.gallery_selection_count)
							.replace("$1$", String.valueOf(listSelect.size()))
							.replace("$2$", String.valueOf(listAll.size()));
					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(text);
					break;
				case 1:
					editToggle.setImageResource(R.drawable.select_cancle);
					for (int i = 0; i < allViews.size(); i++) {
						allViews.get(i).findViewById(R.id.edit_icon)
								.setBackgroundResource(R.drawable.image_confirm);
						allViews.get(i).findViewById(R.id.edit_icon)
								.setVisibility(View.VISIBLE);
						allViews.get(i).findViewById(R.id.photo_bg)
								.setVisibility(View.VISIBLE);
					}

					// Selects every entry, including ones not on screen.
					listSelect.addAll(listAll);

					selectAllChoose = 2;

					text = res
							.getString(R.string.gallery_selection_count)
							.replace("$1$", String.valueOf(listSelect.size()))
							.replace("$2$", String.valueOf(listAll.size()));
					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(text);
					break;
				case 2:
					pbMode = MODE_PLAYBACK;
					editToggle.setImageResource(R.drawable.ic_select);
					for (int i = 0; i < allViews.size(); i++) {
						allViews.get(i).findViewById(R.id.edit_icon)
								.setVisibility(View.GONE);
						allViews.get(i).findViewById(R.id.photo_bg)
								.setVisibility(View.GONE);
					}
					selectAllChoose = 0;
					totalNumText.setVisibility(View.GONE);
					break;
				}

				adapter.notifyDataSetChanged();
			}
		});

		downPhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// listSelect is an ArrayList, so it can travel as a Serializable extra.
				if (listSelect.isEmpty()) {
					Toast.makeText(mContext, R.string.gallery_no_file_selected,
							Toast.LENGTH_SHORT).show();
				} else {

					Intent intent = new Intent(mContext, FileDownLoadActivity.class);
					intent.putExtra("download", (Serializable) listSelect);
					startActivity(intent);
				}

			}
		});

		deletePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WriteLogToDevice.writeLog("[Normal] -- PbMainActivity: ",
						"press deletePhotoBtn......");

				// In playback mode this branch shows a hint at most. The confirm dialog opens only
				// in operation mode with at least one file selected.
				if (pbMode == MODE_PLAYBACK) {
					if (listAll.size() <= 0) {
						Toast.makeText(mContext, R.string.gallery_no_image,
								Toast.LENGTH_SHORT).show();
						return;
					} else if (listSelect.isEmpty()) {
						Toast.makeText(mContext,
								R.string.gallery_no_file_selected,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (listSelect == null || listSelect.isEmpty()) {
						Toast.makeText(mContext,
								R.string.gallery_no_file_selected,
								Toast.LENGTH_SHORT).show();
						return;
					}

					showDeleteDialog();
				}
			}
		});

		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingActivity.class);
				startActivity(intent);
			}

		});

	}

	private void showDeleteDialog() {
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		dialog = builder
				.setTitle(R.string.hint_edit)
				.setMessage(R.string.msg_delete_file)
				.setPositiveButton(R.string.setting_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {

								showLoadingUtil();

								isCancelled = true;

								// Reset before sending, because each AMBA_DEL_FILE reply advances
								// it and the last reply must land exactly on listSelect.size().
								// One delete command is sent per selected path.
								deleteIndex = 0;
								for (int i = 0; i < listSelect.size(); i++) {
									FileEntity entity = listSelect.get(i);

									mCommandHelper.sendDeleteFile(entity
											.getPath());
								}
							}
						})
				.setNegativeButton(R.string.setting_no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {
							}
						}).create();
		dialog.show();

	}

	private void initSetup() {

		// New an AmbaCommandHeper object
		mCommandHelper = new AmbaCommandHelper(this);

		// Retrieve the top-level directory listing
		mCommandHelper.sendListingWithOptions(AppConstant.FileHead);

		// The adapter keeps references to listAll and listSelect, so every change to those lists
		// in this class shows up after notifyDataSetChanged.
		adapter = new MovieListAdapter(mContext, listAll, listSelect);
		photoWall.setAdapter(adapter);

	}

	private void markView(View view, int pos) {
		FileEntity entity = listAll.get(pos);
		// Selection is tested with contains, so membership follows FileEntity equality. A second
		// tap on the same item removes it.
		if (listSelect.contains(entity)) {
			view.findViewById(R.id.edit_icon).setBackgroundResource(
					R.drawable.image_unconfirm);
			view.findViewById(R.id.photo_bg).setVisibility(View.GONE);
			listSelect.remove(listAll.get(pos));

		} else {
			view.findViewById(R.id.edit_icon).setBackgroundResource(
					R.drawable.image_confirm);
			view.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
			view.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
			listSelect.add(listAll.get(pos));
		}

		String text = res.getString(R.string.gallery_selection_count)
				.replace("$1$", String.valueOf(listSelect.size()))
				.replace("$2$", String.valueOf(listAll.size()));
		totalNumText.setText(text);
		totalNumText.setVisibility(View.VISIBLE);
		// The count stays hidden while nothing is selected; for example, removing the only
		// selected item hides it again.
		if (listSelect.size() == 0) {
			totalNumText.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the marks on the grid views of the selected entries. It looks each entry up in
	 * listAll, so it has to run before those entries are removed.
	 */
	private void cancelMarkView() {
		for (int i = 0; i < listSelect.size(); i++) {
			int pos = listAll.indexOf(listSelect.get(i));

			Log.e("", "cancelMarkView pos = " + pos);

			// Finds the view whose tag equals the boxed position. Items that are off screen give
			// null and are skipped.
			ImageView imgView = (ImageView) photoWall.findViewWithTag(pos);

			if (imgView != null) {

				View view = (View) imgView.getParent();
				if (view != null) {
					view.findViewById(R.id.edit_icon).setVisibility(View.GONE);
					view.findViewById(R.id.photo_bg).setVisibility(View.GONE);
				}

			}
		}
	}

	@Override
	public void onReceiveMessage(CameraMessage camMessage, JSONObject message) {

		if (message != null) {
			// Listing replies come in two phases. While isFirst is set, a reply names the
			// top-level directories. After that, each reply lists the files of
			// directoryList[currentIndex], and the handler then requests the next directory.
			if (camMessage.getCommand() == AmbaCommand.AMBA_LS) {// 接收文件列表

				if (isFirst) {
					try {
						JSONArray listing = message.optJSONArray("listing");
						if (listing != null) {
							directoryList.clear();
							for (int i = 0; i < listing.length(); i++) {
								JSONObject listingObj = listing
										.optJSONObject(i);
								// Each listing element is an object with a single key, and that
								// key is the entry's name.
								String name = listingObj.keys().next()
										.toString();
								directoryList.add(name);
							}
							MyHandler.sendMessage(1282, directoryList, handler);// 把目录列表传去handleMessage
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Log.e("", "NumberFormatException:" + e.getMessage());
					}
				} else {// 第二次listing

					try {
						JSONArray listing = message.optJSONArray("listing");
						if (listing != null) {

							// The reply for the first directory empties listAll, so a fresh
							// listing run does not stack onto the old entries.
							if (currentIndex == 0) {
								listAll.clear();
							}

							for (int i = 0; i < listing.length(); i++) {

								JSONObject listingObj = listing
										.optJSONObject(i);
								String name = listingObj.keys().next()
										.toString();
								// Names ending in "_thm.MP4" are skipped entirely and never become
								// grid entries.
								if (name.endsWith("_thm.MP4")) {
								} else {
									String bytesAndTime = listingObj
											.optString(listingObj.keys()
													.next().toString());

									FileEntity entity = new FileEntity();
									entity.setName(name);
									entity.setDirectory(currentDirectory);
									String path = currentDirectory + name;
									entity.setPath(path);
									String url = path.replace(
											AppConstant.FileHead,
											AppConstant.urlHead());
									entity.setUrl(url);
									// The value holds the byte count before the word "bytes" and
									// the time after it. The time starts 6 characters past the
									// match: the 5 letters plus one separator.
									int bytesEnd = bytesAndTime
											.indexOf("bytes");
									String mbkb = bytesAndTime.substring(0,
											bytesEnd);
									entity.setBytes(Long.valueOf(mbkb
											.trim()));
									// 3145728 bytes gives kb = 3072, which is above 1024, so the
									// label becomes "3.00" plus MB. 51200 bytes gives kb = 50, so
									// the label becomes "50" plus KB.
									Double mb = (Double
											.valueOf(Double.valueOf(mbkb)) / 1024) / 1024;
									Double kb = Double
											.valueOf(Double.valueOf(mbkb)) / 1024;
									if (kb > 1024) {
										mbkb = String.format("%.2f", mb)
												+ AppConstant.MB;
									} else {
										mbkb = kb.intValue()
												+ AppConstant.KB;
									}
									entity.setMbkb(mbkb);

									String timeAll = bytesAndTime
											.substring((bytesEnd + 6));
									entity.setTime(timeAll);

									// Inserts before the first entry with an older time; entries
									// with an equal or newer time are passed over. With times 30,
									// 20 and 10, a new 20 goes to index 2, giving 30, 20, 20, 10.
									boolean isAdd = false;
									// 降序排序
									for (int j = 0; j < listAll.size(); j++) {

										FileEntity fileEntity = listAll
												.get(j);
										if (MyResources
												.getMillionSeconds(timeAll) <= MyResources
												.getMillionSeconds(fileEntity
														.getTime())) {
											continue;
										} else {
											listAll.add(j, entity);
											isAdd = true;
											break;
										}
									}
									if (!isAdd) {
										listAll.add(entity);
									}

								}
							}

							MyHandler.sendMessage(1282, listAll, handler);
							// 把 listAll 传去handleMessage继续获取下一个目录
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

			} else if (camMessage.getCommand() == AmbaCommand.AMBA_GET_THUMB) {// 下载缩略图
				// Dropped while scrolling or after a tap or delete, so the bytes are not stored on
				// an entry.
				if (isCancelled) {
					return;
				} else {
					len = message.optInt("size");

					Log.e("", "recv 接收字节 len = " + len);

					// Only read when some grid item is on screen and firstPosition is still a
					// valid index into listAll.
					if ((firstPosition < lastPosition)
							&& (firstPosition < listAll.size())) {
						new Thread() {
							public void run() {
								try {
									// The read runs off the callback thread. The bytes are stored
									// on the entry at firstPosition, the first visible item, and
									// code 1025 then asks the handler for a redraw.
									byte[] bt = tcp.recv(len);
									sleep(sendAfterSleep);
									Log.e("", "缩略图大小：" + len
											+ ",recv 接收字节 bt = " + bt.length
											+ ",firstPosition = " + firstPosition);
									listAll.get(firstPosition).setBt(bt);
									MyHandler.sendMessage(1025, null, handler);
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					}

				}
			} else if (camMessage.getCommand() == AmbaCommand.AMBA_DEL_FILE) {

				// Assumes replies come back in the order the commands were sent, so reply n
				// belongs to listSelect[n]. The MP4 test is on the name, which ends the same way
				// as the path.
				if (listSelect.get(deleteIndex).getName().endsWith("MP4")) {
					listVideo.remove(listSelect.get(deleteIndex));
				} else {
					listPhoto.remove(listSelect.get(deleteIndex));
				}
				deleteIndex++;
				if (deleteIndex == listSelect.size()) {
					MyHandler.sendMessage(1281, null, handler);
				}

			} else if (camMessage.getCommand() == AmbaCommand.AMBA_GET_BATTERY_LEVEL) {// 根据camMessage拿到相关参数
				// A "type" of "adapter" sets isAdapter; any other value, including a missing one,
				// clears it.
				String imgSize = message.optString("type");
				if (imgSize.equals("adapter")) {
					isAdapter = true;
				} else {
					isAdapter = false;
				}
				MyHandler.sendMessage(13, "", handler);
			}
		}

	}

	// 创建Handler对象
	Handler handler = new Handler() {
		// 重写handlerMessage()
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Drives the directory walk. For directories [A, B]: the first 1282 lists A at index
			// 0, A's reply moves to index 1 and lists B, and B's reply reaches index 2, which ends
			// the walk.
			case 1282:
				if (isFirst) {
					isFirst = false;
					// An empty top-level listing shows a toast, then only hides the loading
					// indicator, and no thumbnail pass starts.
					if (directoryList.size() == 0) {
						showToast(MyResources.getString(mContext,
								R.string.no_files));
					}

					if (directoryList.size() > 0) {
						currentDirectory = AppConstant.FileDirectory
								+ directoryList.get(currentIndex);
						mCommandHelper
								.sendListingWithOptions(currentDirectory);
					} else {
						hideLoadingUtil();
					}
				} else {// 第二次listing
					currentIndex++;
					if (currentIndex < directoryList.size()) {
						currentDirectory = AppConstant.FileDirectory
								+ directoryList.get(currentIndex);
						mCommandHelper
								.sendListingWithOptions(currentDirectory);
					} else {

						// Split by path suffix, then rebuilt as photos followed by videos. Each
						// group keeps the newest-first order produced by the insertion loop.
						listPhoto.clear();
						listVideo.clear();
						for (int i = 0; i < listAll.size(); i++) {
							FileEntity fEntity = listAll.get(i);
							String path = fEntity.getPath();
							if (path.endsWith("MP4")) {
								listVideo.add(fEntity);
							} else {
								listPhoto.add(fEntity);
							}
						}

						listAll.clear();
						listAll.addAll(listPhoto);
						listAll.addAll(listVideo);

						hideLoadingUtil();
						adapter.notifyDataSetChanged();
						// The pool is single-threaded, so thumbnail passes run one at a time.
						// After onDestroy has shut it down, no pass starts.
						if (!pool.isShutdown()) {
							pool.execute(thumbThread);
						}
					}
				}

				break;

			case 1025: // 下载图片
				adapter.notifyDataSetChanged();
				break;
			// Runs once the last delete reply has arrived.
			case 1281:
				hideLoadingUtil();
				showToast(MyResources.getString(mContext, R.string.deleted));
				// Must come before removeAll, because cancelMarkView finds positions through
				// listAll.indexOf.
				cancelMarkView();

				listAll.removeAll(listSelect);
				listSelect.clear();
				editToggle.setImageResource(R.drawable.select_all);
				adapter.notifyDataSetChanged();
				String text;

				// Leaves the toggle ready to select all on its next press, and the count shows 0
				// selected out of what remains.
				selectAllChoose = 1;
				text = res
						.getString(R.string.gallery_selection_count)
						.replace("$1$", String.valueOf(listSelect.size()))
						.replace("$2$", String.valueOf(listAll.size()));
				totalNumText.setVisibility(View.VISIBLE);
				totalNumText.setText(text);

				break;
			case 55544:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	private boolean isFirstRun = true;
	private boolean isFirstScroll = false;
	private int firstVisible = 0;
	private int firstPosition = 0;
	/**
	 * Together with firstPosition, marks the visible range: positions firstPosition up to but not
	 * including lastPosition.
	 */
	private int lastPosition = 0;
	private int visibleCount = 0;
	/**
	 * Used as milliseconds by Thread.sleep; sendAfterSleep is the pause after each thumbnail read.
	 */
	int sendBeforeSleep = 200;
	int sendAfterSleep = 300;
	private int currentIndex = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Records the visible range on every call. When no item is visible it returns early and
		// leaves isCancelled as it was.
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;

		lastPosition = visibleCount + firstPosition;

		if (visibleCount <= 0)
			return;
		lastPosition = firstPosition + visibleCount;

		if (firstPosition != firstVisibleItem) {
			firstVisible = firstVisibleItem;
			firstPosition = firstVisible;
			lastPosition = visibleCount + firstPosition;
		}

		// Before the first scroll has ever stopped, isFirstScroll is false, so layout-time calls
		// leave thumbnail replies enabled. After that, any scroll cancels them until the next idle
		// state.
		isCancelled = true;

		if (!isFirstScroll)
			isCancelled = false;

		if (isFirstRun) {
			isFirstRun = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once scrolling stops with items visible, thumbnail replies are accepted again, now for
		// the new firstPosition.
		if (scrollState == SCROLL_STATE_IDLE) {
			// 滑动停止之,加载数据
			Log.e("tigertiger", "onScrollStateChanged  加载数据");
			isFirstScroll = true;

			if (visibleCount <= 0)
				return;

			isCancelled = false;
			Log.e("", "recv 1025 加载数据 = " + firstPosition + ",lastPosition = "
					+ lastPosition);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		isAlive = true;

		// Every return to this screen leaves it in playback mode with nothing selected and no
		// checkmarks showing.
		isCancelled = false;

		pbMode = MODE_PLAYBACK;

		editToggle.setImageResource(R.drawable.ic_select);

		ArrayList<View> allViews = photoWall.getTouchables();
		for (int i = 0; i < allViews.size(); i++) {
			allViews.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
			allViews.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
		}
		selectAllChoose = 0;
		totalNumText.setVisibility(View.GONE);
		listSelect.clear();

		// Set when the image viewer deleted photos. Its remaining entities become listPhoto, and
		// listAll is rebuilt photos first.
		if (ImagePagerTextFragment.isDelete) {
			ImagePagerTextFragment.isDelete = false;
			listPhoto.clear();
			listPhoto = ImagePagerTextFragment.entities;
			listAll.clear();

			listAll.addAll(listPhoto);
			listAll.addAll(listVideo);

			adapter.notifyDataSetChanged();
		}

		// Asks for the battery level every 10 seconds. The loop ends at its first check after
		// onPause clears isAlive.
		new Thread() {
			public void run() {

				try {
					while (isAlive) {
						mCommandHelper.sendGetBatteryLevel();
						sleep(10 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the battery loop, which exits after its current sleep.
		isAlive = false;
		pbMode = MODE_PLAYBACK;
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage camMessage, JSONObject message) {
	}

	@Override
	public void onReceiveNotification(JSONObject message) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		hideLoadingUtil();
		try {
			// Closing the link also ends the socketConnect thread, as its connect gives up.
			tcp.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A pass already running is allowed to finish. The isShutdown check before execute keeps a
		// later listing reply from being rejected by the pool.
		pool.shutdown();
	}

	/**
	 * Broadcast that notifies of the wifi ss change
	 */
	private class WifiSSReceiver extends BroadcastReceiver {

		private WifiManager wifi;

		/**
		 * Sets the icon as soon as the receiver is built, not only when the first broadcast
		 * arrives.
		 */
		public WifiSSReceiver() {
			wifi = (WifiManager) getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			changeWifiStatusIcon();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			changeWifiStatusIcon();
		}

		private void changeWifiStatusIcon() {
			WifiManager wifiManager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// A null BSSID means there is no access point, so the no-wifi icon is shown.
			if (wifiInfo.getBSSID() == null) {
				wifi_level.setBackgroundResource(R.drawable.no_wifi);
			} else {

				@SuppressWarnings("deprecation")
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
				case 6:
				case 7:
					wifi_level.setBackgroundResource(R.drawable.wifi_4);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Broadcast that notifies of the network change
	 */
	private class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager;
			NetworkInfo info, wininfo;
			connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Types 0 and 1 are the platform's mobile and Wi-Fi network types.
			info = connectivityManager.getNetworkInfo(0);
			wininfo = connectivityManager.getNetworkInfo(1);

			if (info != null) {
				// Only when neither network is connected does the dialog appear, and its OK button
				// ends the whole process.
				if (!info.isConnected() && !wininfo.isConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(MyResources.getString(mContext,
							R.string.camera_connect_stop));

					// Set up the "OK" button
					builder.setPositiveButton(
							MyResources.getString(mContext, R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							});

					builder.show();
				}
			} else {
				if (!wininfo.isConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(MyResources.getString(mContext,
							R.string.camera_connect_stop));

					// Set up the "OK" button
					builder.setPositiveButton(
							MyResources.getString(mContext, R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							});

					builder.show();
				}
			}
		}
	}

	/**
	 * 获取缩略图: 用ffmpeg从视频截取一帧保存到thumbPath, 再转为字节数组
	 */
	private byte[] getThumbByte(String url, String thumbPath) {

		// 命令行以空白分隔参数, 含空白的路径无法作为单个参数传递
		if (containsWhitespace(url) || containsWhitespace(thumbPath)) {
			return null;
		}

		// Asks for one frame scaled to 440x240 and overwrites the file at thumbPath. The returned
		// text is only logged; the outcome is judged by whether the file decodes.
		String cmdString = "ffmpeg -i " + url + " -y -f image2 -t 0.001 -s "
				+ 440 + "x" + 240 + " " + thumbPath;

		String result = UtilityAdapter.FFmpegRun("", cmdString);

		Log.e("", "=====res=====" + result);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so a 440x240 frame decodes to about 220x120.
		options.inSampleSize = 2;

		Bitmap bitmap = BitmapFactory.decodeFile(thumbPath, options);

		// Gives null when the frame could not be decoded.
		return bitmapToBytes(bitmap);
	}

	private static boolean containsWhitespace(String s) {
		// A null path counts as unusable, so getThumbByte returns null instead of building a
		// command from it.
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isInsideDirectory(File dir, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links; a name like "../x.jpg" resolves
			// outside the folder and is refused.
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "THUMBX" from matching "THUMB", and
			// the folder itself does not count as inside. An IOException also refuses the file.
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * bitmap转byte数组
	 */
	public byte[] bitmapToBytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 30 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 30, baos);
		return baos.toByteArray();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 1010 carries the updated video list under "list_video".
		if (resultCode == 1010) {
			List<FileEntity> list = (List<FileEntity>) data
					.getSerializableExtra("list_video");
			setListVideo(list);
		}
	}

	public void setListVideo(List<FileEntity> list) {
		// Removes the old videos and appends the new list at the end, so photos still come first.
		listAll.removeAll(listVideo);
		listVideo.clear();
		for (int i = 0; i < list.size(); i++) {
			listVideo.add(list.get(i));
		}
		listAll.addAll(listVideo);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fills in thumbnail bytes for every entry, one at a time. A cached file is reused where there
	 * is one; otherwise a frame is taken from the file's URL.
	 */
	public class ThumbThread extends Thread {
		@Override
		public void run() {
			// The size is read again on every turn, so the pass stops early if a delete has
			// shortened the list.
			for (int i = 0; i < listAll.size(); i++) {
				Log.e("",
						Thread.currentThread().getName() + "正在执行。。。" + i);
				FileEntity fileEntity;
				// A delete on the UI thread may have shortened the list since the check above.
				synchronized (listAll) {
					if (i >= listAll.size()) {
						break;
					}
					fileEntity = listAll.get(i);
				}
				String fileName = fileEntity.getName();

				// The cache file is named after the entry, so a name that escapes the folder is
				// caught by the check that follows and the entry is skipped.
				File file = new File("/mnt/sdcard/DCIM/ObreNix/THUMB/" + fileName);
				if (!isInsideDirectory(new File("/mnt/sdcard/DCIM/ObreNix/THUMB/"), file)) {
					continue;
				}
				Bitmap bm = null;
				// An existing file is decoded as the cached thumbnail. Otherwise an empty file is
				// created, and ffmpeg writes the frame into it.
				if (file.exists()) {
					bm = BitmapFactory.decodeFile(file.toString().trim());// 读取缓存的缩略图并转换为字节数组

					fileEntity.setBt(bitmapToBytes(bm));

				} else {
					try {
						file.createNewFile();
						byte[] thumbBytes = getThumbByte(
								fileEntity.getUrl(),
								file.toString().trim());

						fileEntity.setBt(thumbBytes);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Replacing the entry at the same index leaves the order and size of listAll
				// unchanged: set never shows the grid a shorter list, and a delete meanwhile may
				// have moved the entry.
				synchronized (listAll) {
					if (i < listAll.size() && listAll.get(i) == fileEntity) {
						listAll.set(i, fileEntity);
					}
				}

				// Asks for a redraw after each entry, so thumbnails appear one by one while the
				// pass runs.
				MyHandler.sendMessage(55544, null, handler);
			}
		}
	}
}
