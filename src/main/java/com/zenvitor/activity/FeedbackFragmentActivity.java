/*
 * Hosts the feedback screen. onCreate shows a progress dialog, registers this activity with
 * FeedbackAPI, and passes two callbacks: one swaps the feedback fragment into R.id.content when
 * loading succeeds, the other swaps in an ErrorFragment when it fails. onDestroy releases both
 * references held by FeedbackAPI.
 */
package com.zenvitor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zenvitor.videocut.PDUtils;
import com.obrenix.app.R;

import java.util.concurrent.Callable;

public class FeedbackFragmentActivity extends AppCompatActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_feedback);
        PDUtils.showProgressDialog(this, getString(R.string.please_wait));
        FeedbackAPI.activity = this;
        mContext = FeedbackFragmentActivity.this;
        // Both callbacks share this one transaction, and a FragmentTransaction can be committed
        // only once, so just one of them may run it.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The fragment is fetched before the callbacks are registered, but it is added to the
        // layout only in the success callback.
        final Fragment feedback = FeedbackAPI.getFeedbackFragment();
        FeedbackAPI.setFeedbackFragment(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                PDUtils.closeProgressDialog();
                transaction.replace(R.id.content, feedback);
                transaction.commit();
                return null;
            }
        }, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                PDUtils.closeProgressDialog();
                ErrorFragment fragment = new ErrorFragment();
                transaction.replace(R.id.content, fragment);
                transaction.commit();
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static fragment and activity references, so FeedbackAPI does not keep this
        // destroyed activity.
        FeedbackAPI.cleanFeedbackFragment();
        FeedbackAPI.cleanActivity();
    }
}
