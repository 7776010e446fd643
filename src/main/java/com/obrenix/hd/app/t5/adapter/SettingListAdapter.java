/*
 * Shows each setting entity as a row holding a localized name and value. getView reuses or
 * inflates a row, then turns the entity's name and result keys into display text through
 * LanguageStringUtil. When the lookup returns an empty string, the raw key is shown instead. Names
 * that match one of four section-tab strings are coloured orange as headers, and all others white.
 * The constructor casts the given context to SettingActivity, so it must be one.
 */
package com.obrenix.hd.app.t5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.t5.setting.SettingActivity;
import com.obrenix.hd.app.v5.entity.SettingEntity;
import com.obrenix.hd.app.v5.util.LanguageStringUtil;
import com.obrenix.hd.app.v5.util.MyResources;

import java.util.List;

public class SettingListAdapter extends BaseAdapter{
	private List<SettingEntity> dataList;
	private LayoutInflater layoutInflater;
	private SettingActivity context;
	public SettingListAdapter(List<SettingEntity> dataList , Context context){
		this.dataList = dataList;
		this.layoutInflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.item_setting, null);
			holder.setting_name = (TextView)convertView.findViewById(R.id.setting_name);
			holder.setting_result = (TextView)convertView.findViewById(R.id.setting_result);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}		
		SettingEntity setting_entity = dataList.get(position);
		String name = setting_entity.getName();
		// The key wifi_ssid is looked up as wifi_ssid_name, and that suffixed form is also what is
		// shown if no string is found.
		if(name.equals("wifi_ssid")){
			name = name + "_name";
		}
		String name_rstring = LanguageStringUtil.getRString(context, name);
		// An empty lookup result means there is no string for this key, so for example an unknown
		// key "foo" is shown as "foo".
		if(name_rstring.equals("")){
			holder.setting_name.setText(name);
		}else{
			holder.setting_name.setText(name_rstring);
		}
		// The untranslated key is compared against the localized tab titles; a match marks the row
		// as a section header.
		if(name.equals(MyResources.getString(context, R.string.setting_tab_video)) || name.equals(MyResources.getString(context, R.string.setting_tab_photo)) 
				|| name.equals(MyResources.getString(context, R.string.setting_tab_camera)) || name.equals(MyResources.getString(context, R.string.setting_tab_device))){
			// The colour is set on every bind, not only for headers, so a recycled header row does
			// not stay orange.
			holder.setting_name.setTextColor(context.getResources().getColor(R.color.orange));
		}else{
			holder.setting_name.setTextColor(context.getResources().getColor(R.color.white));
		}
		// The result value goes through the same lookup-or-raw-key fallback as the name.
		String result_rstring = LanguageStringUtil.getRString(context, setting_entity.getResult());
		if(result_rstring.equals("")){
			holder.setting_result.setText(setting_entity.getResult());
		}else{
			holder.setting_result.setText(result_rstring);
		}

		return convertView;
	}
	
	private class ViewHolder{
		TextView setting_name;
		TextView   setting_result;
	}
	
}
