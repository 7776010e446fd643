package com.obrenix.app.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;

/**
 * The Class WifiSSReceiver is use to manage signal strength of wifi connection.
 * On each received broadcast it updates the signal strength icon.
 */
public class WifiSSReceiver extends BroadcastReceiver {
	
	/** The wifi. */
	private WifiManager wifi;
	
	/** The m context. */
	private Context mContext;

	/** The wifi status. */
	private ImageView wifiStatus;
	
	/**
	 * Instantiates a new wifi ss receiver.
	 *
	 * @param context the context used to obtain the wifi service
	 * @param status the image view showing the signal strength
	 */
	public WifiSSReceiver(Context context, ImageView status) {
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mContext = context;
		wifiStatus = status;
		// Set the icon at once so it is correct before the first broadcast arrives.
		changeWifiStatusIcon();
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast refreshes the icon, whatever the intent's action.
		changeWifiStatusIcon();
	}

	/**
	 * Change wifi status icon.
	 */
	private void changeWifiStatusIcon(){
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		// A null BSSID means no network is associated, so the icon is left as it was.
		if (wifiInfo.getBSSID()!= null)
		{
			// Eight levels give 0 to 7, and each pair maps to one of four icons, so level 5 shows
			// wifi_3.
			int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 8);
			WriteLogToDevice.writeLog("Main", "SS: " + level);
			switch(level){
			case 0: case 1:
				wifiStatus.setBackgroundResource(R.drawable.wifi_1);
				break;
			case 2: case 3:
				wifiStatus.setBackgroundResource(R.drawable.wifi_2);
				break;
			case 4: case 5:
				wifiStatus.setBackgroundResource(R.drawable.wifi_3);
				break;
			case 6: case 7:
				wifiStatus.setBackgroundResource(R.drawable.wifi_4);
				break;
			}
		}
	}
}
