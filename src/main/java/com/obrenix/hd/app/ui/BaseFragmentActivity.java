package com.obrenix.hd.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;

import com.obrenix.hd.app.common.ImageCacheView;
import com.obrenix.hd.app.v5.util.LoadingUtil;

/**
 * FragmentActivity twin of BaseActivity, for screens that host support fragments: no title bar,
 * the loading indicator and image display.
 */
public class BaseFragmentActivity extends FragmentActivity {

	private ImageCacheView imageCache;
	private LoadingUtil loadingUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void initBg() {
	}

	/**
	 * Blocks the calling thread. An interrupt ends the wait early, is printed, and the interrupt
	 * status stays cleared.
	 */
	public void sleep(long mills) {
		try {
			Thread.sleep(mills);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The helper is created on first use and reused afterwards.
	 */
	public void showLoadingUtil() {
		if (loadingUtil == null) {
			loadingUtil = new LoadingUtil(this);
		}
		loadingUtil.showWaiting(false);
	}

	public void hideLoadingUtil() {
		// Does nothing if the indicator was never shown.
		if (loadingUtil != null) {
			loadingUtil.hideWaiting();
		}
	}

	/**
	 * Call before displayImage.
	 */
	public void initializeImageLoader() {
		imageCache = new ImageCacheView(this);
		imageCache.initializeImageLoader();
	}

	/**
	 * @param data the image's bytes when already at hand, otherwise null to load url
	 */
	public void displayImage(byte[] data, String url, ImageView imageView) {
		// The UN CameraMain displays without calling initializeImageLoader first.
		if (imageCache == null) {
			initializeImageLoader();
		}
		imageCache.displayImage(data, url, imageView);
	}
}
