/*
 * When started, creates a Handler and passes it to an SDKEvent, then calls addEventListener with
 * 65. Every message that reaches the handler shows a warning dialog on the current app held by
 * GlobalApp. A new Handler binds to the calling thread's Looper, so the start method must run on a
 * thread that has one.
 */
package com.obrenix.hd.app.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrenix.app.R;
import com.obrenix.app.controller.SDKEvent;

public class ExceptionCheck {

	private Handler exceptionHandler;
	public ExceptionCheck(){}

	public void startExceptionCheck(){
		// Each call makes a new handler and registers another listener.
		exceptionHandler=new Handler(){
    	   public void handleMessage(Message msg){
    		   Log.e("tigertiger", "handleMessage");
    		   // The message's contents are not read, so every message shows the same warning.
    		   new AlertDialog.Builder(GlobalApp.getInstance().getCurrentApp())
                  .setIcon(R.drawable.warning)
                  .setTitle(R.string.warning_title)
                  .setMessage(R.string.event_stream_abnormal)
                  .setPositiveButton(R.string.ok,
                     new DialogInterface.OnClickListener()
                     {
                      // Pressing OK closes the dialog; it is built not cancelable, so OK is the
                      // only way to close it.
                      public void onClick(DialogInterface dialog, int whichButton)
                      {

                      }
                     }
                  )
                  .setCancelable(false)
                  .create()
                  .show();
    	   }
       };
       SDKEvent sdk;
       sdk=new SDKEvent(exceptionHandler);
       sdk.addEventListener(65);
	}
}
