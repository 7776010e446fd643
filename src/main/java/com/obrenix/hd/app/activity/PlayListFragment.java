/*
 * Builds the list of local videos: a background thread takes paths from FileTools.getUrls for the
 * base folder, reads each file's duration through MediaPlayer and its size through a stream, and
 * posts the finished entries to a main-thread Handler under code 100. The handler appends them to
 * the list that the adapter and thumbnail task share, hides the loading view, refreshes the rows
 * and starts a thumbnail task. Scroll state drives that task: idle replaces it with a new one,
 * while scrolling or pausing cancels it. Tapping a row opens the player activity on that file's
 * path.
 */
package com.obrenix.hd.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obrenix.app.R;
import com.obrenix.hd.app.adapter.PlayListAdapter;
import com.obrenix.hd.app.common.FileTools;
import com.obrenix.hd.app.t5.movielist.PLVideoViewAmbaActivity;
import com.obrenix.hd.app.v5.util.ImageDownloadLocalTask;
import com.obrenix.hd.app.v5.util.MyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Lists the videos found under /DCIM/ObreNix/ with their duration and size. Entries are built off
 * the main thread, and thumbnails load only while the list is still.
 */
public class PlayListFragment extends Fragment {

	private View rootView;
	private MyDownloadActivity mContext;
	private Bitmap mDefaultBm;
	/**
	 * Shared by reference with the adapter and each thumbnail task, and appended to only on the
	 * handler's thread, so those readers see the new entries after notifyDataSetChanged.
	 */
	private List<LocalFileEntity> mVideoObjectList = new ArrayList<LocalFileEntity>();
	private PlayListAdapter mAdapter;
	private ListView lsvPlayList;
	/**
	 * Writes into mFormatBuilder, so the worker must clear the builder before each format or the
	 * strings would pile up.
	 */
	private Formatter mFormatter;
	private StringBuilder mFormatBuilder;

