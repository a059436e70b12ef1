package com.ss.union.sdk.push.callback;

import android.content.Context;

/**
 * Told when a push message arrives.
 */
public interface OnPushMessageArriveListener {

    void onPushArrive(Context context, int type, String title, String text, String imageUrl, String openUrl, long id);
}
