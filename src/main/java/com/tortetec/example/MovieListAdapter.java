/*
 * Fills each grid cell for one FileEntity with a thumbnail, a video badge and selection marks.
 * Glide loads the thumbnail from a file of the entity's name under DCIM/ObreNix/THUMB when one
 * exists. Otherwise the cell shows empty_photo while an ImageDownloaderTask fetches the image from
 * the entity URL. Selection is read from listSelect, which the caller owns, and the static
 * FileListActivity.pbMode decides how unselected cells look, so the caller must refresh the
 * adapter after changing either.
 */
package com.tortetec.example;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tortetec.album.ImageDownloaderTask;
import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.ProgressWheel;
import com.obrenix.hd.app.v5.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MovieListAdapter extends BaseAdapter {
	private List<FileEntity> listAll;
	private List<FileEntity> listSelect;
	private FileListActivity context;
	/**
	 * Screen width in pixels, read once; all cell sizes below are derived from it.
	 */
	private int imgWidth;

	public MovieListAdapter(Context context, List<FileEntity> listAll,  List<FileEntity> listSelect) {
		// The cast makes any context other than a FileListActivity throw here.
		this.context = (FileListActivity) context;
		this.listAll = listAll;
		this.listSelect  = listSelect;
		imgWidth = ScreenUtils.getScreenWidth(context);
	}
	
	/**
	 * Swaps in a new entity list and redraws; listSelect keeps its old reference.
	 */
	public void dataChangeRefreshUI(List<FileEntity> listAll) {
		this.listAll = listAll;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an exception.
		return listAll == null?0:listAll.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listAll.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		public ImageView bg, photo_bg, edit_icon,video_icon;
		ProgressWheel progressBar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Sizes are set only when a row is inflated; a recycled view keeps them and gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
			holder.bg = (ImageView) convertView.findViewById(R.id.photo_pb);
			ViewGroup.LayoutParams para = holder.bg.getLayoutParams();
			// Divides first, in integers: a 1080 px wide screen gives 1080/9*2 = 240 px square.
			para.width = imgWidth/9*2;
			para.height = imgWidth/9*2;
			holder.bg.setLayoutParams(para);
			
			holder.photo_bg = (ImageView) convertView.findViewById(R.id.photo_bg);
			ViewGroup.LayoutParams bgPara = holder.photo_bg.getLayoutParams();
			// Five pixels larger than the image, 245 px at that width, so the overlay extends past
			// the image edges.
			bgPara.width = imgWidth/9*2+5;
			bgPara.height = imgWidth/9*2+5;
			holder.photo_bg.setLayoutParams(bgPara);
			
			holder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
			RelativeLayout.LayoutParams edit_para = (RelativeLayout.LayoutParams) holder.edit_icon.getLayoutParams();
			// Half the gap between a quarter of the screen width and the image, e.g. (270 - 240) /
			// 2 = 15 px at 1080 px.
			edit_para.rightMargin = (imgWidth/4-imgWidth/9*2)/2;
			holder.edit_icon.setLayoutParams(edit_para);

			holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FileEntity img = listAll.get(position);
	    File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix/THUMB//" + img.getName());
	    // A recycled row drops what it showed, and a download still running for it sets nothing.
	    ImageDownloaderTask.forget(holder.bg);
		if (!f.exists()) {
			// Cancels any Glide load still bound to this recycled view so it cannot replace the
			// placeholder.
			Glide.clear(holder.bg);
			holder.bg.setImageResource(R.drawable.empty_photo);
	        // A null or empty URL leaves the placeholder and starts no download.
	        if (img.getUrl() != null && !img.getUrl().equals("")) {
	        	ImageDownloaderTask task = new ImageDownloaderTask(holder.bg);
	            task.execute(new String[]{img.getUrl(),img.getName(),"4001"});
	        }
		} else {
			Glide.with(context)
			.load(f.getAbsolutePath())
			.thumbnail(0.1f)
			.placeholder(R.drawable.empty_photo)
			.error(R.drawable.empty_photo)
			.crossFade()
			.into(holder.bg);
		}
		// The suffix test is case-sensitive, so a path ending in mp4 or mov gets no badge.
		if (img.getPath().endsWith("MP4") || img.getPath().endsWith("MOV")) {
			holder.video_icon.setVisibility(View.VISIBLE);
		} else {
			holder.video_icon.setVisibility(View.GONE);
		}
		// contains matches by FileEntity.equals; a selected cell shows the confirm icon and
		// overlay in any mode.
		if (listSelect.contains(img)) {
			holder.edit_icon.setBackgroundResource(R.drawable.image_confirm);
			holder.edit_icon.setVisibility(View.VISIBLE);
			holder.photo_bg.setVisibility(View.VISIBLE);
		} else {
			// Unselected cells show the unconfirmed icon in operation mode and no icon in playback
			// mode.
			if (FileListActivity.pbMode == FileListActivity.MODE_OPERATION) {//多选模式
				holder.edit_icon.setBackgroundResource(R.drawable.image_unconfirm);
				holder.edit_icon.setVisibility(View.VISIBLE);
				holder.photo_bg.setVisibility(View.GONE);
			} else if (FileListActivity.pbMode == FileListActivity.MODE_PLAYBACK) {//普通模式
				holder.edit_icon.setVisibility(View.GONE);
				holder.photo_bg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	private boolean checkThumbnailGetAble(String httpUrl, String commandId) {
		//创建httpget.
		HttpGet httpget = new HttpGet(httpUrl+"?custom=1&cmd="+commandId);
		//创建httpclient对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			//执行请求，获取服务器发还的相应对象
			HttpResponse response = httpClient.execute(httpget);
			String postResult = EntityUtils.toString(response.getEntity(),"UTF-8");
			if(postResult.contains("xml")) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
