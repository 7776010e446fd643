/*
 * Builds thumbnails for camera files shown by a MovieListAdapter in the background, refreshing the
 * list as each one is ready. Construction starts the task. For each FileEntity with no file in
 * AppConstant.thumbPath, downloadBitmap confirms that the name stays in that folder, and getThumb
 * runs ffmpeg on the entry's URL to grab one 440x240 frame. The half-size decode is written back
 * as JPEG. cancle sets the isCancelled field, which ends the loop at its next check.
 */
package com.obrenix.hd.app.v5.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.t5.movielist.MovieListAdapter;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ImageDownloadTask extends AsyncTask<String, Void, Void> {

    private List<FileEntity> imageRows;
    private MovieListAdapter listAdapter;
    private Context context;
    private boolean isCancelled;

    /**
     * Starts the task with execute, so it must be constructed on the UI thread and cannot be
     * reused.
     */
    public ImageDownloadTask(Context context,
                             List<FileEntity> imageRows, MovieListAdapter listAdapter) {
        this.context = context;
        this.imageRows = imageRows;
        this.listAdapter = listAdapter;
        this.execute();
    }

    @Override
    protected Void doInBackground(String... params) {
        isCancelled = false;
        for (int i = 0; i < imageRows.size(); i++) {
            if (isCancelled)
                break;
            FileEntity info = imageRows.get(i);
            // An existing thumbnail means the entry is skipped, so earlier results are never
            // regenerated.
            File file = new File(AppConstant.thumbPath + "/" + info.getName());
            if (!file.exists()) {
                if (isCancelled)
                    return null;
                downloadBitmap(info.getUrl(), info.getName());
                publishProgress();
            }
        }
        return null;
    }



    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        listAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onPostExecute(Void result) {
        isCancelled = true;
        this.isCancelled();
    }

    private Bitmap downloadBitmap(String url, String name) {
        Log.e("", "=====downloadBitmap=====");
        File file = new File(AppConstant.thumbPath, name);
        // Rejects names like ../x.jpg that would resolve outside thumbPath, before anything is
        // written.
        if (!isInThumbFolder(file)) {
            Log.e("ImageDownloader", "Invalid thumbnail name: " + name);
            return null;
        }
        Bitmap bitmap = null;
        OutputStream out = null;
        try {
            bitmap = getThumb(file.toString(), url);
            // Must follow getThumb, because opening the stream empties the frame file. What was
            // decoded, or the empty_photo placeholder, is re-encoded at quality 80.
            out = new FileOutputStream(file);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.empty_photo);
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("ImageDownloader", "Error downloading image from " + url
                    + ",e:" + e.getMessage());
            return null;
        }
        return bitmap;
    }

    /**
     * Resolves both paths canonically and requires the parent to be the thumbnail folder itself;
     * an IOException counts as outside.
     */
    private static boolean isInThumbFolder(File file) {
        try {
            File base = new File(AppConstant.thumbPath).getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    private Bitmap getThumb(String thumbPath, String url){
        Log.e("", "=====getThumb=====");
        File thumb = new File(thumbPath);
        // A missing file is created empty and an existing one is deleted, so if ffmpeg fails,
        // decodeFile returns null and the caller falls back to the placeholder.
        if (!thumb.exists()) {
            try {
                thumb.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            thumb.delete();
        }

        String command = "ffmpeg -i " + url + " -y -f image2 -t 0.001 -s " +"440x240" + " " + thumbPath;
      String res = UtilityAdapter.FFmpegRun("", command);

        Log.e("", "=====res=====" + res);

        Bitmap bitmap = null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Half-size decode: 440x240 becomes 220x120 before saving.
        option.inSampleSize = 2;

        bitmap = BitmapFactory.decodeFile(thumbPath, option);
        return bitmap;
    }

    /**
     * Stops the loop before the next entry and cancels the AsyncTask if it is still running.
     */
    public void cancle() {
        isCancelled = true;
        if (!isCancelled()) {
            this.cancel(true);
        }
    }

}
