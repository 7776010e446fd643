package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for the Alibaba Cloud mobile feedback SDK (com.alibaba.sdk.android.feedback, not served
 * by any public registry). There is no feedback service here: the conversation is kept in this
 * process. The feedback fragment shows it and lets the user write; the unread count is the number
 * of messages from the service side that the fragment has not shown yet.
 */
public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";

    /** The activity that hosts the feedback fragment; set by the host, cleared by cleanActivity(). */
    public static Activity activity;

    private static FeedbackFragment feedbackFragment;

    /** One message of the conversation. */
    static class Message {
        final String text;
        final boolean fromUser;
        boolean read;

        Message(String text, boolean fromUser) {
            this.text = text;
            this.fromUser = fromUser;
            this.read = fromUser;
        }
    }

    static final List<Message> conversation = new ArrayList<Message>();

    /** The fragment to write feedback in (one per host, made on first call). */
    public static Fragment getFeedbackFragment() {
        if (feedbackFragment == null) {
            feedbackFragment = new FeedbackFragment();
        }
        return feedbackFragment;
    }

    /**
     * Calls onReady on the main thread once the fragment can be shown, or onError when there is no
     * host activity, no fragment to show, or no network to reach the service over.
     */
    public static void setFeedbackFragment(final Callable<?> onReady, final Callable<?> onError) {
        final boolean ready = activity != null && feedbackFragment != null && online(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ready) {
                        onReady.call();
                    } else {
                        onError.call();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "feedback callback failed", e);
                }
            }
        });
    }

    private static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The service side: an answer of the feedback team arrives; it stays unread until the feedback
     * fragment shows it. (Nothing in the app calls this; a test plays the service with it.)
     */
    public static void receiveReply(String text) {
        synchronized (conversation) {
            conversation.add(new Message(text, false));
        }
    }

    public static void cleanFeedbackFragment() {
        feedbackFragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }

    /** Reports how many service messages have not been shown yet. */
    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        int count = 0;
        synchronized (conversation) {
            for (Message m : conversation) {
                if (!m.read) {
                    count++;
                }
            }
        }
        callback.onSuccess(count);
    }
}
