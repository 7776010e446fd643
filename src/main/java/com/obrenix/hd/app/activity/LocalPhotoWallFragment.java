/*
 * Grid of locally saved photos loaded from a fixed DCIM subfolder, with a file count above it.
 * After the host activity is created, the fragment reads the path list, sizes the
 * LocalPhotoAdapter to the screen width and wires clicks. A click opens the tapped file in an
 * external image viewer through a FileProvider URI. Any return from that viewer reloads the list
 * and replaces the adapter, so files deleted or added meanwhile show up.
 */
package com.obrenix.hd.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.adapter.LocalPhotoAdapter;
import com.obrenix.hd.app.common.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPhotoWallFragment extends Fragment {
	private LocalPhotoAdapter mImageAdapter;
	private List<String> imageThumbUrls;
	private GridView mGridView;
	private int width;
	private File file;
	private ImageView imageView;
	private FileTools fileUtils;
	private TextView tvFileCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_local_photo_wall, container, false);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final FragmentActivity activity = getActivity();
		View rootView = getView();
		tvFileCount = (TextView)rootView.findViewById(R.id.totalNumText);
		fileUtils = new FileTools(activity);
		mGridView = (GridView) rootView.findViewById(R.id.gridview);
		// A null result leaves the grid without an adapter and shows "0 files", but the click
		// listener below is still set.
		imageThumbUrls = FileTools.getUrls( "/DCIM/ObreNix/" , true);
		
		if(imageThumbUrls != null){
			tvFileCount.setText(imageThumbUrls.size() + " files");
			// 获取屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
			// Screen width in pixels lets the adapter size its cells.
			mImageAdapter = new LocalPhotoAdapter(activity, mGridView, imageThumbUrls, width);
			mGridView.setAdapter(mImageAdapter);
		}else{
			tvFileCount.setText("0 files");
		}
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each cell is an ImageView whose tag holds the absolute file path; the cast and
				// the String cast rely on the adapter setting both.
				imageView = (ImageView)view;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				file = new File((String)imageView.getTag());
				// The authority is the package name plus ".fileprovider", so a provider with that
				// authority covering this folder must be declared in the manifest, or
				// getUriForFile throws.
				intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), "image/*");
				// Without this flag the external viewer cannot open the content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "onActivityResult1");
		// The requestCode and resultCode are not checked, so any returning activity triggers this
		// reload. A null list becomes an empty one so the adapter and the count still work.
		imageThumbUrls = FileTools.getUrls( "/DCIM/ObreNix/" , true);
		if (imageThumbUrls == null) {
			imageThumbUrls = new ArrayList<String>();
		}
		tvFileCount.setText(imageThumbUrls.size() + " files");
		
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// A fresh adapter replaces the old one rather than updating it, so the grid always matches
		// the re-read list.
		mImageAdapter = new LocalPhotoAdapter(getActivity(), mGridView, imageThumbUrls, width);
		mGridView.setAdapter(mImageAdapter);
		mImageAdapter.notifyDataSetChanged();
	}
}
