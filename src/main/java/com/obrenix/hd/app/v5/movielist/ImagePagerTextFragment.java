/*
 * Shows camera photos one per page, taking the page URLs from shared preferences that savePicPath
 * fills from the entity list. onCreate asks for the photo list when connected and registers the
 * connectivity and signal-strength receivers. When code 4660 reaches the handler, it saves the
 * URLs and builds the pager. If the saved flag is already set, onCreateView builds the pager at
 * once from earlier URLs. Delete sends a command through AmbaCommandHelper, and its reply comes
 * back via onReceiveMessage as code 1281, which rebuilds list, preferences and pager. While
 * resumed, a thread asks for the battery level every ten seconds, and replies update the battery
 * icon.
 */
package com.obrenix.hd.app.v5.movielist;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.service.DownloadService;

import com.tortetec.util.FileEntity;
import com.obrenix.app.R;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommand;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.setting.SettingActivity;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.MyToast;
import com.obrenix.hd.app.v5.util.NetConnectionUtil;
import com.obrenix.hd.app.v5.util.SavePicPathShard;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;
import com.obrenix.hd.app.ui.BaseFragment;
import com.obrenix.hd.app.v5.view.MyViewPager;

import java.util.List;

import org.json.JSONObject;

/**
 * Pages through the camera photo list with a counter, download and delete buttons, and Wi-Fi and
 * battery icons. Position, list, count and activity live in static fields, so every instance
 * shares the values from the last one constructed; onCreate points the activity at its current
 * host.
 */
public class ImagePagerTextFragment extends BaseFragment implements CameraMessageCallback {
	/**
	 * Host activity, used for dialogs, receivers, services and displayImage; every instance reads
	 * the value set last.
	 */
	private static ReviewsImageActivity context;
	public static List<FileEntity> entities;
	private MyViewPager advertPager;
	private static String prefsName;
	/**
	 * Page count returned by the adapter's getCount; set from the list size or from the saved
	 * length.
	 */
	private static int imageCount;
	private TextView advert_view_text;
	private SharedPreferences shared;
	/**
	 * Only ever set to true here, after the camera confirms a delete.
	 */
	public static boolean isDelete;
	/**
	 * Index the download and delete buttons act on; onPageSelected keeps it in step with the
	 * visible page.
	 */
	private static int currentPosition;
	private ImageAdapter mAdapter;
	private boolean isRun;
	private ImageView setting, down, wifi_level, power, delete;
	private AmbaCommandHelper mCommandHelper;
	private NetState receiver;
	private WifiSSReceiver wifiSSReceiver;
	/**
	 * Loop condition for the battery polling thread; onPause clears it so the loop stops after its
	 * current sleep.
	 */
	private boolean isAlive;
	/**
	 * Written by onReceiveMessage from a battery reply and read when code 13 reaches the handler.
	 */
	private boolean isAdapter;
	private int batteryLevel;
	/**
	 * Saved flag that a non-empty list was stored earlier, letting the pager be built before the
	 * new list arrives.
	 */
	private boolean isSecond;
	public ImagePagerTextFragment() {
	}

