/*
 * Copies a list of camera files to shared storage on a worker thread, one file at a time, and
 * sends every view update back through runOnUiThread. onCreate copies the list and starts the
 * thread. downloadAll() walks the list and calls download() for each file, then hands the finished
 * paths to the media scanner and posts a result toast before closing. The cancelled flag is shared
 * between the UI thread (the cancel button and onDestroy) and the worker, which checks it between
 * files and between reads.
 */
package com.zenvitor.filedownload;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrenix.app.R;
import com.tortetec.util.FileEntity;
import com.tortetec.util.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the camera files of the extra "download" (a list of FileEntity) one after the other,
 * from each one's URL into DCIM/ObreNix/ under its name, with the progress of the current file.
 * Cancel stops after the current read and drops the unfinished file.
 */
public class FileDownLoadActivity extends Activity {

    private TextView tvName;
    private TextView tvCount;
    private ProgressBar pbDownload;
    /**
     * Volatile, so a write on the UI thread is seen by the worker loop without locking.
     */
    private volatile boolean cancelled;
    private List<FileEntity> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_file_download);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCount = (TextView) findViewById(R.id.tv_count);
        pbDownload = (ProgressBar) findViewById(R.id.pb_download);
        // Progress is posted in whole percent, so the bar runs from 0 to 100.
        pbDownload.setMax(100);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                finish();
            }
        });
        List<FileEntity> extra = (List<FileEntity>) getIntent().getSerializableExtra("download");
        // a copy: the list screens clear their selection list when they pause
        files = extra == null ? new ArrayList<FileEntity>() : new ArrayList<FileEntity>(extra);
        // Network and file I/O run off the UI thread, because they would block it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadAll();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen in any way also stops the worker after its current read, not only the
        // cancel button.
        cancelled = true;
    }

    private void downloadAll() {
        final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix/";
        // The result of mkdirs() is ignored. If the folder is missing, opening the target throws
        // and download() returns false.
        new File(dir).mkdirs();
        final List<String> saved = new ArrayList<String>();
        // Checked before each file, so a cancel between files opens no new connection.
        for (int i = 0; i < files.size() && !cancelled; i++) {
            final FileEntity entity = files.get(i);
            final int index = i;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvName.setText(entity.getName());
                    tvCount.setText((index + 1) + "/" + files.size());
                    pbDownload.setProgress(0);
                }
            });
            // Only the last path part of the name is kept: a name "a/b/c.mp4" is saved as c.mp4 in
            // the folder.
            File target = new File(dir, new File(entity.getName()).getName());
            if (download(entity.getUrl(), target)) {
                saved.add(target.getAbsolutePath());
            } else {
                // A failed or cancelled copy can leave a partial file, so it is removed.
                target.delete();
            }
        }
        if (!saved.isEmpty()) {
            // Only completely written files are passed to the scanner, so the gallery lists them.
            MediaScannerConnection.scanFile(getApplicationContext(), saved.toArray(new String[saved.size()]), null, null);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a cancel the screen is already finishing, so no result toast is shown.
                if (cancelled) {
                    return;
                }
                // Success means the counts match, so an empty list also counts as success.
                // Otherwise the toast shows the failures: 2 failures out of 5 reads "... 2/5".
                if (saved.size() == files.size()) {
                    ToastManager.showText(FileDownLoadActivity.this, getString(R.string.down_path) + dir);
                } else {
                    ToastManager.showText(FileDownLoadActivity.this, getString(R.string.dialog_failed) + " " + (files.size() - saved.size()) + "/" + files.size());
                }
                finish();
            }
        });
    }

    /** Copies url to target; false when it fails or is cancelled. */
    private boolean download(String url, File target) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            // Any final status other than 200 counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The length is -1 when the server sends none. In that case no progress is posted, and
            // the bar stays at 0.
            final long length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            long total = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked after each read, so a cancel takes effect within one 8 KB buffer or one
                // read timeout.
                if (cancelled) {
                    out.close();
                    in.close();
                    return false;
                }
                out.write(buf, 0, n);
                total += n;
                if (length > 0) {
                    // 3 000 000 of 12 000 000 bytes gives 25. The long product cannot overflow for
                    // large files.
                    final int percent = (int) (total * 100 / length);
                    // Posts only when the whole percent changes, about 101 times per file, instead
                    // of once per buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbDownload.setProgress(percent);
                            }
                        });
                    }
                }
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            // Errors of any kind, including timeouts and a bad URL, end in false, and the caller
            // then deletes the target.
            return false;
        } finally {
            if (conn != null) {
                // Runs on every path (success, failure or cancel), so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }
}
