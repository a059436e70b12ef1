package com.ss.union.sdk.push.callback;

import android.content.Context;
import android.net.Uri;

/**
 * Told when the user clicks a push notification.
 */
public interface OnNotificationClickListener {

    void onNotificationClick(Context context, int type, String title, String text, String imageUrl, Uri uri, long id);
}
