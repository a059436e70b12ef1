package com.ss.union.sdk.push.callback;

import android.content.Context;

/**
 * The push API a game calls: click and arrival listeners, the app icon's red badge, the
 * notification permission and the launcher activity.
 */
public interface IPushService {

    void setOnPushClickListener(OnNotificationClickListener listener);

    void setOnPushArriveListener(OnPushMessageArriveListener listener);

    void enableRedBadgeWithDefaultStrategy(Context context, boolean show);

    void setRedBadgeNumber(Context context, int num);

    boolean notificationPermissionEnable(Context context);

    void startLaunchActivity(Context context);
}
