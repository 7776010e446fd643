/*
 * Fills the movie-list grid. Each cell has a square thumbnail sized from screen width, a video
 * badge for MP4 paths and a selection mark. Both lists are held by reference, so the activity's
 * changes appear only after notifyDataSetChanged. How unselected cells look also depends on the
 * activity's static pbMode.
 */
package com.obrenix.hd.app.v5.movielist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.ProgressWheel;
import com.obrenix.hd.app.v5.util.ScreenUtils;

import java.util.List;

public class MovieListAdapter extends BaseAdapter {
	private List<FileEntity> listAll;
	private List<FileEntity> listSelect;
	private MovieListActivity context;
	private int imgWidth;

	public MovieListAdapter(Context context, List<FileEntity> listAll, List<FileEntity> listSelect) {
		this.context = (MovieListActivity) context;
		this.listAll = listAll;
		this.listSelect = listSelect;
		// Screen width is read once here, so a later rotation does not resize cells.
		imgWidth = ScreenUtils.getScreenWidth(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New cells are sized once here; recycled cells keep their sizes and only have their
		// content rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
			holder.bg = (ImageView) convertView.findViewById(R.id.photo_pb);
			ViewGroup.LayoutParams para;
			para = holder.bg.getLayoutParams();
			// Integer division comes first: on a 1080-pixel screen, 1080 / 9 * 2 = 240 pixels, and
			// the frame behind it is 245.
			para.width = imgWidth / 9 * 2;
			para.height = imgWidth / 9 * 2;
			holder.bg.setLayoutParams(para);
			holder.photo_bg = (ImageView) convertView.findViewById(R.id.photo_bg);
			para = holder.photo_bg.getLayoutParams();
			para.width = imgWidth / 9 * 2 + 5;
			para.height = imgWidth / 9 * 2 + 5;
			holder.photo_bg.setLayoutParams(para);
			holder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.edit_icon.getLayoutParams();
			// Centres the mark's offset within a quarter-width column: (1080 / 4 - 240) / 2 = (270
			// - 240) / 2 = 15 pixels.
			params.rightMargin = (imgWidth / 4 - imgWidth / 9 * 2) / 2;
			holder.edit_icon.setLayoutParams(params);
			holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileEntity recordInfo = listAll.get(position);
        // Resets to the placeholder and tags the position, so a recycled cell does not keep the
        // previous file's picture while the new one loads.
        holder.bg.setImageResource(R.drawable.empty_photo);
        holder.bg.setTag(position);
		// The suffix check is case-sensitive. Videos always go to displayImage with a one-byte
		// array, while photos go only when getBt returns bytes; otherwise the placeholder stays.
		if (recordInfo.getPath().endsWith("MP4")) {
			holder.video_icon.setVisibility(View.VISIBLE);
			context.displayImage(new byte[1], recordInfo.getUrl(), holder.bg);
		} else {
			holder.video_icon.setVisibility(View.GONE);
			if (recordInfo.getBt() != null) {
				context.displayImage(recordInfo.getBt(), recordInfo.getUrl(), holder.bg);
			}
		}
		// Membership uses FileEntity.equals. Unselected items show the empty mark only when pbMode
		// is 2, and never the frame; a recycled cell drops the marks of the file it showed before.
		if (listSelect.contains(recordInfo)) {
			convertView.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
			convertView.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
		} else if (MovieListActivity.pbMode == MovieListActivity.MODE_OPERATION) {
			convertView.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
			convertView.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.photo_bg).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.edit_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.photo_bg).setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView bg;
		public ImageView photo_bg;
		public ImageView edit_icon;
		public ImageView video_icon;
		ProgressWheel progressBar;
	}
}
