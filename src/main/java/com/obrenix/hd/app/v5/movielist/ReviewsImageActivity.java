/*
 * Opens an image pager for review pictures. The picture list and the starting index arrive as
 * intent extras. After the background and image loader are set up, an ImagePagerTextFragment built
 * from them and the image cache key is placed in the layout container.
 */
package com.obrenix.hd.app.v5.movielist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.ui.BaseFragmentActivity;

import java.util.List;

public class ReviewsImageActivity extends BaseFragmentActivity {
    private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_review);
		Intent intent = getIntent();
		// Read before initImagePager, which passes this field to the fragment as the first page to
		// show.
		position = intent.getExtras().getInt("imageposition");
		@SuppressWarnings("unchecked")
		List<FileEntity> imagereview=(List<FileEntity>) intent.getExtras().getSerializable("imagereview");
		initBg();
	    initializeImageLoader();
		initImagePager(imagereview, AppConstant.IMAGE_CACHE);
	}

	private void initImagePager(final List<FileEntity> imagereview, final String imageCache) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.rentcars_advert_view, new ImagePagerTextFragment(ReviewsImageActivity.this,imageCache, imagereview, position));
		transaction.commit();
	}  

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the fragment's shared static flag each time the activity returns to the
		// foreground.
		ImagePagerTextFragment.isDelete=false;
	}
	
}
