/*
 * Shows a list of options chosen by the caller and returns the one picked, or in color mode
 * changes the app background color. The caller's intent gives the title key, the option keys, the
 * current value and the color flag. Keys that have a localized string are shown translated, and
 * the others are shown as given. A tap on a normal option returns its index and raw key with
 * SELECT_OPTION_CODE and closes the screen. In color mode a confirm dialog stores the chosen pair
 * of colors in GlobalApp and in preferences. After the first layout the list is sized to the
 * screen width minus padding, and its height is capped.
 */
package com.obrenix.hd.app.v5;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.adapter.DialogListAdapter;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.LanguageStringUtil;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends BaseActivity {
	private TextView dialog_title;
	private ListView dialog_list;
	private List<String> dialogList;
	private List<String> shownList;
	private DialogListAdapter dialogAdapter;
	private String titleKey;
	boolean isColor;
	private DialogActivity mContext;
	private WindowManager mWindowManager = null;
	private int displayWidth;
	/**
	 * Both values are pixels, since they go straight into LayoutParams.
	 */
	private int paddingWidth = 40;
	private int maxListHeight = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);

		initialize();
	}

	private void initialize() {
		mContext = this;
		GlobalApp.addEventActivity(mContext);
		mWindowManager = getWindowManager();
		// Screen width in pixels, used to size the list once it has been laid out.
		displayWidth = mWindowManager.getDefaultDisplay().getWidth();
		((LinearLayout) findViewById(R.id.app_bg)).setBackgroundColor(getResources().getColor(GlobalApp.BgColorLight));
		initView();
		initSetup();
	}

	private void initView() {
		dialog_title = (TextView) findViewById(R.id.set_title);
		dialog_list = (ListView) findViewById(R.id.set_list);
	}

	private void initSetup() {
		shownList = new ArrayList<String>();
		Intent intent = getIntent();
		titleKey = intent.getStringExtra(AppConstant.OPTION_NAME_KEY);
		String title = LanguageStringUtil.getRString(mContext, titleKey);
		dialog_title.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
		if (title.equals(""))
			dialog_title.setText(titleKey);
		else
			dialog_title.setText(title);
		isColor = intent.getBooleanExtra(AppConstant.OPTION_COLOR_KEY, false);
		if (!isColor) {
			// In list mode this extra must be present, since its size is read at once; in color
			// mode shownList stays empty and the adapter receives GlobalApp.ListBg instead.
			dialogList = (List<String>) intent.getSerializableExtra(AppConstant.SET_OPTION_KEY);
			for (int i = 0; i < dialogList.size(); i++) {
				String shownName = LanguageStringUtil.getRString(mContext, dialogList.get(i));
				if (shownName.equals(""))
					shownList.add(dialogList.get(i));
				else
					shownList.add(shownName);
			}
		}
		dialogAdapter = new DialogListAdapter(mContext, titleKey, shownList, GlobalApp.ListBg,
				intent.getStringExtra(AppConstant.OPTION_CURRENT_KEY), isColor);
		dialog_list.setAdapter(dialogAdapter);
		dialog_list.setOnItemClickListener(new DialogClickListener());
		dialog_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first so the sizing runs only once; the new layout params cause another
				// layout pass.
				dialog_list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(displayWidth - paddingWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog_list.setLayoutParams(layout);
				// Example: on a 1080-pixel-wide screen the list becomes 1040 wide, and a list
				// measured taller than 480 pixels is fixed at 480.
				if (dialog_list.getHeight() > maxListHeight) {
					layout = new LinearLayout.LayoutParams(displayWidth - paddingWidth, maxListHeight);
					dialog_list.setLayoutParams(layout);
				}

			}
		});
	}

	public class DialogClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			Intent intent = new Intent();
			// In color mode the built intent is not used, and the screen stays open behind the
			// confirm dialog.
			if (isColor) {
				showConfirmDialog(position);
				return;
			}
			intent.putExtra(AppConstant.OPTION_INDEX, position);
			// The caller receives the raw option key, not the translated text shown in the list.
			intent.putExtra(AppConstant.OPTION_KEY, dialogList.get(position));
			setResult(AppConstant.SELECT_OPTION_CODE, intent);
			finish();
		}

	}

	private void showConfirmDialog(final int position) {
		new AlertDialog.Builder(mContext).setMessage(MyResources.getString(mContext, R.string.base_color_change_msg))
				.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showToast(MyResources.getString(mContext, R.string.color_set_ok));
						showLoadingUtil();
						// The position indexes both ListBg and ListBgLight, so the two lists must
						// line up entry for entry.
						GlobalApp.BgColor = GlobalApp.ListBg.get(position);
						GlobalApp.BgColorLight = GlobalApp.ListBgLight.get(position);
						SharedPreferences.Editor editor = getSharedPreferences(AppConstant.APPBGCOLOR, MODE_PRIVATE).edit();
						editor.putInt(AppConstant.APPBGKEY, GlobalApp.ListBg.get(position));
						editor.putInt(AppConstant.APPBGKEYLIGHT, GlobalApp.ListBgLight.get(position));
						editor.commit();
						hideLoadingUtil();
						GlobalApp.removeEventActivity();
					}
				}).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
					// Cancel only closes the confirm dialog, and the color list stays open.
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}
}
