/*
 * Lists finished items by file name and lets the user delete one through a confirm dialog. getView
 * inflates or reuses a row, binds the name and gives the delete icon a listener that captures this
 * row's name and position. On confirm, that position is removed from the shared list, the Dao
 * record and the file are deleted, and notifyDataSetChanged rebinds the rows with their new
 * positions.
 */
package com.obrenix.hd.app.t5.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.download.Dao;
import com.obrenix.hd.app.v5.entity.FileState;
import com.obrenix.hd.app.v5.util.MyResources;

import java.io.File;
import java.util.List;

public class FinishAdapter extends BaseAdapter {
	/**
	 * Backing data: the exact list handed to the constructor or setList, read by getView and
	 * shrunk in place on delete.
	 */
	private List<FileState> list = null;
	private LayoutInflater inflater = null;  
	private Dao dao = null; 
	
	private Context context;
	
	public FinishAdapter(Context context,List<FileState> list,Dao dao) {  
        inflater = (LayoutInflater) context  
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        this.list = list;  
        this.dao = dao;  
        this.context = context;
    } 
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after any delete.
		return position;
	}

	@Override
	public View getView(final int file_position, View view, ViewGroup parent) {
	    ViewHolder holder;
	    FileState state;
		// A null view means there is no recycled row, so one is inflated and its child lookups are
		// cached in a ViewHolder tag; a reused row takes its holder from the tag instead.
		if (view == null) {
			view = inflater.inflate(R.layout.finish_item, null);
			holder = new ViewHolder();
			holder.filename = (TextView) view
					                .findViewById(R.id.local_filename);
			holder.delete = (ImageView)view.findViewById(R.id.local_delete);
			// 其他视图逐一设置下 步骤与TextView一样
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		state = list.get(file_position);
		
		final String name = state.getFileName();
	    

		holder.filename.setText(state.getFileName());
		// Each bind sets a fresh listener, so a recycled row always deletes the item it now shows,
		// using the name and position captured for this bind.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog(name,file_position);
				
			}
		});
		return view;
	}
	
	private void showConfirmDialog(final String name, final int file_position){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(MyResources.getString(context, R.string.hint));
		// The message is the localized prompt followed directly by the file name and a full-width
		// question mark.
		dialog.setMessage(MyResources.getString(context, R.string.deletesure)+name+"？");
		dialog.setPositiveButton(MyResources.getString(context, R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The stored record, the list entry and the file under the DCIM ObreNix folder are
				// all removed. The list entry goes even when the file delete returns false.
				dao.deleteFileState(name);
				list.remove(file_position);
				File file = new File("/mnt/sdcard/DCIM/ObreNix/"+name);
				boolean deleted = file.delete();
				if(deleted){
					Toast.makeText(context, MyResources.getString(context, R.string.fileisdelete), Toast.LENGTH_SHORT).show();
				}
				// Rebinds the visible rows, so their delete listeners pick up the shifted
				// positions.
				notifyDataSetChanged();
			}
		});
		dialog.setNegativeButton(MyResources.getString(context, R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.create().show();
	}

	public List<FileState> getList() {
		return list;
	}

	public void setList(List<FileState> list) {
		
		this.list = list;
	}

	class ViewHolder {
		//文件名
		public  TextView filename;
		//是否删除
		public ImageView delete;
		
	}
}
