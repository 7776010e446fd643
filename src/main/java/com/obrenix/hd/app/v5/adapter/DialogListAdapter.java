/*
 * Binds a list of choice strings or colour swatches to single-line rows for a dialog. The
 * constructor fixes the mode, the source lists and the title that picks the per-row formatting.
 * getView then either paints a colour row or formats a text row, giving the entry equal to
 * currentName the selected text colour. In text mode currentName can be overwritten during
 * binding, so that state carries from one row to the next.
 */
package com.obrenix.hd.app.v5.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.DialogActivity;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.LanguageStringUtil;
import com.obrenix.hd.app.v5.util.MyResources;

import java.util.List;

/**
 * Option list for a choice dialog. In colour mode the rows come from listColor, and their labels
 * come from GlobalApp.ListBgName at the same index. Otherwise the rows come from dataList.
 */
public class DialogListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<String> dataList;
	private List<Integer> listColor;
	private String title;
	private String currentName;
	private DialogActivity context;
	private boolean isColor;

	public DialogListAdapter(final Context context, String title,
			List<String> listValues, final List<Integer> listColor,
			String currentName, boolean isColor) {
		this.title = title;
		this.currentName = currentName;
		this.isColor = isColor;
		this.dataList = listValues;
		this.listColor = listColor;
		layoutInflater = LayoutInflater.from(context);
		// The cast requires the caller's context to be a DialogActivity; any other Context throws
		// ClassCastException here.
		this.context = (DialogActivity) context;
	}

	@Override
	public int getCount() {
		// The flag picks the list that drives the row count. In colour mode GlobalApp.ListBgName
		// needs at least as many entries as listColor.
		if (isColor) {
			return listColor.size();
		}
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		if (isColor) {
			return listColor.get(position);
		}
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder lh;

		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			lh = new ViewHolder();

			convertView = layoutInflater.inflate(
					R.layout.dialog_textview_item, null);

			lh.name = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(lh);
		} else {
			lh = (ViewHolder) convertView.getTag();
		}
		if (isColor) {
			lh.name.setText(GlobalApp.ListBgName.get(position));
			// The integer in listColor is passed on as a drawable resource id for the row
			// background.
			lh.name.setBackgroundDrawable(MyResources.getDrawable(context,
					listColor.get(position).intValue()));

		} else {

			String name = dataList.get(position);
			Log.e("", "namenamenamename= " + name + ",title = " + title);
			String off = MyResources.getString(context, R.string.off);
			if (title.equals("loop_back")
					&& !name.equals(off)) {
				if (name.equals(currentName)) {
					lh.name.setTextColor(MyResources.getColor(context,
							AppConstant.TEXT_COLOR_SELECT));
				} else {
					lh.name.setTextColor(MyResources.getColor(context,
							AppConstant.TEXT_COLOR_DEFAULT));
				}
				// The seconds unit string in the option text is shown as the minutes string, while
				// the selected colour is still decided on the unchanged name.
				lh.name.setText(name.replace(MyResources.getString(context, R.string.sec),
						MyResources.getString(context, R.string.min)));
			} else if (title.equals("photo_burst")
					&& !name.equals(off)) {
				if (name.equals(currentName)) {
					lh.name.setTextColor(MyResources.getColor(context,
							AppConstant.TEXT_COLOR_SELECT));
				} else {
					lh.name.setTextColor(MyResources.getColor(context,
							AppConstant.TEXT_COLOR_DEFAULT));
				}
				lh.name.setText(name.replace(MyResources.getString(context, R.string.sec),
						"photos"));
			} else {

				// The resolved name is written back to the field, so later rows and later getView
				// calls compare against it; an empty result keeps the previous value.
				String rName = LanguageStringUtil.getRString(context,
						currentName);
				if (!rName.equals("")) {
					currentName = rName;
				}
				if (name.equals(currentName)) {
					lh.name.setTextColor(MyResources.getColor(context,
							AppConstant.TEXT_COLOR_SELECT));
				} else {
					lh.name.setTextColor(MyResources.getColor(context,
							AppConstant.TEXT_COLOR_DEFAULT));
				}

				if (title.equals("photo_size")) {
					// The cut uses the length before the parentheses are removed: a 20-character
					// name with one pair becomes 18 characters, and the first 14 are kept. Names
					// shorter than six characters make substring throw.
					lh.name.setText(name.replace("(", "").replace(")", "")
							.substring(0, name.length() - 6));
				} else {
					lh.name.setText(name);
				}
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}
}
