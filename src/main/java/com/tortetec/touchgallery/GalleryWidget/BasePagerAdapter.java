/*
 * Base pager adapter over a list of picture locations. It counts pages from the list, removes a
 * page's view when the pager destroys it, and reports each change of the current page to an
 * optional listener. The page view itself serves as the page's key object, which is why
 * isViewFromObject compares by identity.
 */
package com.tortetec.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of picture locations (file paths or URLs), one page each. It tells
 * its OnItemChangeListener when another page becomes the current one.
 */
public class BasePagerAdapter extends PagerAdapter {

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    protected final Context mContext;
    protected final List<String> mResources;
    /**
     * Starts at -1 so the first setPrimaryItem call, usually for position 0, counts as a change
     * and notifies.
     */
    protected int mCurrentPosition = -1;
    protected OnItemChangeListener mOnItemChangeListener;

    public BasePagerAdapter(Context context, List<String> resources) {
        this.mContext = context;
        this.mResources = resources;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    /**
     * The pager calls this repeatedly for the same page during layout and scrolling. The check
     * makes the listener fire only on a real change; for example, calls for 0, 0, 1 notify for 0
     * and then 1.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mCurrentPosition == position) {
            return;
        }
        mCurrentPosition = position;
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(position);
        }
    }

    /**
     * Removes the page view, which is its own key object.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
