/*
 * Full-screen image viewer: reads a list of FileEntity items and a starting index from the
 * launching Intent and hosts an ImagePagerTextFragment that pages through them from that index.
 */
package com.obrenix.app.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.ui.BaseFragmentActivity;

import java.util.List;

public class ReviewsImageActivity extends BaseFragmentActivity {

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_review);
		Intent intent = getIntent();
		// Both extras must be present, since getExtras() is used directly and the list is cast
		// from the serialized value.
		position = intent.getExtras().getInt("imageposition");
		List<FileEntity> images = (List<FileEntity>) intent.getExtras().getSerializable("imagereview");
		// Called before the pager fragment is added.
		initializeImageLoader();
		initImagePager(images, GlobalApp.IMAGE_CACHE);
	}

	private void initImagePager(List<FileEntity> mDataList, String prefsName) {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.rentcars_advert_view, new ImagePagerTextFragment(this, prefsName, mDataList, position));
		trans.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the fragment's shared static delete flag every time this screen comes back to the
		// foreground, and closes the viewer when GlobalApp reports the SD card was formatted.
		ImagePagerTextFragment.isDelete = false;
		if (GlobalApp.isFormatSd) {
			finish();
		}
	}

}
