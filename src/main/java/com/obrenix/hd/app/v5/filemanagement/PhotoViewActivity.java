package com.obrenix.hd.app.v5.filemanagement;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.gallery.lib.TileBitmapDrawable;
import com.obrenix.hd.app.v5.gallery.lib.TouchImageView;
import com.obrenix.hd.app.ui.BaseActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoViewActivity extends BaseActivity {

	private PhotoViewActivity mContext;
	/**view showing the photo*/
	private ImageView photo;
	private String url;
	private FileInputStream is;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		initialize();
	}
	
	/**
	 * mContext and url must be set before initSetup, and initView must run before it because
	 * initSetup uses photo.
	 */
	private void initialize() {
		mContext=this;
		url=getIntent().getStringExtra("url");
		
		initBg();
		initView();
		initSetup();
	}

	/**
	 * init the view
	 */
	private void initView() {
		photo=(TouchImageView)findViewById(R.id.touch_image_view_sample_image);
	}

	/**
	 * load the photo file into the view
	 */
	private void initSetup() {
		// The stream stays open after it is attached and is closed only in onDestroy. If the file
		// is missing, the view shows the placeholder and a toast says so.
		try {
			is=new FileInputStream(url);
			Drawable defaultImage = getResources().getDrawable(R.drawable.nopic);
			TileBitmapDrawable.attachTileBitmapDrawable(photo, is, defaultImage, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			photo.setImageResource(R.drawable.nopic);
			showToast(R.string.fail_get_pic);
		}
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// is is null if opening the file failed, so this check avoids closing a stream that never
		// opened.
		if(is != null)
		{
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