	/**
	 * Stores its arguments in the static fields. The list is kept by reference, not copied, so
	 * removals after a delete also change the caller's list.
	 */
	public ImagePagerTextFragment(Context context, String cacheName,
								  List<FileEntity> uris, int current) {
		this.context = (ReviewsImageActivity) context;
		currentPosition = current;
		prefsName = cacheName;
		imageCount = uris.size();
		this.entities = uris;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast fails with ClassCastException if the host is not a ReviewsImageActivity.
		context = (ReviewsImageActivity) getActivity();
		mCommandHelper = new AmbaCommandHelper(this);
		shared = SavePicPathShard.getSharedPreferences(prefsName,
				context);
		// Runs before the receivers exist, so the list request goes out even if the connection
		// dialog follows.
		getData();
		receiver = new ImagePagerTextFragment.NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
		// Called directly so the connection check also runs once at start-up; onReceive ignores
		// both arguments, so the null intent is harmless.
		receiver.onReceive(context, null);

		IntentFilter intent = new IntentFilter(
				WifiManager.RSSI_CHANGED_ACTION);
		// The constructor tries to set the icon, but wifi_level is still null before onCreateView,
		// so that first call returns early and the icon waits for the first RSSI broadcast.
		wifiSSReceiver = new WifiSSReceiver();
		context.registerReceiver(wifiSSReceiver, intent);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View adv_layout = inflater.inflate(R.layout.damage_adv_view,
				container, false);
		wifi_level = (ImageView) adv_layout.findViewById(R.id.wifi_status);
		power = (ImageView) adv_layout.findViewById(R.id.battery_status);
		advertPager = (MyViewPager) adv_layout
				.findViewById(R.id.advert_view_pager);
		advert_view_text = (TextView) adv_layout
				.findViewById(R.id.advert_view_text);
		setting = (ImageView) adv_layout.findViewById(R.id.setting);
		down = (ImageView) adv_layout.findViewById(R.id.down);
		delete = (ImageView) adv_layout.findViewById(R.id.delete);
		isSecond = SavePicPathShard
				.getIsSecend(shared);
		// Builds the pager right away from the URLs saved earlier, without waiting for the list
		// message.
		if (isSecond) {
			initSetup();
		}
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity.class);
				startActivity(intent);
			}
		});
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(MyResources.getString(context, R.string.downloading));
				// Downloads whichever file is at the shared position.
				startDownload(entities.get(currentPosition).getUrl(), entities.get(currentPosition).getName());
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		return adv_layout;
	}

	/**
	 * Confirming only sends the command; the list and pager change later, when the camera's reply
	 * reaches the handler as code 1281.
	 */
	private void showDeleteDialog() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint_edit)
				.setMessage(R.string.msg_delete_file)
				.setPositiveButton(R.string.setting_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								showToast(MyResources.getString(context, R.string.deleting));
								showLoadingUtil();

								// If the position has run past the end, say index 3 of a 3-item
								// list, it steps back to 2 and deletes that file, moving the
								// shared position as well.
								if (currentPosition < entities.size()) {
									mCommandHelper.sendDeleteFile(entities.get(currentPosition).getPath());
								} else {
									mCommandHelper.sendDeleteFile(entities.get(--currentPosition).getPath());
								}
							}
						})
				.setNegativeButton(R.string.setting_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
							}
						}).create().show();
	}

	/**
	 * Starts DownloadService with the URL and a flag extra; the transfer itself happens in the
	 * service.
	 */
	public void startDownload(String url, String name) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		intent.putExtra("fileUrl", url);
		intent.putExtra("flag", "startDownload");
		context.startService(intent);
	}

	private void initSetup() {
		// The page count is read back from preferences, so it matches the URLs the adapter loads,
		// but never past the end of the list. The offscreen limit equals the whole list, so every
		// page stays built.
		imageCount = Math.min(SavePicPathShard.getAdvertLength(shared), entities.size());
		// Runs again after every delete, so each call swaps in a fresh adapter and rebuilds all
		// pages.
		mAdapter = new ImageAdapter();
		advertPager.setAdapter(mAdapter);
		advertPager.setOffscreenPageLimit(imageCount);
		setCurrentPage();
		advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When a scroll settles, realigns the pager and counter with the stored position.
				if ((state == ViewPager.SCROLL_STATE_IDLE) && !isRun) {
					setCurrentPage();
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					if (isRun) {
					}

				}

			}

		});
	}

	/**
	 * Without a connection no request is made, and the pager shows only what preferences hold.
	 */
	private void getData() {
		if (NetConnectionUtil.isConn(context)) {
			// 4660: photo list message
			download(4660);
		}
	}

	/**
	 * Calls MyHandler.sendMessage on a new thread with the code and the shared list, keeping that
	 * work off the calling thread.
	 */
	public void download(final int what) {
		new Thread(new Runnable() {
			public void run() {
				MyHandler.sendMessage(what, entities, handler);
			}
		}).start();
	}

	/**
	 * Stores the count, then each URL under its index. imageCount must not exceed
	 * entities.size(), or get(i) throws.
	 */
	private void savePicPath() {
		SavePicPathShard.setAdvertLength(imageCount, shared);
		for (int i = 0; i < imageCount; i++) {
			SavePicPathShard.setAdvertId(i, entities.get(i).getUrl(),
					shared);
		}
	}

	/**
	 * Created during construction, so its messages run on the thread that built the fragment;
	 * every screen update from replies goes through here.
	 */
	Handler handler = new Handler() {

		public void handleMessage(final Message msg) {
			switch (msg.what) {
				// photo list loaded
				case 4660:
					// Count follows the fresh list, so savePicPath stores one URL per entity.
					imageCount = entities.size();
					savePicPath();
					// When the saved flag was set, onCreateView has already built the pager, so
					// only the notify below is needed.
					if (!isSecond){
						initSetup();
					}
					// Flag is stored only for a non-empty list, so an empty list makes the next
					// view wait for a fresh list.
					if (imageCount != 0) {
						SavePicPathShard.setIsSecend(true, shared);
					} else {
						SavePicPathShard.setIsSecend(false, shared);
					}
					mAdapter.notifyDataSetChanged();
					break;
				// refresh current page
				case 4658:
					setCurrentPage();
					break;
				// file deleted on camera
				case 1281:
					hideLoadingUtil();
					showToast(MyResources.getString(context, R.string.deleted));
					isDelete = true;
					// Example: deleting index 4 of 5 leaves 4 items. setCurrentPage then shows
					// "4/4" because 4 + 1 exceeds the size, and ViewPager limits the page to the
					// last one.
					entities.remove(currentPosition);
					imageCount = entities.size();
					savePicPath();
					initSetup();
					if (imageCount != 0) {
						SavePicPathShard.setIsSecend(true, shared);
					} else {
						SavePicPathShard.setIsSecend(false, shared);
					}
					mAdapter.notifyDataSetChanged();

					// No photos left, so the viewer closes.
					if (entities.size() == 0){
						context.finish();
					}
					break;
				// battery status
				case 13:
					// While charging, the charging icon shows whatever the level.
					if (isAdapter) {
						power.setImageResource(R.drawable.battery_charging);
					} else {
						// Level 30 gives battery_1. Below 25 also shows a toast each time a reply
						// arrives. Above 100, the icon is left unchanged.
						if (batteryLevel < 25) {
							power.setImageResource(R.drawable.battery_0);
							MyToast.makeText(context, MyResources.getString(context, R.string.low_power));
						} else if (batteryLevel < 50) {
							power.setImageResource(R.drawable.battery_1);
						} else if (batteryLevel < 75) {
							power.setImageResource(R.drawable.battery_2);
						} else if (batteryLevel <= 100) {
							power.setImageResource(R.drawable.battery_3);
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Pages read their URLs from preferences by index, not from the entity list, so savePicPath
	 * must run before pages are built.
	 */
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.advert_item_image,
					view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			try {
				// A failed image load is only printed; the page is still added, with an empty
				// image.
				context.displayImage(null, SavePicPathShard.getAdvertId(position,
						shared), imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key and the view are compared
			// directly.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept; the position comes from the static field instead.
			return null;
		}
	}

	/**
	 * The counter is one-based: position 2 of 10 shows "3/10".
	 */
	private void setCurrentPage() {
		advertPager.setCurrentItem(currentPosition);
		if (currentPosition + 1 <= entities.size()) {
			advert_view_text.setText(currentPosition + 1 + "/"
					+ entities.size());
		} else {
			advert_view_text.setText(currentPosition + "/" + entities.size());
		}

	}

	@Override
	public void onReceiveMessage(CameraMessage cameraMessage, JSONObject message) {
		if (message != null) {
			if (cameraMessage.getCommand() == AmbaCommand.AMBA_DEL_FILE) {
				MyHandler.sendMessage(1281, null, handler);
			} else if (cameraMessage.getCommand() == AmbaCommand.AMBA_GET_BATTERY_LEVEL) {
				// optInt gives 0 when "param" is missing, which leads to battery_0 and the
				// low-power toast; a missing "type" reads as "" and counts as not charging.
				batteryLevel = message.optInt("param");
				if (message.optString("type").equals("adapter")) {
					isAdapter = true;
				} else {
					isAdapter = false;
				}
				MyHandler.sendMessage(13, "", handler);
			}
		}
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {

	}

	@Override
	public void onReceiveNotification(JSONObject jsonObject) {

	}

	@Override
	public void onResume() {
		super.onResume();
		isAlive = true;
		// Each resume starts a new polling thread that asks for the level at once and then every
		// ten seconds.
		new Thread() {
			@Override
			public void run() {
				try {
					while (isAlive) {
						mCommandHelper.sendGetBatteryLevel();
						sleep(10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		isAlive = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoadingUtil();
		// Undoes both registrations made in onCreate.
		context.unregisterReceiver(receiver);
		context.unregisterReceiver(wifiSSReceiver);
	}

	/**
	 * With neither mobile nor Wi-Fi connected, it shows a dialog whose OK kills the app process.
	 * When the device reports no mobile network, only Wi-Fi is checked.
	 */
	private class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobNetInfo != null) {
				if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(MyResources.getString(context, R.string.camera_connect_stop));
					builder.setPositiveButton(MyResources.getString(context, R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
										android.os.Process.killProcess(android.os.Process.myPid());


								}
							}).show();
				}
			} else {
				if (wifiNetInfo.isConnected()) {

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(MyResources.getString(context, R.string.camera_connect_stop));
					builder.setPositiveButton(MyResources.getString(context, R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
										android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
				}
			}
		}
	}

	/**
	 * Maps the connection's RSSI to one of 8 levels and shows one of four icons for each pair of
	 * levels; level 5 shows wifi_3. With no BSSID, it shows the no-Wi-Fi icon.
	 */
	private class WifiSSReceiver extends BroadcastReceiver {

		private WifiManager wifi;

		public WifiSSReceiver() {
			wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			changeWifiStatusIcon();
		}

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			changeWifiStatusIcon();
		}

		private void changeWifiStatusIcon() {
			// Before onCreateView there is no icon to update.
			if (wifi_level == null) return;

			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			if (wifiInfo.getBSSID() != null) {
				int level = WifiManager.calculateSignalLevel(
						wifiInfo.getRssi(), 8);
				WriteLogToDevice.writeLog("Main", "SS: " + level);
				switch (level) {
					case 0:
					case 1:
						wifi_level.setBackgroundResource(R.drawable.wifi_1);
						break;
					case 2:
					case 3:
						wifi_level.setBackgroundResource(R.drawable.wifi_2);
						break;
					case 4:
					case 5:
						wifi_level.setBackgroundResource(R.drawable.wifi_3);
						break;
					case 6:
					case 7:
						wifi_level.setBackgroundResource(R.drawable.wifi_4);
						break;
				}
			} else {
				wifi_level.setBackgroundResource(R.drawable.no_wifi);
			}
		}
	}
}
