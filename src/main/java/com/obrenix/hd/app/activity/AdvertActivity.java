/*
 * Full-screen advert with a countdown that leads to Main. A daemon Timer posts message 999 once
 * per second to MyTimerHandler, which lowers time on the main thread, shows it, and at zero
 * cancels the timer, starts Main and finishes. The close button takes the same exit early, and
 * onDestroy cancels the timer and drops queued ticks.
 */
package com.obrenix.hd.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertActivity extends Activity{
	TextView timeView;
	Timer countdownTimer;
	MyTimerHandler mainTimerHandler;
	/**
	 * Seconds left. The first tick fires at once, so the display goes from 6 to 5 almost
	 * immediately; ticks at 0 s through 5 s bring it to 0, so Main opens after about five seconds.
	 */
	int time = 6;//default 6s
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_advert);
		ImageView imageView = (ImageView) findViewById(R.id.advert);
		ImageView closeView = (ImageView) findViewById(R.id.close);
		timeView = (TextView) findViewById(R.id.time);
		timeView.setText(""+time);
		
		mainTimerHandler = new MyTimerHandler();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				sendTimerMsg(999, 1);
			}
		};
		
		if(countdownTimer != null)
			countdownTimer.cancel();
		// true makes the timer thread a daemon, so it does not keep the process alive.
		countdownTimer = new Timer(true);
		countdownTimer.schedule(task, 0, 1000);
		
		
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(countdownTimer != null)
					countdownTimer.cancel();
				
				Intent intent = new Intent(AdvertActivity.this,Main.class); 
				startActivity(intent);
				AdvertActivity.this.finish();
			}
		});
		
		
	}
	
	/**
	 * Called from the timer thread; the handler moves the update onto the main thread, where
	 * timeView may be changed.
	 */
	private void sendTimerMsg(int what ,int arg1) {
		mainTimerHandler.obtainMessage(what, arg1, 0).sendToTarget();
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(countdownTimer != null)
			countdownTimer.cancel();
		// Removes ticks already queued, so none reaches the handler after the activity is gone.
		mainTimerHandler.removeMessages(999);
	}
	
	private class MyTimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 999:
				--time;
				timeView.setText(""+time);
				if(time == 0){
					if(countdownTimer != null)
						countdownTimer.cancel();
					
					AdvertActivity.this.startActivity(new Intent(AdvertActivity.this,Main.class));
					AdvertActivity.this.finish();
				}
				break;
			}
				
		}
	}

}
