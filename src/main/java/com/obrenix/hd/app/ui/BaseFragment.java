/*
 * Common base for fragments that mirrors BaseActivity: title text, activity-launch shortcuts,
 * toasts, and LoadingUtil and LoadingView helpers. It also provides one reusable Dialog sized to
 * the screen width minus a margin. onCreate records the display width that showDialog relies on,
 * so showDialog depends on onCreate having run. initializeLoadingView must be called before
 * showLoading, showLoadingAgain and hideLoading.
 */
package com.obrenix.hd.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.LoadingUtil;
import com.obrenix.hd.app.v5.util.LoadingView;
import com.obrenix.hd.app.v5.util.NetConnectionUtil;

public class BaseFragment extends Fragment {
	
	/**
	 * Extra name used by the String-valued startActivity and by startActivityForResult.
	 */
	private final String KEY = "key";
	public static final int REQUEST_CODE = 123;
	private Dialog mDialog;
	private View mDialogView = null;
	/**
	 * These defaults hold until onCreate replaces displayWidth with the real display width;
	 * nothing here updates displayHeight.
	 */
	public int displayWidth = 320;
	public int displayHeight = 480;
	private WindowManager mWindowManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWindowManager = getActivity().getWindowManager();
		displayWidth = mWindowManager.getDefaultDisplay().getWidth();
	}
	
	/**
	 * 
	 * @param title
	 *            显示的标题
	 */
	public void initializeTitle(View view, String title) {
		TextView tvTitle = (TextView) view.findViewById(R.id.title_text);
		tvTitle.setText(title);
	}
	
	/**
	 * 显示dialog
	 */
	public void showDialog(View view, int margin) {
		// The Dialog and its window settings are built once and then reused; later calls only
		// replace the content view. The window width is fixed when the dialog is created, so a
		// different margin on a later call changes only the content's LayoutParams. For example,
		// with displayWidth 1080 and margin 80, the window and the content are both 1000 px wide.
		this.mDialogView = view;
		if (mDialog == null) {
			mDialog = new Dialog(getActivity());
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setBackgroundDrawableResource(R.color.black_light);
			lp.width = displayWidth-margin;
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			dialogWindow.setAttributes(lp);
			dialogWindow.setWindowAnimations(android.R.style.Animation_Dialog);
		}
		
		mDialog.setContentView(mDialogView, new LinearLayout.LayoutParams(
				displayWidth-margin, LinearLayout.LayoutParams.WRAP_CONTENT));
		mDialog.show();
	}

	/**
	 * 隐藏dialog
	 */
	public void hideDialog() {
		// showDialog must have run first, because mDialog is null until then.
		mDialog.dismiss();
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param class_name
	 *            要启动的Activity类
	 */
	public void startActivity(Activity context, Class<?> class_name) {
		Intent intent = new Intent(context, class_name);
		startActivity(intent);
	}

	/**
	 * 
	 * @param class_name
	 *            要启动的Activity类
	 * @param bundle
	 *            bundle对象，用于传递数据
	 */
	public void startActivity(Class<?> class_name, Bundle bundle) {
		Intent intent = new Intent(getActivity(), class_name);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * @param class_name
	 *            要启动的Activity类
	 */
	public void startActivity(Class<?> class_name) {
		Intent intent = new Intent(getActivity(), class_name);
		startActivity(intent);
	}

	/**
	 * 
	 * @param class_name
	 * @param value
	 */
	public void startActivity(Class<?> class_name, String value) {
		Intent intent = new Intent(getActivity(), class_name);
		intent.putExtra(KEY, value);
		startActivity(intent);
	}
	
	/**
	 * if need get result
	 * @param class_name
	 * @param requestCode
	 * @param value
	 */
	public void startActivityForResult(Class<?> class_name, int requestCode, String value) {
		Intent intent = new Intent(getActivity(), class_name);
		intent.putExtra(KEY, value);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 判断是否有网络连接
	 * 
	 * @return
	 */
	public boolean isNetwork() {
		return NetConnectionUtil.isConn(getActivity());
	}

	public void showToast(String msg) {
		try {
			// No toast is shown while the fragment is detached and getActivity returns null; any
			// exception is caught and printed.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LoadingUtil loadingUtil;
	
	private void initializeLoadingUtil() {
		if (this.loadingUtil == null) {
			this.loadingUtil = new LoadingUtil(getActivity());
		}
	}
	
	/**
	 * message is ignored. The LoadingUtil is created on the first call.
	 */
	public void showLoadingUtil(String message) {
		initializeLoadingUtil();
		loadingUtil.showWaiting(false);
	}
	
	public void showLoadingUtil() {
		showLoadingUtil(null);
	}
	
	public void hideLoadingUtil() {
		// Unlike the BaseActivity version, this creates the LoadingUtil if it is still missing, so
		// hiding also works before any show.
		initializeLoadingUtil();
		loadingUtil.hideWaiting();
	}
	
	/**
	 * Returns false when no LoadingUtil exists yet, without creating one.
	 */
	public boolean isShowLoadingUtil() {
		if (loadingUtil != null) {
			return loadingUtil.isShowWaiting();
		}
		return false;
	}

	private LoadingView loading;
	private FrameLayout loadingView;
	/**
	 * 初始化加载视图
	 * @param view
	 * @param listener
	 */
	protected void initializeLoadingView(View view, View.OnClickListener listener) {
		loading = new LoadingView(getActivity());
		loadingView = (FrameLayout) view.findViewById(R.id.loading_view);
		loadingView.addView(loading.getLoadingView());
		loading.setLoadingAgainListener(listener);
	}
	public void showLoading() {
		loading.showLoading();
		// Unlike in BaseActivity, this also makes the loading_view container visible.
		loadingView.setVisibility(View.VISIBLE);
	}
	public void showLoadingAgain() {
		showLoadingAgain("");
	}
	public void showLoadingAgain(String msg) {
		loading.showAgain(msg);
		loadingView.setVisibility(View.VISIBLE);
	}
	/**
	 * listView is not used. tip goes to the loading view and tips is shown as a toast.
	 */
	public void showLoadingAgain(String tip, String tips, ListView listView) {
		loading.showAgain(tip);
		loadingView.setVisibility(View.VISIBLE);
		showToast(tips);
	}
	public void hideLoading() {
		loading.hideLoading();
	}

	/**
	 * Empty hook that subclasses can override to set a background on their view.
	 */
	public void initBg(View view) {
	}
}
