/*
 * Delivers push clicks and arrivals to listeners, holding back the latest event of each kind while
 * no listener is set and replaying it once one is registered. Only one pending event per kind is
 * kept: a newer one overwrites it, and replay clears it. A click with no listener also starts the
 * app's launch activity, so the app can run, register its listener and receive the stored click.
 */
package com.ss.union.sdk.push.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ss.union.sdk.push.PushManager;
import com.ss.union.sdk.push.config.ArriveEntity;
import com.ss.union.sdk.push.config.ClickEntity;
import com.ss.union.sdk.push.callback.OnNotificationClickListener;
import com.ss.union.sdk.push.callback.OnPushMessageArriveListener;

public class PushDispatcher {

    private OnNotificationClickListener clickListener;
    /**
     * Holds the latest unhandled click; setClickListener replays it and then clears it.
     */
    private ClickEntity clickEntity;

    public void dispatchClick(Context context, int type, String title, String text, String imageUrl, Uri uri, long id) {
        if (clickListener != null) {
            clickListener.onNotificationClick(context, type, title, text, imageUrl, uri, id);
        } else {
            PushManager.logDebug("onNotificationClickListener is null...");
            clickEntity = new ClickEntity(context, type, title, text, imageUrl, id, uri);
            // Example: a tap on a notification while no listener is set stores the click and opens
            // the launcher activity, and the click is delivered once a listener is set.
            startLaunchActivity(context);
        }
    }

    public void setClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
        if (clickEntity != null) {
            PushManager.logDebug("current notificationClickEntity = " + clickEntity.toString());
            clickListener.onNotificationClick(clickEntity.context, clickEntity.type, clickEntity.title
                    , clickEntity.text, clickEntity.imageUrl, clickEntity.uri, clickEntity.id);
            clickEntity = null;
        }
    }

    private OnPushMessageArriveListener arriveListener;
    private ArriveEntity arriveEntity;

    public void dispatchArrive(Context context, int type, String title, String text, String imageUrl, String openUrl, long id) {
        if (arriveListener != null) {
            arriveListener.onPushArrive(context, type, title, text, imageUrl, openUrl, id);
        } else {
            PushManager.logDebug("onPushMessageArriveListener is null , wait to process stickyEvent... ");
            // Unlike a click, a buffered arrival does not launch the app; it waits for
            // setArriveListener.
            arriveEntity = new ArriveEntity(context, type, title, text, imageUrl, id, openUrl);
        }
    }

    public void setArriveListener(OnPushMessageArriveListener listener) {
        arriveListener = listener;
        if (arriveEntity != null) {
            PushManager.logDebug("current pushArriveEntity = " + arriveEntity.toString());
            arriveListener.onPushArrive(arriveEntity.context, arriveEntity.type, arriveEntity.title, arriveEntity.text, arriveEntity.imageUrl, arriveEntity.openUrl, arriveEntity.id);
            arriveEntity = null;
        }
    }

    public void startLaunchActivity(Context context) {
        try {
            Intent intent = buildLaunchIntent(context, context.getPackageName());
            // When no launch intent exists, startActivity receives null and throws; the catch only
            // logs it.
            context.startActivity(intent);
        } catch (Exception e) {
            PushManager.logError("startLaunchActivity error : " + e);
        }
    }

    private Intent buildLaunchIntent(Context context, String packageName) {
        Intent launchIntent = null;
        try {
            PackageManager pm = context.getPackageManager();
            // PackageManager returns null when the package has no launcher activity.
            launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                return null;
            }
            if (!launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            // Removes the package restriction from the intent returned by PackageManager.
            launchIntent.setPackage(null);
            // Starting an activity from a non-activity context, such as the one the push callbacks
            // pass in, requires FLAG_ACTIVITY_NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
        }
        // Any exception above is swallowed, and the intent built so far, or null, is returned.
        return launchIntent;
    }

}
