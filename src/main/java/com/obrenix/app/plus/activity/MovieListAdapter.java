/*
 * Binds a list of FileEntity items to grid cells for MovieListActivity, showing each item's
 * picture, a video badge and a selection marker. getView inflates a cell only when no recycled
 * view is given, sizes its images from the screen width once, and caches the child views in a
 * ViewHolder tag. Every later call rebinds all visible state from the entity, so a recycled cell
 * keeps nothing from the item it showed before. listAll supplies the rows and the caller's
 * listSelect reference decides which are marked; the activity's static pbMode decides whether
 * unselected rows show an empty marker.
 */
package com.obrenix.app.plus.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.ProgressWheel;
import com.obrenix.hd.app.v5.util.ScreenUtils;

import java.util.List;

public class MovieListAdapter extends BaseAdapter {

	/**
	 * Held as MovieListActivity because the constructor casts the given Context, so passing any
	 * other kind of Context fails with ClassCastException.
	 */
	private MovieListActivity context;

	private List<FileEntity> listAll;

	private List<FileEntity> listSelect;

	/**
	 * Screen width in pixels, read once at construction; every cell size below is derived from it.
	 */
	private int imgWidth;

	public MovieListAdapter(Context context, List<FileEntity> listAll, List<FileEntity> listSelect) {
		super();
		this.context = (MovieListActivity) context;
		this.listAll = listAll;
		this.listSelect = listSelect;
		this.imgWidth = ScreenUtils.getScreenWidth(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the grid asks for no views.
		return listAll == null ? 0 : listAll.size();
	}

	@Override
	public Object getItem(int position) {
		return listAll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
			holder.bg = (ImageView) convertView.findViewById(R.id.photo_pb);
			ViewGroup.LayoutParams params = holder.bg.getLayoutParams();
			// Integer math: on a 1080-pixel screen 1080 / 9 = 120, times 2 gives a 240-pixel
			// square picture.
			int imageWidth = imgWidth / 9 * 2;
			params.width = imageWidth;
			params.height = imageWidth;
			holder.bg.setLayoutParams(params);
			holder.photo_bg = (ImageView) convertView.findViewById(R.id.photo_bg);
			params = holder.photo_bg.getLayoutParams();
			// The selection frame is 5 pixels wider and taller than the picture, 245 in the 1080
			// example.
			params.width = imageWidth + 5;
			params.height = imageWidth + 5;
			holder.photo_bg.setLayoutParams(params);
			holder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.edit_icon.getLayoutParams();
			// Half the gap between a quarter of the screen width and the picture side: (270 - 240)
			// / 2 = 15 pixels on a 1080 screen.
			layoutParams.rightMargin = (imgWidth / 4 - imgWidth / 9 * 2) / 2;
			holder.edit_icon.setLayoutParams(layoutParams);
			holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progressBar);
			// Stored as the tag so a recycled view skips inflation, sizing and view lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the end returns the view without binding any item to it.
		if (position >= listAll.size()) {
			return convertView;
		}
		final FileEntity entity = listAll.get(position);
		// Files named .jpg load their full URL with a 10% thumbnail shown first; other files load
		// their separate thumbnail URL. A null or empty URL sets the placeholder directly, which
		// also clears an image left over in a recycled cell.
		if (entity.getName().endsWith(".jpg")) {
			if (entity.getUrl() != null && !entity.getUrl().equals("")) {
				Glide.with(context).load(entity.getUrl()).thumbnail(0.1f)
						.placeholder(R.drawable.empty_photo)
						.error(R.drawable.empty_photo).crossFade().into(holder.bg);
			} else {
				holder.bg.setImageResource(R.drawable.empty_photo);
			}
		} else {
			if(entity.getFileThumbUrl() != null && !entity.getFileThumbUrl().equals("")) {
				Glide.with(context).load(entity.getFileThumbUrl()).thumbnail(0.1f)
						.placeholder(R.drawable.empty_photo)
						.error(R.drawable.empty_photo).crossFade().into(holder.bg);
			} else {
				holder.bg.setImageResource(R.drawable.empty_photo);
			}
		}
		// The video badge is keyed on the path ending in mp4, not on the name test used for the
		// picture.
		if (entity.getPath().endsWith("mp4")) {
			holder.video_icon.setVisibility(View.VISIBLE);
		} else {
			holder.video_icon.setVisibility(View.GONE);
		}
		// Membership is decided by List.contains, that is by FileEntity.equals.
		if (listSelect.contains(entity)){
			convertView.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
			convertView.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still show the look of a selected item.
			convertView.findViewById(R.id.photo_bg).setVisibility(View.GONE);
			if (MovieListActivity.pbMode == MovieListActivity.MODE_OPERATION){ // pb模式下显示未选中图标
				convertView.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
				convertView.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.edit_icon).setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Child views of one cell, kept in the cell's tag and reused on every rebind.
	 */
	public class ViewHolder {
		ProgressWheel progressBar;
		public ImageView bg;
		public ImageView photo_bg;
		public ImageView edit_icon;
		public ImageView video_icon;
	}


}
