/*
 * Builds, from the FileEntity list in the intent extras, a parallel list of display sources and
 * hands it to a FilePagerAdapter inside a GalleryViewPager, starting at the passed position. The
 * fields currentPosition, listData and items are shared by the page listener, the download button
 * and the delete flow. listData and items must stay index-aligned, because a page index picks the
 * entity from one and the image from the other. Downloading runs DownloadFileFromURL, which writes
 * into DCIM/ObreNix behind a progress dialog and then asks the media scanner to index the file.
 * Deleting asks for confirmation, sends a command to the device on a worker thread, and on success
 * removes the entry from both lists on the UI thread.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.touchgallery.GalleryWidget.BasePagerAdapter;
import com.tortetec.touchgallery.GalleryWidget.FilePagerAdapter;
import com.tortetec.touchgallery.GalleryWidget.GalleryViewPager;
import com.tortetec.util.FileEntity;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SendCmdParseEntity;
import com.tortetec.util.ToastManager;
import com.tortetec.util.Util;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.edit.util.Log;
import com.obrenix.hd.app.ui.BaseActivity;
import com.obrenix.hd.app.v5.util.MyResources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the camera files passed in the intent extras. Each page shows the copy
 * under DCIM/ObreNix when that file exists, otherwise the remote URL.
 */
