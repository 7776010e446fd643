/*
 * Pages through a list of URL strings. Each page is a full-screen UrlTouchImageView, and the view
 * on screen is reported to the GalleryViewPager.
 */
package com.tortetec.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.tortetec.touchgallery.TouchView.UrlTouchImageView;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> data_lists) {
		super(context, data_lists);
	}
	
	/**
	 * Keeps the pager's current image view in step with the primary item.
	 **/
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The casts expect a GalleryViewPager as the container and the UrlTouchImageView built by
		// instantiateItem as the object.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = 
			((UrlTouchImageView) object).getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UrlTouchImageView iv = new UrlTouchImageView(mContext);
		// The string at this position in the base adapter's list becomes the view's URL.
		iv.setUrl(mResources.get(position));
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(iv, 0);
		return iv;
	}

	
}
