/*
 * Pages through a list of file path strings, with one full-screen FileTouchImageView per page. It
 * tells the GalleryViewPager which image view is on screen and makes every page rebuild when the
 * data changes.
 */
package com.tortetec.touchgallery.GalleryWidget;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.tortetec.touchgallery.TouchView.FileTouchImageView;

import java.util.List;

public class FilePagerAdapter extends BasePagerAdapter {


	public FilePagerAdapter(Context context, List<String> data_lists) {
		super(context, data_lists);
	}
	/**
	 * Keeps the pager's current image view in step with the primary item.
	 **/
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The casts expect a GalleryViewPager as the container and the FileTouchImageView built by
		// instantiateItem as the object.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = 
			((FileTouchImageView) object).getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FileTouchImageView img = new FileTouchImageView(mContext);
		// The position indexes mResources, the base adapter's list of paths.
		img.setUrl(mResources.get(position));
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(img, 0);
		return img;
	}

	/**
	 * Removes the same view that instantiateItem added.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((GalleryViewPager) container).removeView((View) object);     
	}
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	/**
	 * Restoring state does nothing, so pages are rebuilt only from the list.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	@Override
	public void startUpdate(View container) {
	}
	@Override
	public void finishUpdate(View container) {
	}
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes ViewPager destroy and re-create every page after
		// notifyDataSetChanged, so an edited list shows its new entries.
		return POSITION_NONE;
	}
}