public class GalleryUrlActivity extends BaseActivity {
	/**
	 * Self reference used inside the anonymous listeners and runnables, where this would mean the
	 * inner object.
	 */
	private GalleryUrlActivity mContext;
	private String TAG = "GalleryUrlActivity";
	/**
	 * Static, so every instance shares it; it is set from the list size on create and after each
	 * delete, and a delete uses it as the offscreen page limit.
	 */
	private static int imageCount;
	FilePagerAdapter pagerAdapter;
	private GalleryViewPager mViewPager;
	private TextView advert_view_text;
	private ImageView down,delete;
	String name, imagePath;
	/**
	 * Index of the shown page in both listData and items; the page listener and a successful
	 * delete write it, and the download and delete buttons read it.
	 */
	int currentPosition;
	List<String> items;
	ArrayList<FileEntity> listData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery_url);
		mContext = this;
		GlobalApp.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		imagePath = bundle.getString("url");
		currentPosition = bundle.getInt("position");
		// The extra must hold an ArrayList of FileEntity; if it is absent, listData is null and
		// the size call below throws.
		listData = (ArrayList<FileEntity>) bundle.getSerializable("listData");
		
		imageCount = listData.size();
		items = new ArrayList<String>();
		// A file of the entity's name under DCIM/ObreNix wins over the URL, so an image saved
		// earlier is shown from storage; this check runs only here, so a download made while the
		// activity is open does not change items.
		for(int i=0;i<listData.size();i++){
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/ObreNix/"+ listData.get(i).getName());
			if (!f.exists())
			items.add(listData.get(i).getUrl());
			else
			items.add(f.getAbsolutePath());
		}
		pagerAdapter = new FilePagerAdapter(this, items);
		// The parameter shadows the field, so the index is stored through mContext; this keeps the
		// counter and both buttons on the page now shown.
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				mContext.currentPosition = currentPosition;
				setCurrentPage();
			}
		});
		advert_view_text = (TextView) findViewById(R.id.advert_view_text);
		down = (ImageView) findViewById(R.id.down);
		delete = (ImageView) findViewById(R.id.delete);
		mViewPager = (GalleryViewPager) findViewById(R.id.advert_view_pager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(currentPosition);
		// Keeps three pages on each side of the current one alive; a delete later raises this to
		// the remaining count.
		mViewPager.setOffscreenPageLimit(3);
		
		// Fills the counter text for the starting page before any swipe happens.
		setCurrentPage();
		down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entity name becomes the file name under DCIM/ObreNix.
				FileEntity entity = listData.get(currentPosition);
				// The remote URL is always used, even when items already points at a local copy,
				// and FileOutputStream overwrites any file of that name.
				new DownloadFileFromURL().execute(entity.getUrl(),entity.getName());
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}
	
	/**
	 * Moves the pager to currentPosition and shows a one-based counter, e.g. position 2 of 5
	 * entities reads 3/5; when the index is at or past the size, it is printed unshifted, so
	 * position 5 of 5 reads 5/5.
	 */
	private void setCurrentPage() {
		mViewPager.setCurrentItem(currentPosition);
		if (currentPosition + 1 <= listData.size()) {
			advert_view_text.setText((currentPosition+1)+"/"+
					listData.size());
		} else {
			advert_view_text.setText(currentPosition+"/"+
					listData.size());
		}
	}
	
	private void showDeleteDialog() {
		Dialog dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.hint)
			.setMessage(R.string.msg_delete_file)
			.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoadingUtil();
						// Sends nothing when the index is out of range.
						if (currentPosition < listData.size()) {
							// The network call must run off the main thread, so it goes to a plain
							// worker thread and results come back through runOnUiThread.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									// The entity is read on the worker thread from the current
									// index, so it is the page shown when the thread runs.
									FileEntity entity = listData.get(currentPosition);
									String encodefName = null;  
									try {
										// The device-side path is URL-encoded so it can travel as
										// the str query parameter of the command URL.
										encodefName = URLEncoder.encode(entity.getPath(),  
												"ISO-8859-1");
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
									// Sends command 4003 to the address from Util.getDeviceIP()
									// and parses the reply; a null result is handled as a failed
									// delete below.
									ParseResult parseDeleteResult = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=4003&str="+encodefName
											,4003));
									if (parseDeleteResult != null) {
										// Copied into a final local so the UI runnable can read
										// it: status 0 removes the entry, -5 shows its own error
										// toast, and any other status shows the generic failure
										// text.
										final String ack = parseDeleteResult.getStatus(); 
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												hideLoadingUtil();
												if (ack.equals("0")) {
													// items holds either the url or the local path, so remove by position
													int index = listData.indexOf(entity);
													// Removes by equals, the same match indexOf used, so
													// listData and items shrink at the same index.
													listData.remove(entity);
													if (index >= 0) {
														items.remove(index);
													}
													imageCount = listData.size();
													pagerAdapter.notifyDataSetChanged();
													// Raises the kept-alive page count to the number of
													// remaining entries.
													mViewPager.setOffscreenPageLimit(imageCount);
													// Moves to the previous page, e.g. deleting index 3
													// shows index 2 with counter 3/n; deleting index 0,
													// or an entity no longer in the list, closes the
													// activity.
													if (index > 0) {
														currentPosition = index - 1;
														setCurrentPage();
													} else {
														mContext.finish();
													}
												} else if (ack.equals("-5")) {
													ToastManager.showText(mContext, "删除错误，请重试");
												} else {
													ToastManager.showText(mContext, MyResources.getString(mContext, R.string.dialog_delete_failed_single));
												}
											}
										});
									} else {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												hideLoadingUtil();
												ToastManager.showText(mContext, MyResources.getString(mContext, R.string.dialog_delete_failed_single));
											}
										});
									}
								}
							}).start();
						}
					}
				})
			.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//do nothing
					}
				})
			.create();
		dlg.show();		
	}
	
	/**
	 * Rejects names whose canonical path leaves folder. For example, with folder
	 * "/sdcard/DCIM/ObreNix/", "../a.JPG" resolves to /sdcard/DCIM/a.JPG and throws. Folder must
	 * end with a separator, because the path is plain concatenation. An empty name resolves to
	 * folder itself and also throws. The returned path is the uncanonicalized one.
	 */
	private static String pathInFolder(String folder, String name) throws IOException {
		String path = folder + name;
		// getCanonicalPath resolves dot segments and symbolic links and may itself throw
		// IOException, which the caller sees just like a rejected name.
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator is appended before the prefix test so a sibling folder cannot match, e.g.
		// base /sdcard/DCIM/ObreNix still rejects /sdcard/DCIM/ObreNixOld/a.JPG.
		if (!target.startsWith(base + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return path;
	}

	/**
	 * Dialog id shared by showDialog, onCreateDialog and dismissDialog for the download progress
	 * bar.
	 */
	public static final int progress_bar_type = 0; 
	/**
	 * Set by onCreateDialog and read by onProgressUpdate, so showDialog must run before any
	 * progress arrives; onPreExecute ensures this.
	 */
	private ProgressDialog pDialog;
	@Override
    protected Dialog onCreateDialog(int id) {
        // Activity calls this the first time showDialog asks for an id and keeps the returned
        // dialog for later calls with that id; unknown ids get null.
        switch (id) {
        case progress_bar_type: 
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(Util.getString(mContext, R.string.down_wait));
            pDialog.setIndeterminate(false);
            // Values come from doInBackground as percentages, so the bar runs from 0 to 100.
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            return pDialog;
        default:
            return null;
        }
    }
	/**
	 * Takes the remote URL and then the file name; progress travels as percent strings, and the
	 * String result is always null.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }
 
        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            OutputStream output;
            try {
            	String filename = f_url[1];
            	// The name passes through pathInFolder first, so a name that leaves DCIM/ObreNix
            	// throws before any connection opens, and the catch below only logs it.
            	String filePath = pathInFolder(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/ObreNix/", filename);
            	// Creates DCIM/ObreNix when it does not exist yet, since FileOutputStream cannot
            	// create missing folders.
            	new File(filePath).getParentFile().mkdirs();
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // This first connection supplies only the content length; the data is read from a
                // second connection that openStream opens.
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
			    if (Util.isContainExactWord(filename, "JPG")) {
				   output = new FileOutputStream(filePath);
			   } else {
				   output = new FileOutputStream(filePath);
			   }
                // Each read fills up to 1024 bytes and returns how many it got; -1 ends the loop.
                byte data[] = new byte[1024];
                long total = 0;
                // Progress is total*100/length, when the server gives a length. For example, 512000
                // of 1024000 bytes gives 50.
                // total is a long, so total*100 stays exact for large files.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        // getContentLength returns -1 when the length is unknown; then nothing is
                        // published and the bar stays where it was.
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // Registers the finished file with the media scanner so gallery apps can list it;
                // a failed download never reaches this line.
                MediaScannerConnection.scanFile(GalleryUrlActivity.this.getApplicationContext(), new String[] {filePath}, null, null);
            } catch (Exception e) {
                // Any failure, including a rejected name or a network error, is only logged, and
                // onPostExecute still dismisses the dialog.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }
 
        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
       	// setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
       }
 
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            dismissDialog(progress_bar_type);
        }
 
    }
}
