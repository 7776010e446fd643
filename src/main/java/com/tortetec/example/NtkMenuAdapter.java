/*
 * Shows each string of the list as one row, inflating simple_spinner_item only for new views,
 * keeping its text1 view in a ViewHolder tag, and using the position as item id.
 */
package com.tortetec.example;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenix.app.R;

import java.util.List;

public class NtkMenuAdapter extends BaseAdapter {
	private List<String> listAll;
	private MenuActivity context;

	public NtkMenuAdapter(Context context, List<String> listAll) {
		// The context must be a MenuActivity, otherwise the cast throws.
		this.context = (MenuActivity) context;
		this.listAll = listAll;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return listAll == null?0:listAll.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listAll.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		public TextView text1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_spinner_item, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text1.setText(listAll.get(position));
		return convertView;
	}
	
}
