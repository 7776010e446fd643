/*
 * Shows one of two tabs in the download_content container: showTab marks the chosen tab selected
 * and the other not, then replaces the container's fragment with a new videos or photos fragment.
 * Back finishes the screen; each tab click calls showTab.
 */
package com.obrenix.hd.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.ui.BaseFragmentActivity;

/**
 * The files downloaded to the phone: a videos tab (PlayListFragment) and a photos tab
 * (LocalPhotoWallFragment). Videos show first.
 */
public class MyDownloadActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tabVideo, tabPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_download);
		ImageView back = (ImageView) findViewById(R.id.title_back);
		tabVideo = (TextView) findViewById(R.id.tab_video);
		tabPhoto = (TextView) findViewById(R.id.tab_photo);
		back.setOnClickListener(this);
		tabVideo.setOnClickListener(this);
		tabPhoto.setOnClickListener(this);
		// Only on a fresh start; after recreation the fragment manager restores the shown fragment
		// itself, so replacing it here would be redundant.
		if (savedInstanceState == null) {
			showTab(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.tab_video:
				showTab(true);
				break;
			case R.id.tab_photo:
				showTab(false);
				break;
			default:
				break;
		}
	}

	private void showTab(boolean videos) {
		tabVideo.setSelected(videos);
		tabPhoto.setSelected(!videos);
		// A new fragment is built on every switch, even when that tab is already shown.
		Fragment fragment = videos ? new PlayListFragment() : new LocalPhotoWallFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.download_content, fragment)
				.commit();
	}
}
