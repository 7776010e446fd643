/*
 * Shows a portrait splash screen with the app's version under a logo that fades in over three
 * seconds, then opens ConnectAutoActivity and closes itself.
 */
package com.obrenix.hd.app.v5;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.ui.BaseActivity;

public class LogoSplashActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_logo_splash);
		initBg();
		TextView versionLabel = (TextView) findViewById(R.id.tvVersion);
		String pVersion;
		try {
			// Reads the version name from the app's own package entry; if the lookup fails, the
			// version becomes empty, so the label shows only the app_version prefix.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			pVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			pVersion = "";
		}
		versionLabel.setText(getResources().getString(R.string.app_version) + pVersion);
		ImageView logoIV = (ImageView) findViewById(R.id.logo);
		// Alpha goes from 0.1 to 1.0, so the logo starts faintly visible rather than fully hidden.
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(3000);
		logoIV.startAnimation(anim);

		// Move on to the connect screen once the logo has faded in
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent(LogoSplashActivity.this, ConnectAutoActivity.class);
				LogoSplashActivity.this.startActivity(intent);
				// Finishing the splash keeps it off the back stack, so pressing Back on the
				// connect screen does not return here.
				LogoSplashActivity.this.finish();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}
}