	/**
	 * At most one thumbnail task is held at a time; getThumbTask cancels the old one before it
	 * creates a new one.
	 */
	private ImageDownloadLocalTask thumbTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.activity_player_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MyDownloadActivity, or this cast throws ClassCastException.
		mContext = (MyDownloadActivity) getActivity();
		rootView = getView();
		// initData must run first because it sets mDefaultBm, which initUI hands to the adapter.
		// The adapter shares mVideoObjectList, so rows appear once the handler has filled it with
		// the worker thread's entries.
		initData();
		initUI();
	}

	private void initUI() {
		lsvPlayList = (ListView) rootView.findViewById(R.id.lsv_play_list);
		mAdapter = new PlayListAdapter(mContext);
		mAdapter.setVideoList(mVideoObjectList);
		mAdapter.setDefaultBitmap(mDefaultBm);
		lsvPlayList.setAdapter(mAdapter);

		lsvPlayList.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("", "onScrollStateChanged scrollState："+scrollState);
				// 仅当ListView静止时才去加载缩略图，ListView滑动时取消正在进行的任务
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Stopping builds a fresh task over the whole list, after any running task has
					// been cancelled.
					getThumbTask(true);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					getThumbTask(false);
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

		lsvPlayList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				LocalFileEntity videoObj = (LocalFileEntity) mAdapter
						.getItem(position);

				Intent intent = new Intent(mContext,
						PLVideoViewAmbaActivity.class);
				// The file path goes out both as the URL and as the path.
				intent.putExtra("videoUrl", videoObj.getPath());
				intent.putExtra("videoName", videoObj.getName());
				intent.putExtra("videoPath", videoObj.getPath());
				intent.putExtra("mediaCodec", 0x02);
				intent.putExtra("liveStreaming", 0);
				intent.putExtra("cache", false);
				intent.putExtra("loop", false);
				intent.putExtra("video-data-callback", false);
				intent.putExtra("audio-data-callback", false);
				startActivity(intent);

			}
		});

	}

	/**
	 * The count from available() on a fresh stream is taken as the size; a missing file or an
	 * exception during opening gives 0, while a failure in close is thrown to the caller.
	 */
	private long getFileSize(File f) throws Exception {
		long size = 0;
		FileInputStream fis = null;
		try {
			if (!f.exists()) {
				Log.e("获取文件大小", "文件不存在!");
				return size;
			}

			fis = new FileInputStream(f);
			size = fis.available();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				fis.close();
			}
		}

		return size;
	}

	/**
	 * 根据文件大小自动转换成B,kB,MB,GB,
	 */
	private static String formatFileSize(long size) {
		// The pattern always gives two decimals, e.g. 1536 → 1536 / 1024.0 = 1.5 → "1.50KB", and
		// 512 → "512.00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";

		// The limits are 1024, 1024² and 1024³, so each unit covers values below the next power.
		if (size == 0) {
			fileSizeString = "0B";
		} else if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			fileSizeString = df.format(size / 1048576.0) + "MB";
		} else {
			fileSizeString = df.format(size / 1073741824.0) + "GB";
		}

		return fileSizeString;
	}

	/**
	 * 返回视频时长（毫秒）
	 */
	private int getDurationInt(LocalFileEntity entity) {
		int duration = 0;

		// A player is created for each file and released at the end, so no native player outlives
		// the call.
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			// 指定多媒体文件
			mediaPlayer.setDataSource(entity.getPath());
			mediaPlayer.prepare();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		duration = mediaPlayer.getDuration();
		// Frees the player's native resources; it cannot be reused after this.
		mediaPlayer.release();
		return duration;
	}

	private void initData() {

		// Shown in rows whose thumbnail has not loaded yet.
		mDefaultBm = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.empty_photo);

		// made before the worker thread that formats the lengths with them
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		// The loading view stays up until message 100 arrives.
		mContext.showLoadingUtil();
		new Thread() {

			@Override
			public void run() {

				String mStrPathBase = "/DCIM/ObreNix/";
				List<String> paths = FileTools.getUrls(mStrPathBase,
						false);
				List<LocalFileEntity> found = new ArrayList<LocalFileEntity>();
				// Even with no path list, message 100 is sent with an empty list so that the
				// loading view is hidden.
				if (paths == null) {
					MyHandler.sendMessage(100, found, handler);
					return;
				}
				for (int i = 0; i < paths.size(); i++) {
					try {
						String path = paths.get(i);
						LocalFileEntity lfe = new LocalFileEntity();
						lfe.setPath(path);
						// Keeps the text after the last slash, e.g. "/DCIM/ObreNix/a.mp4" →
						// "a.mp4"; with no slash, lastIndexOf gives -1 and the whole path is kept.
						String name = path.substring(path.lastIndexOf("/") + 1);
						lfe.setName(name);

						// Milliseconds are truncated to whole seconds, e.g. 125400 → 125 → min 2,
						// sec 5 → 2'05".
						int duration = getDurationInt(lfe) / 1000;
						int min = duration / 60;
						int sec = duration % 60;

						// Formatter appends to the builder and its toString returns the builder's
						// contents, so clearing the builder here keeps only this file's text.
						mFormatBuilder.setLength(0);
						String timeString = null;
						if (min > 0) {
							timeString = mFormatter.format("%d'%02d\"", min, sec)
									.toString();
						} else {
							// Clips under a minute never show 0, e.g. 400 ms → 0 s → 01".
							if (sec == 0)
								sec = 1;
							timeString = mFormatter.format("%02d\"", sec).toString();
						}

						lfe.setDuration(timeString);
						lfe.setSize(formatFileSize(getFileSize(new File(path))));
						found.add(lfe);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Sent once, after every path has been processed. The handler reacts only to 100:
				// it adds the entries on the main thread, hides the loading view, refreshes the
				// adapter and starts thumbnail loading.
				MyHandler.sendMessage(100, found, handler);

			}
		}.start();

	}

	/**
	 * Cancels and drops the current task; only when start is true is a new ImageDownloadLocalTask
	 * built over the shared list and adapter.
	 */
	private void getThumbTask(boolean start) {
		Log.e("", "playlistfragment " + start);
		if (thumbTask != null) {
			thumbTask.cancle();
			thumbTask = null;
		}
		
		if (start)
			thumbTask = new ImageDownloadLocalTask(getActivity(), mVideoObjectList, mAdapter);
	}

	/**
	 * Created without a Looper, so it binds to the thread that creates the fragment, and
	 * handleMessage runs there, where it can touch the adapter and views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// obj is the worker's found list, which that thread no longer changes after
				// sending it.
				mVideoObjectList.addAll((List<LocalFileEntity>) msg.obj);
				mContext.hideLoadingUtil();
				mAdapter.notifyDataSetChanged();
				getThumbTask(true);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Loading stops when the fragment leaves the foreground; onResume does not restart it, so
		// a new task starts only on the next idle scroll state or the next message 100.
		getThumbTask(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
