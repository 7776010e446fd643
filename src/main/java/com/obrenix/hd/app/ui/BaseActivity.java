/*
 * Common base for the app's activities. It removes the title bar and provides title-bar setup,
 * shortcuts for launching activities with an Intent, toasts, a lazily created LoadingUtil, an
 * in-layout LoadingView and ImageLoader display options. Subclasses must call
 * initializeLoadingView before showLoading, showLoadingAgain or hideLoading. They must also call
 * initializeImageLoader before displayImage, because those methods use fields that are set only
 * there. initBg is an empty hook for subclasses.
 */
package com.obrenix.hd.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrenix.app.R;
import com.obrenix.hd.app.universalimageloader.cache.DisplayImageOptions;
import com.obrenix.hd.app.universalimageloader.cache.FadeInBitmapDisplayer;
import com.obrenix.hd.app.universalimageloader.cache.ImageLoader;
import com.obrenix.hd.app.universalimageloader.cache.ImageScaleType;
import com.obrenix.hd.app.universalimageloader.cache.SimpleImageLoadingListener;
import com.obrenix.hd.app.v5.util.BaseSetup;
import com.obrenix.hd.app.v5.util.LoadingUtil;
import com.obrenix.hd.app.v5.util.LoadingView;
import com.obrenix.hd.app.v5.util.NetConnectionUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends Activity{
	
	/**
	 * Extra name that startActivity(Class, int) stores the int under; the started activity must
	 * read it using "key".
	 */
	public final String KEY = "key";
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animListener; 
	private FrameLayout loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**去掉title**/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFullScreen(false);
	}
	
	protected void setFullScreen(boolean isFull) {
		if (isFull) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * 
	 * @param title
	 *            显示的标题
	 * @param visibility
	 *            返回键的可视状态
	 */
	public void initializeTitle(String title, int visibility) {
		// The layout must contain title_text and title_back, and this must be called after
		// setContentView; otherwise findViewById returns null and the next line throws.
		TextView tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText(title);
		ImageView ivBack = (ImageView) findViewById(R.id.title_back);
		// The back arrow always finishes the activity; visibility only sets its visibility (VISIBLE,
		// INVISIBLE or GONE).
		ivBack.setVisibility(visibility);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * Resolves resId to its string and delegates to the String overload.
	 */
	public void initializeTitle(int resId, int visibility) {
		initializeTitle(getResources().getString(resId), visibility);
	}
	
	/**
	 * 
	 * @Description:普通跳转
	 * @param class_name
	 */
	public void startActivity(Class<?> class_name) {
		Intent intent = new Intent(this, class_name);
		startActivity(intent);
	}

	public void startActivity(Class<?> class_name, Bundle bundle) {
		Intent intent = new Intent(this, class_name);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void startActivity(Class<?> class_name, int value) {
		Intent intent = new Intent(this, class_name);
		intent.putExtra(KEY, value);
		startActivity(intent);
	}
	/**
	 * 
	 * @Description:兼容启动
	 * @param class_name
	 * @param key
	 * @param value
	 */
	public void startActivity(Class<?> class_name, String key, String value) {
		Intent intent = new Intent(this, class_name);
		intent.putExtra(key, value);
		startActivity(intent);
	}
	
	public boolean isNetwork() {
		return NetConnectionUtil.isConn(this);
	}
	
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Blocks the calling thread for mills milliseconds. An interruption is caught and printed, so
	 * the caller cannot tell that the wait ended early.
	 */
	public void sleep(long mills) {
		try {
			Thread.sleep(mills);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard on every touch the activity receives, then continues with normal
		// touch handling.
		BaseSetup.clickHideKeyboard(this);
		return super.onTouchEvent(event);
	}
	
	public void initBg() {
	}
	
	private LoadingUtil loadingUtil;
	
	/**
	 * The LoadingUtil is created on the first call and reused after that.
	 */
	public void showLoadingUtil() {
		initializeLoadingUtil();
		loadingUtil.showWaiting(false);
	}

	/**
	 * Does nothing if showLoadingUtil has never been called, because loadingUtil is still null.
	 */
	public void hideLoadingUtil() {
		if (loadingUtil != null) {
			loadingUtil.hideWaiting();
		}
	}
	
	private void initializeLoadingUtil() {
		if (this.loadingUtil == null) {
			this.loadingUtil = new LoadingUtil(this);
		}
	}

	private LoadingView loading;
	/**
	 * 初始化加载视图
	 * @param listener
	 */
	protected void initializeLoadingView(View.OnClickListener listener) {
		// The layout needs a FrameLayout with id loading_view. The LoadingView's root is added
		// into it, and listener becomes the action for the "again" state.
		loading = new LoadingView(this);
		loadingView = (FrameLayout) findViewById(R.id.loading_view);
		loadingView.addView(loading.getLoadingView());
		loading.setLoadingAgainListener(listener);
	}

	/**
	 * Unlike showLoadingAgain, this leaves the visibility of the loading_view container unchanged.
	 */
	public void showLoading() {
		loading.showLoading();
	}

	public void showLoadingAgain() {
		showLoadingAgain("");
	}
	public void showLoadingAgain(String string) {
		loading.showAgain(string);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * pinnedLV is not used. tip goes to the loading view and tips is shown as a toast.
	 */
	public void showLoadingAgain(String tip, String tips, ListView pinnedLV) {
		loading.showAgain(tip);
		loadingView.setVisibility(View.VISIBLE);
		showToast(tips);
	}

	public void hideLoading() {
		loading.hideLoading();
	}
	
	public void initializeImageLoader() {
		// Loading, empty-URI and failed images all show empty_photo. Results are cached in memory
		// and on disk, EXIF data is considered, and the scale type is EXACTLY_STRETCHED.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.empty_photo)
			.showImageForEmptyUri(R.drawable.empty_photo)
			.showImageOnFail(R.drawable.empty_photo)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
		animListener = new AnimateFirstDisplayListener();
	}
	public void displayImage(byte[] data, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(data, url, imageView, options, animListener);
	}
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * URIs that have already been shown once. The list only grows, by one entry per distinct
		 * URI, and contains scans it linearly.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A URI fades in over 500 ms only the first time it is shown; later loads of the same
			// URI are set without animation. A null bitmap leaves the view unchanged.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);
			}
		}
	}

	/** 返回位图大小，单位KB */
	public int getBitmapSize(Bitmap bitmap) {
		// Row bytes times height gives the pixel buffer size in bytes, and integer division
		// truncates it to KB. For example, 100 rows of 4000 bytes are 400000 bytes, which gives
		// 390.
		return bitmap.getRowBytes() * bitmap.getHeight()/1024;
	}
}
