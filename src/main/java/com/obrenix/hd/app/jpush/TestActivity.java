/*
 * Shows the title and alert text of an opened push notification in one full-screen TextView built
 * in code, replacing the placeholder text whenever a launching intent is present.
 */
package com.obrenix.hd.app.jpush;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class TestActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("", "用户自定义打开的Activity");
		TextView tv = new TextView(this);
		tv.setText("用户自定义打开的Activity");
		if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			// Missing title or alert extras appear as the text null.
			tv.setText("Title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE) + "  Content : " + bundle.getString(JPushInterface.EXTRA_ALERT));
		}
		addContentView(tv, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

}
