/*
 * Shows the finished files recorded by Dao in a list and opens a tapped JPEG full screen. onCreate
 * sets the layout and creates the Dao once. Each onResume reloads the records, copies them into a
 * new list and rebuilds the adapter, so changes made elsewhere appear on return. A click reads the
 * file name from the row and resolves it under a fixed storage folder.
 */
package com.obrenix.hd.app.v5.filemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.adapter.FinishAdapter;
import com.obrenix.hd.app.v5.download.Dao;
import com.obrenix.hd.app.v5.entity.FileState;
import com.obrenix.hd.app.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinishActivity extends BaseActivity {

	private FinishActivity mContext;
	
	private Dao dao=null;
	private ListView listView = null;
	public List<FileState> fileList = null;
	private Button button;

	private FinishAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_download);
		
		mContext=this;
		dao=new Dao(this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	
		
		// A new list replaces the previous one on every resume, and only the name, URL and size of
		// each record are copied.
		fileList = new ArrayList<FileState>();
		List<FileState> localList = dao.fulfillFile();
		
		for (FileState state : localList) {
			FileState fileState = new FileState(state.getFileName(),
					state.getUrl(), state.getFileSize());
			fileList.add(fileState);
		}

		initUi();
	}
	
	
	private void initUi() {
		listView = (ListView) findViewById(R.id.listview);
		adapter = new FinishAdapter(this, fileList,dao);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv=(TextView)view.findViewById(R.id.local_filename);
	            String name=tv.getText().toString().trim();
	            // The path comes from the row label alone, so the tapped file must sit directly in
	            // this folder.
	            File file=new File("/mnt/sdcard/DCIM/ObreNix/"+name);
				// ".MP4" must be upper case; ".jpg" matches in any case. Any other name does nothing
				// on click.
				if(name.endsWith(".MP4")){
					if(file.isDirectory()){
						
					}
				}else if(name.toLowerCase().endsWith(".jpg")){
					Intent intent=new Intent(mContext, PhotoViewActivity.class);
					// The key url must match the one PhotoViewActivity reads with getStringExtra.
					intent.putExtra("url", file.toString());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	
}
