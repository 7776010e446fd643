package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obrenix.hd.app.downloadfile.Downloader;
import com.obrenix.hd.app.v5.util.AppConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JPush's {@code cn.jpush.android.service.DownloadService} (push SDK, not served),
 * doing what the app asks of it: with extras flag = "startDownload" and fileUrl, it downloads that
 * file into the app's download folder (the name after the last '/'). Stops once every download it
 * was given has ended.
 */
public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	private static final int THREADS = 3;

	/** Local path of each running download, with its size and the bytes received so far. */
	private final Map<String, long[]> running = new HashMap<String, long[]>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != Downloader.MSG_PROGRESS) {
				return;
			}
			long[] sizeAndDone = running.get(msg.obj);
			if (sizeAndDone == null) {
				return;
			}
			sizeAndDone[1] += msg.arg1;
			if (sizeAndDone[1] >= sizeAndDone[0]) {
				Log.i(TAG, "downloaded " + msg.obj);
				running.remove(msg.obj);
				if (running.isEmpty()) {
					stopSelf();
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "startDownload".equals(intent.getStringExtra("flag"))) {
			String url = intent.getStringExtra("fileUrl");
			if (url != null && url.length() > 0) {
				start(url);
			}
		}
		if (running.isEmpty()) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	private void start(String url) {
		String local = AppConstant.NetworkConstant.savePath + url.substring(url.lastIndexOf('/') + 1);
		if (running.containsKey(local)) {
			return;
		}
		Downloader downloader = new Downloader(url, local, THREADS, this, handler);
		int size = downloader.getDownloaderInfors().getFileSize();
		if (size <= 0) {
			Log.w(TAG, "cannot download " + url);
			return;
		}
		running.put(local, new long[] { size, 0 });
		downloader.download();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
