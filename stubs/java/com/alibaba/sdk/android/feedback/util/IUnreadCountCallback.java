package com.alibaba.sdk.android.feedback.util;

/**
 * Stand-in for the Alibaba Cloud mobile feedback SDK's unread-count callback (not served by any
 * public registry).
 */
public interface IUnreadCountCallback {
    void onSuccess(int count);

    void onError(int code, String msg);
}
