package com.obrenix.hd.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.obrenix.hd.app.common.ImageCacheView;
import com.obrenix.hd.app.common.ImageDownLoader;

import java.util.List;

public class LocalPhotoAdapter extends BaseAdapter implements
		OnScrollListener {

	private GridView mGridView;
	private List<String> imageThumbUrls;
	private ImageDownLoader mImageDownLoader;
	private ImageCacheView imageCache;
	/**
	 * Cleared once the first non-empty visible range has been loaded from onScroll.
	 */
	private boolean isFirstEnter = true;
	/**
	 * The last visible range reported by onScroll, used when scrolling stops.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private Context context;
	private int width = 0;

	public LocalPhotoAdapter(Context context, GridView gridView,
			List<String> imageThumbUrls, int width) {
		this.context = context;
		this.mGridView = gridView;
		this.imageThumbUrls = imageThumbUrls;
		this.width = width;
		mImageDownLoader = new ImageDownLoader(context);
		// This replaces any scroll listener the grid had before.
		gridView.setOnScrollListener(this);
		imageCache = new ImageCacheView(context);
		imageCache.initializeImageLoader();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当GridView静止时才去下载图片，GridView滑动时取消所有正在下载的任务
		if (scrollState == SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
		} else {
			cancelTask();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
		// 因此在这里为首次进入程序开启下载任务。
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	public int getCount() {
		return imageThumbUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageThumbUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The path also serves as the view's tag, which showImage uses to find this view; with
		// duplicate paths, findViewWithTag returns the first match.
		final String url = imageThumbUrls.get(position);
		ImageView imageView = null;
		if (convertView == null) {
			imageView = new ImageView(context);
		} else {
			imageView = (ImageView) convertView;
		}
		// AbsListView.LayoutParams takes pixels, so every cell is 150×150 px.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(150,150);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		// Recycled views are re-tagged as well, so a reused view now answers only to its new path.
		imageView.setTag(url);
		return imageView;
	}

	/**
	 * 加载可见区域的image
	 */
	private void showImage(int firstItem, int visibleCount) {

		// Walks the visible range recorded by onScroll, within the list's size.
		for (int i = firstItem; i < firstItem + visibleCount && i < imageThumbUrls.size(); i++) {

			String mImageUrl = imageThumbUrls.get(i);
			// Gives null when no laid-out child carries this tag.
			ImageView mImageView = (ImageView) mGridView
					.findViewWithTag(mImageUrl);

			if (imageCache == null) {
				imageCache = new ImageCacheView(context);
				imageCache.initializeImageLoader();
			} else {
				imageCache
						.displayImage("file:///" + mImageUrl, mImageView);
			}
		}
	}

	/**
	 * 取消任务
	 */
	public void cancelTask() {
		// Delegates to the ImageDownLoader made in the constructor.
		mImageDownLoader.cancelTask();
	}

}
