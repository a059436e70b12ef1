/*
 * Runs anti-addiction timing per device. handleAntiAddi stores the identified and adult flags and,
 * unless the device is an identified adult, asks the server for anti-addiction info; the reply
 * comes back as a message on the main-looper handler. handleMsg caches a what-10 reply as JSON in
 * LocalConfigStore, then starts the guest or teenage countdown and, when night play is not
 * allowed, a countdown till 22:00. That cached JSON is the shared state: getRealNameInfo reads it,
 * getRemainingTime derives minutes from it, and onActivityStopped writes the remaining time back.
 * RealNameManager forwards the lifecycle calls.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.gamecommon.util.ActivityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.net.RealNameNetwork;
import com.ss.union.sdk.realname.request.AntiAddiRequest;

import org.json.JSONObject;

/**
 * 设备防沉迷：无帐号体系（登录模式 -1）时按设备计时
 */
public class DeviceAntiAddi extends BaseAntiAddi {
    /**
     * Kept from the last handleAntiAddi call, because handleMsg and getRemainingTime read them
     * only after the network reply arrives.
     */
    private boolean identified;
    private boolean adult;

    DeviceAntiAddi(RealNameManager controller) {
        this.controller = controller;
        // The handler runs on the main looper with this object as callback, so network replies
        // reach handleMsg on the UI thread.
        this.handler = new SafeHandler(Looper.getMainLooper(), this);
        this.context = AppContext.getContext();
        this.requester = new RealNameNetwork(context);
    }

    void handleAntiAddi(boolean identified, boolean adult) {
        this.identified = identified;
        this.adult = adult;
        // Identified adults get no request, so no countdown ever starts for them.
        if (identified && adult) {
            Logger.d("DeviceAntiAddi", "handleAntiAddi() real name valid and adult true return .");
            return;
        }
        requestAntiAddictionInfo();
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Only replies 10 and 11 that carry an AntiAddiRequest go on; any other message is left to
        // the base class.
        if ((msg.what != 10 && msg.what != 11) || !(msg.obj instanceof AntiAddiRequest)) {
            return;
        }
        AntiAddiRequest request = (AntiAddiRequest) msg.obj;
        // Heartbeat replies stop here, so they neither rewrite the cache nor restart the timers.
        if (request.heartBeat) {
            return;
        }
        // Only a what-10 reply rewrites the cache; on 11 the previously cached values drive the
        // checks below.
        if (msg.what == 10) {
            AntiAddiInfo info = new AntiAddiInfo();
            info.remainingTime = request.remainingTime;
            info.canPlayIn22To8 = request.canPlayIn22To8;
            info.antiEnabled = request.antiEnabled;
            info.userId = AppLog.getDid();
            LocalConfigStore.getInstance().setDeviceAntiAddiCountDown(info.toJson().toString());
        }
        // This reads the cache just written, so a reply with antiEnabled false ends here; an
        // unreadable cache defaults to enabled.
        if (!getRealNameInfo().isAntiEnabled()) {
            return;
        }
        if (AntiAddiUtil.isDeviceGuest(identified)) {
            startGuestAntiAddiCount();
            return;
        }
        // For minors, the identified flag picks the night-play switch: the real-name one or the
        // un-real-name one.
        if (!adult) {
            till22PointShowing = false;
            boolean canPlay = identified ? LocalConfigStore.getInstance().isDeviceRealNameCanPlayIn22To8()
                    : LocalConfigStore.getInstance().isDeviceUnRealNameCanPlayIn22To8();
            if (!canPlay) {
                startTimeCountTill22Point(request.serverTimestamp);
            }
            startTeenageAntiAddiCount();
        }
    }

    @Override
    public void showTill22PointDialog(Context context, boolean till22Point, boolean verified) {
        // Dialog types: 201 or 202 for the 22:00 limit, verified or not; 206 for a device guest;
        // otherwise 203 or 204 by the cached canPlayIn22To8.
        int type;
        if (till22Point) {
            type = verified ? 201 : 202;
        } else if (AntiAddiUtil.isDeviceGuest(verified)) {
            type = 206;
        } else {
            type = getRealNameInfo().canPlayIn22To8 ? 203 : 204;
        }
        MobileActivity.startMobileActivity(context, type);
    }

    @Override
    protected void removeDelayRunnable() {
        // Only the 10-minute runnable is removed here; stop() handles the count and till-22
        // runnables.
        if (delay10MinRunnable != null) {
            handler.removeCallbacks(delay10MinRunnable);
        }
    }

    @Override
    protected int getRemainingTime() {
        int minutes = getRealNameInfo().remainingTime;
        // -1 means unknown, so a default applies: 60 minutes for a device guest, 90 otherwise.
        if (minutes == -1) {
            minutes = AntiAddiUtil.isDeviceGuest(identified) ? 60 : 90;
        }
        return minutes;
    }

    @Override
    protected AntiAddiInfo getRealNameInfo() {
        // A missing or unparseable cache gives a fresh AntiAddiInfo: remaining time -1,
        // anti-addiction enabled.
        try {
            return AntiAddiInfo.fromJson(new JSONObject(LocalConfigStore.getInstance().getDeviceAntiAddiCountDown()));
        } catch (Exception e) {
            return new AntiAddiInfo();
        }
    }

    @Override
    protected void stop() {
        if (countRunnable != null) {
            handler.removeCallbacks(countRunnable);
        }
        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // Counting restarts only from PAUSE, so a resume while START or FINISH posts nothing; the
        // first tick comes 1000 ms later.
        if (ActivityUtils.isForeground(activity) && countState == RealNameManager.EventRecord.PAUSE) {
            handler.postDelayed(countRunnable, 1000L);
            countState = RealNameManager.EventRecord.START;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        // Elapsed time is folded into the remaining time, which is stored in minutes; for example,
        // 5400 - 630 = 4770, and 4770 / 60 = 79 is cached, dropping the partial minute.
        if (!ActivityUtils.isForeground(activity) && countState == RealNameManager.EventRecord.START) {
            handler.removeCallbacks(countRunnable);
            countState = RealNameManager.EventRecord.PAUSE;
            remainingTime -= elapsedTime;
            elapsedTime = 0;
            AntiAddiInfo info = getRealNameInfo();
            info.remainingTime = remainingTime / 60;
            LocalConfigStore.getInstance().setDeviceAntiAddiCountDown(info.toJson().toString());
        }
    }
}
