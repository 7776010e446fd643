package com.obrenix.hd.app.downloadfile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrenix.hd.app.v5.download.Dao;
import com.obrenix.hd.app.v5.entity.FileState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP with several threads, each fetching its own byte range into the
 * same local file. Progress goes to the handler as message 999 with obj = the local path and
 * arg1 = the bytes just written, so the sum of all arg1 reaches the file size. A finished file is
 * recorded in the download list (Dao). pause() stops the threads; download() again goes on
 * from where each thread stopped.
 */
public class Downloader {

	/** Message to the handler: obj = local path, arg1 = bytes just written. */
	public static final int MSG_PROGRESS = 999;

	private static final String TAG = "Downloader";
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 20000;

	private final String urlstr;
	private final String localfile;
	private final int threadcount;
	private final Context context;
	private final Handler mHandler;

	private volatile int state = INIT;
	private int fileSize = -1;
	/** Per thread: first byte of its range, last byte, bytes done so far. */
	private long[] starts;
	private long[] ends;
	private long[] done;
	private int running;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount < 1 ? 1 : threadcount;
		this.context = context;
		this.mHandler = mHandler;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * The file's size, asked of the server on the first call (on a worker thread, so the main
	 * thread may call this).
	 */
	public LoadInfo getDownloaderInfors() {
		if (fileSize < 0) {
			Thread probe = new Thread() {
				@Override
				public void run() {
					fileSize = querySize();
				}
			};
			probe.start();
			try {
				probe.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (fileSize < 0) {
				fileSize = 0;
			}
			splitRanges();
		}
		return new LoadInfo(fileSize);
	}

	public synchronized void download() {
		if (state == DOWNLOADING) {
			return;
		}
		if (fileSize < 0) {
			getDownloaderInfors();
		}
		if (fileSize > 0 && isFresh()) {
			prepareFile();
		}
		state = DOWNLOADING;
		running = starts.length;
		for (int i = 0; i < starts.length; i++) {
			new DownloadThread(i).start();
		}
	}

	public void pause() {
		state = PAUSE;
	}

	private int querySize() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlstr).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() / 100 != 2) {
				Log.w(TAG, urlstr + ": HTTP " + conn.getResponseCode());
				return 0;
			}
			return conn.getContentLength();
		} catch (IOException e) {
			Log.w(TAG, urlstr + ": " + e.getMessage());
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Splits the file into one range per thread; the last thread also takes the remainder. An
	 * unknown size is fetched whole by one thread.
	 */
	private void splitRanges() {
		int count = fileSize > 0 ? Math.min(threadcount, fileSize) : 1;
		starts = new long[count];
		ends = new long[count];
		done = new long[count];
		long part = fileSize > 0 ? fileSize / count : 0;
		for (int i = 0; i < count; i++) {
			starts[i] = i * part;
			ends[i] = (i == count - 1) ? fileSize - 1 : (i + 1) * part - 1;
		}
	}

	private synchronized void threadEnded(boolean complete) {
		running--;
		if (running > 0) {
			return;
		}
		if (state == DOWNLOADING) {
			state = INIT;
		}
		if (complete && isComplete()) {
			File file = new File(localfile);
			new Dao(context).saveFileState(new FileState(file.getName(), urlstr, (int) file.length()));
		}
	}

	private boolean isFresh() {
		for (long d : done) {
			if (d > 0) {
				return false;
			}
		}
		return true;
	}

	/** Makes the local file exactly as long as the download, so an older longer file leaves nothing behind. */
	private void prepareFile() {
		RandomAccessFile out = null;
		try {
			File file = new File(localfile);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new RandomAccessFile(file, "rw");
			out.setLength(fileSize);
		} catch (IOException e) {
			Log.w(TAG, localfile + ": " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isComplete() {
		if (fileSize <= 0) {
			return done[0] > 0;
		}
		long sum = 0;
		for (long d : done) {
			sum += d;
		}
		return sum == fileSize;
	}

	private void progress(int len) {
		Message msg = mHandler.obtainMessage(MSG_PROGRESS, len, 0, localfile);
		mHandler.sendMessage(msg);
	}

	private class DownloadThread extends Thread {
		private final int index;

		DownloadThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			boolean ok = false;
			HttpURLConnection conn = null;
			RandomAccessFile out = null;
			InputStream in = null;
			try {
				boolean ranged = fileSize > 0;
				if (!ranged) {
					// Without a size there is no range to go on from: start again.
					done[index] = 0;
				}
				long from = starts[index] + done[index];
				if (ranged && from > ends[index]) {
					ok = true;
					return;
				}
				conn = (HttpURLConnection) new URL(urlstr).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				if (ranged) {
					conn.setRequestProperty("Range", "bytes=" + from + "-" + ends[index]);
				}
				int code = conn.getResponseCode();
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code);
				}
				in = conn.getInputStream();
				if (ranged && code != HttpURLConnection.HTTP_PARTIAL) {
					// The server sent the whole file: skip to this thread's range.
					long skip = from;
					while (skip > 0) {
						long n = in.skip(skip);
						if (n <= 0) {
							throw new IOException("short file");
						}
						skip -= n;
					}
				}
				File file = new File(localfile);
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				out = new RandomAccessFile(file, "rw");
				if (!ranged) {
					out.setLength(0);
				}
				out.seek(from);
				long left = ranged ? ends[index] - from + 1 : Long.MAX_VALUE;
				byte[] buffer = new byte[8192];
				while (left > 0 && state == DOWNLOADING) {
					int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (len == -1) {
						break;
					}
					out.write(buffer, 0, len);
					done[index] += len;
					left -= len;
					progress(len);
				}
				ok = !ranged || left == 0;
			} catch (IOException e) {
				Log.w(TAG, urlstr + " part " + index + ": " + e.getMessage());
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
				threadEnded(ok);
			}
		}
	}
}
