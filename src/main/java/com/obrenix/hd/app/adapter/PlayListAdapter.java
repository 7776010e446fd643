/*
 * Supplies the rows of a list of local video files: each row shows the entry's name, duration and
 * size, with a thumbnail decoded from a file named after the entry under the external storage
 * directory, or the default bitmap when that file is missing. Callers set the list and default
 * bitmap; until a list is set the adapter reports no rows. Each row view carries its holder as its
 * tag so recycled views skip the lookups, and every newly created holder is also collected in a
 * list that callers can read.
 */
package com.obrenix.hd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.LocalFileEntity;
import com.obrenix.hd.app.common.ImageCacheView;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PlayListAdapter extends BaseAdapter
{
	private List<LocalFileEntity> videoList;
	private Bitmap mDefaultBitmap = null;
	private Hashtable<Integer, Bitmap> mThumbHash = null;
	private Context context;
	private ImageCacheView imageCache;
	/**
	 * Grows by one for each inflated row view, not for each position, because recycled views reuse
	 * the holder already stored in their tag.
	 */
	private List<VideoItemHolder> holderList= new ArrayList<VideoItemHolder>();

	public List<VideoItemHolder> getHolderList() {
		return holderList;
	}
	public PlayListAdapter(Context context){
		super();
		this.context=context;
		imageCache=new ImageCacheView(context);
		imageCache.initializeImageLoader();
	}
	public void setVideoList(List<LocalFileEntity> videoList) {
		// The caller's list is kept by reference, so later changes to it show up in the rows the
		// next time they are drawn.
		this.videoList = videoList;
	}

	/**
	 * @param mDefaultBitmap
	 */
	public void setDefaultBitmap(Bitmap mDefaultBitmap) {
		this.mDefaultBitmap = mDefaultBitmap;
	}

	/**
	 * @param mThumbHash
	 */
	public void setThumbHash(Hashtable<Integer, Bitmap> mThumbHash) {
		this.mThumbHash = mThumbHash;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the list view requests no rows and getView
		// never reads the list.
		return videoList == null ? 0 : videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes whenever the list shifts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoItemHolder vih;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_play_list_item, null);
			vih = new VideoItemHolder();
			vih.imgVideoIcon = (ImageView) convertView
					.findViewById(R.id.img_video_icon);
			vih.im_edit = (ImageView) convertView.findViewById(R.id.im_edit);
			vih.txtVideoTitle = (TextView) convertView
					.findViewById(R.id.txt_video_title);
			vih.txtVideoDuration = (TextView) convertView
					.findViewById(R.id.txt_video_duration);
			vih.txtVideoSize = (TextView) convertView
					.findViewById(R.id.txt_video_size);
			convertView.setTag(vih);
			// Only new holders are added here, so the list matches the number of row views
			// created.
			holderList.add(vih);
		} else {
			vih = (VideoItemHolder) convertView.getTag();
		}
	// Set for every row, including recycled ones.
	vih.im_edit.setVisibility(View.GONE);
		LocalFileEntity video = videoList.get(position);
		String duration = video.getDuration();
		vih.txtVideoTitle.setText(video.getName());
		vih.txtVideoDuration.setText(duration);
		vih.txtVideoSize.setText(video.getSize());
		
		// Show the cached thumbnail for this file if one exists
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/ObreNix/THUMB//" +video.getName());
		// The thumbnail file name is the entry's name, so two entries with the same name show the
		// same picture.
		if(file.exists()){
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());  
			vih.imgVideoIcon.setImageBitmap(bm); 
		} else {
			// The icon is always overwritten so a recycled row never keeps the previous entry's
			// thumbnail; if no default was set, the icon is cleared.
			vih.imgVideoIcon.setImageBitmap(mDefaultBitmap);
		}

		return convertView;
	}

	public class VideoItemHolder {
		public ImageView imgVideoIcon, im_edit;
		public TextView txtVideoTitle;
		public TextView txtVideoDuration;
		public TextView txtVideoSize;
		public Bitmap bm;

	}

}
