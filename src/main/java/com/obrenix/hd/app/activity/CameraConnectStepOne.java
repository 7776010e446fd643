/*
 * First page of the camera connection wizard, navigated by swiping. Touches on the step layout go
 * through a GestureDetector; a leftward fling opens CameraConnectStepTwo with a slide animation
 * and a rightward fling finishes this page. The other gesture callbacks do nothing and return
 * false.
 */
package com.obrenix.hd.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.ExitApp;
import com.obrenix.hd.app.common.GlobalApp;

public class CameraConnectStepOne extends Activity   implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private GestureDetector mGestureDetector;
    /**
     * Minimum horizontal travel in pixels for a fling to count; minVelocity 0 accepts any fling
     * with nonzero horizontal speed.
     */
    private int horizontalMinDistance = 20;
    private int minVelocity         = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.connect_wizard_step_1);

		GlobalApp.getInstance().setCurrentApp(this);
		ExitApp.getInstance().addActivity(this);
		
		mGestureDetector = new GestureDetector(this, this);
		
		LinearLayout lineOne = (LinearLayout) this.findViewById(R.id.lineStepOne);
		
		lineOne .setOnTouchListener(this);
		
		// onDown returns false, so the detector does not claim the down event. A long-clickable
		// view consumes it itself, which keeps the following move and up events coming to onTouch
		// so flings are still detected.
		lineOne.setLongClickable(true);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: down at x=300 and up at x=250 gives 50 > 20, a leftward swipe to the next step;
		// the mirror-image swipe closes this page.
		if (e1.getX() - e2.getX() > horizontalMinDistance 
				&& Math.abs(velocityX) > minVelocity) {
			
			Intent intent = new Intent(CameraConnectStepOne.this, CameraConnectStepTwo.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
			
		} else if (e2.getX() - e1.getX() > horizontalMinDistance 
				&& Math.abs(velocityX) > minVelocity) {
			CameraConnectStepOne.this.finish();
		}		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
