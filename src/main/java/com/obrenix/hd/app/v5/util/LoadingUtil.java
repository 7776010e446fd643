/*
 * Shows a loading overlay as its own application window through WindowManager and animates it by
 * swapping twelve frame drawables. showWaiting inflates the overlay, creates a Handler and starts
 * a background thread that posts frame indexes. The Handler sets the matching drawable on the
 * image. hideWaiting clears isWaiting and removes the view. The thread stops once isWaiting is
 * false or the view is replaced, and the Handler stops setting frames once isWaiting is false.
 */
package com.obrenix.hd.app.v5.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obrenix.app.R;

public class LoadingUtil {
    private static final String TAG = "loading_mainActivity";
    WindowManager mWindowManager;
    private Context context;
    private View waitView;
    private ImageView img_loading;
    /**
     * Read by the caller's thread, the frame thread and the Handler. It is set true before the
     * window is added and set false on hide or on failure.
     */
    private boolean isWaiting = false;
    private Handler handler;
    /**
     * Frame order for the animation. A message's what field is an index into this array.
     */
    private int ids[] = {R.drawable.loading_01, R.drawable.loading_02, R.drawable.loading_03, R.drawable.loading_04,
            R.drawable.loading_05, R.drawable.loading_06, R.drawable.loading_07, R.drawable.loading_08,
            R.drawable.loading_09, R.drawable.loading_10, R.drawable.loading_11, R.drawable.loading_12};

    public boolean isShowWaiting() {
        return isWaiting;
    }

    public LoadingUtil(Context context) {
        this.context = context;
    }


    /**
     * With showAll, the window is full-screen and watches outside touches. Otherwise it is neither
     * touchable nor focusable, so touches go to the app below. Both variants keep the screen on.
     */
    public final void showWaiting(boolean showAll) {
        isWaiting = true;
        try {
            WindowManager.LayoutParams lp;
            if (showAll) {
                lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
            } else {
                lp = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }
            mWindowManager = (WindowManager) context.getSystemService("window");
            // Inflation, the Handler and the frame thread happen only when no view is held.
            // hideWaiting nulls waitView, so each show after a hide starts fresh. A view passed to
            // the two-argument constructor skips this block, so no frames are played.
            if (waitView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
                waitView = inflater.inflate(R.layout.loading_update, null);
                img_loading = (ImageView) waitView.findViewById(R.id.img_loading_update);

                // The no-argument Handler binds to the calling thread's Looper, so frames are set
                // on that thread. On a thread without a Looper the constructor throws, and the
                // catch clears isWaiting.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isWaiting) {
                            img_loading.setImageDrawable(getDrawable(msg.what));
                        }
                    }
                };

                play();
            }

            // addView throws if waitView is already attached. The catch then clears isWaiting,
            // which also ends the frame thread.
            mWindowManager.addView(waitView, lp);
        } catch (Throwable throwable) {
            isWaiting = false;
            Log.e(TAG, "[showWaiting]");
        }
    }

    private Drawable getDrawable(int id) {
        // id comes from play as 0 to 11, so it always indexes ids.
        return context.getResources().getDrawable(ids[id]);
    }

    // Cycles through the loading frames every 100 ms while waiting
    private void play() {
        final View shown = waitView;
        new Thread() {
            @Override
            public void run() {
                // 12 frames at 100 ms each make one cycle every 1.2 s. The loop ends once
                // isWaiting is false or its view has been hidden (a later showWaiting starts its
                // own thread).
                while (isWaiting && shown == waitView) {
                    for (int i = 0; i < ids.length; i++) {
                        if (isWaiting && shown == waitView) {
                            handler.sendEmptyMessage(i);
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    public final void hideWaiting() {
        // Cleared first so the frame thread and the Handler stop even if removal fails.
        isWaiting = false;
        try {
            if (waitView != null) {
                mWindowManager = (WindowManager) context.getSystemService("window");
                mWindowManager.removeView(waitView);
                // Nulling the view ends the frame thread's loop, which runs only while its own
                // view is still waitView.
                waitView = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(TAG, "[showWaiting]", throwable);
        }
    }

    public LoadingUtil(Context context, View v) {
        this.context = context;
        this.waitView = v;
    }
}
