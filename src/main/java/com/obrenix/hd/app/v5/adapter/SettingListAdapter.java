/*
 * Lists settings as rows of a name and a value. Both the name and, in the general case, the value
 * go through LanguageStringUtil.getRString and fall back to the raw text when it returns an empty
 * string. The photo_size, loop_back and photo_burst values each get their own formatting.
 */
package com.obrenix.hd.app.v5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.entity.SettingEntity;
import com.obrenix.hd.app.v5.setting.SettingActivity;
import com.obrenix.hd.app.v5.util.LanguageStringUtil;
import com.obrenix.hd.app.v5.util.MyResources;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<SettingEntity> dataList;

	private SettingActivity context;

	public SettingListAdapter(List<SettingEntity> listValues, Context context) {
		this.dataList = listValues;
		layoutInflater = LayoutInflater.from(context);
		// The context must be a SettingActivity, or the cast throws ClassCastException.
		this.context = (SettingActivity) context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder lh;

		if (convertView == null) {
			lh = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.item_setting,
					null);

			lh.setting_name = (TextView) convertView
					.findViewById(R.id.setting_name);
			lh.setting_result = (TextView) convertView
					.findViewById(R.id.setting_result);
			convertView.setTag(lh);
		} else {
			lh = (ViewHolder) convertView.getTag();
		}
		SettingEntity settingEntity = dataList.get(position);

		String name = settingEntity.getName();
		String shownName = LanguageStringUtil.getRString(context, name);
		if (shownName.equals("")) {
			lh.setting_name.setText(name);
		} else {
			lh.setting_name.setText(shownName);
		}
		if (name.equals("photo_size")) {
			// The length is taken before stripping: a 20-character result with one pair of
			// parentheses becomes 18 characters, and the first 15 are kept. Results need at least
			// five characters.
			lh.setting_result.setText(settingEntity.getResult()
					.replace("(", "").replace(")", "")
					.substring(0, settingEntity.getResult().length() - 5));
		} else if (name.equals("loop_back")
				&& !settingEntity.getResult().equals("off")) {
			// Any value other than the literal off gets the minutes string appended, with no
			// separator added.
			lh.setting_result.setText(settingEntity.getResult()
					+ MyResources.getString(context, R.string.min));
		} else if (name.equals("photo_burst")
				&& !settingEntity.getResult().equals("off")) {
			lh.setting_result.setText(settingEntity.getResult() + " photos");
		} else {
			// Other values are translated when a matching string resource is found; otherwise they
			// are shown as stored.
			String shownResult = LanguageStringUtil.getRString(context,
					settingEntity.getResult());
			if (shownResult.equals("")) {
				lh.setting_result.setText(settingEntity.getResult());
			} else {
				lh.setting_result.setText(shownResult);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView setting_name;
		TextView setting_result;
	}
}
