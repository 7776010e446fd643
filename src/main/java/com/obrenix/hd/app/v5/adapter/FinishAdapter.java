/*
 * Shows finished downloads as rows of file names, each with a delete button that opens a
 * confirmation dialog. Confirming removes the database record through Dao, removes the entry from
 * the adapter's list, deletes the file of that name from a fixed directory and refreshes the rows.
 * The list object is shared with callers: getList returns it and setList swaps it.
 */
package com.obrenix.hd.app.v5.adapter;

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

/**
 * 下载完成列表的数据适配器，完成界面中下载列表数据的加载
 */
public class FinishAdapter extends BaseAdapter {


	private List<FileState> list = null;
	private LayoutInflater inflater = null;
	private Dao dao = null;
	private Context context;
	// 构造函数：需要传入上下文对象，文件名列表和Dao对象
	public FinishAdapter(Context context, List<FileState> list, Dao dao) {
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
		return position;
	}

	@Override
	public View getView(final int file_position, View convertView, ViewGroup parent) {
		// 用于缓存视图对象
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.finish_item, null);
			holder = new ViewHolder();
			holder.filename = (TextView) convertView
					.findViewById(R.id.local_filename);
			holder.delete = (ImageView) convertView.findViewById(R.id.local_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FileState fileState = list.get(file_position);
		final String name=fileState.getFileName();
		holder.filename.setText(fileState.getFileName());
		
		// A new listener is set on every bind, so a recycled row always acts on the item it
		// currently shows; name and position are captured at bind time.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog(name,file_position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView filename;

		public ImageView delete;

	}
	
	
	
	private void showConfirmDialog(final String name,final int file_position) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(MyResources.getString(context, R.string.hint));
		confirm.setMessage(MyResources.getString(context, R.string.deletesure)+ name+"？");
		confirm.setPositiveButton(MyResources.getString(context, R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除数据库记录
						dao.deleteFileState(name);
						// Removal by index relies on the position captured at bind;
						// notifyDataSetChanged below rebinds the rows so their captured positions
						// match the shortened list.
						list.remove(file_position);
						
						// 删除本地文件

						File file = new File("/mnt/sdcard/DCIM/ObreNix/"
								+ name);
						// The toast appears only when File.delete returns true; the database
						// record and list entry are already gone either way.
						if (file.delete()) 
							Toast.makeText(context,MyResources.getString(context,R.string.fileisdelete),Toast.LENGTH_SHORT).show();
						notifyDataSetChanged();
					}
				});
		// Cancel does nothing beyond the dialog's default dismissal.
		confirm.setNegativeButton(MyResources.getString(context, R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		confirm.create().show();
	}

	public List<FileState> getList() {
		return list;
	}

	/**
	 * Swapping the list does not refresh the view, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setList(List<FileState> list) {
		this.list = list;
	}
}
