/*
 * Runs the play-time limits for the current account. handleAntiAddi asks the server for limits
 * unless the user is a verified adult, and the reply arrives as a message on a main-thread
 * SafeHandler. A successful reply is saved as JSON in LocalConfigStore and, if limits are on, the
 * user's status picks a guest countdown, or a teenage countdown with a possible 22:00 timer. On
 * failure the last saved record decides. That record backs getRealNameInfo and getRemainingTime,
 * and is rewritten with the minutes left whenever the app goes to the background mid-countdown.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.gamecommon.util.ActivityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.net.RealNameNetwork;
import com.ss.union.sdk.realname.request.AntiAddiRequest;

import org.json.JSONObject;

public class AccountAntiAddi extends BaseAntiAddi {
    AccountAntiAddi(RealNameManager controller) {
        this.controller = controller;
        init();
    }

    /**
     * This must run before any request: the handler is what requestGameTime replies to, and
     * registering with the controller lets it reach this instance.
     */
    private void init() {
        this.handler = new SafeHandler(Looper.getMainLooper(), this);
        context = AppContext.getContext();
        this.requester = new RealNameNetwork(context);
        controller.setAccountAntiAddi(this);
    }

    /**
     * This sets the inherited user field, which getRemainingTime and the base-class dialog choices
     * read later. A missing user or a verified adult gets no request, so no timer starts.
     */
    void handleAntiAddi() {
        user = AppData.getInstance().getUser();
        if (user == null) {
            return;
        }
        if (user.is_identify_validated && user.is_adult) {
            Logger.d("AccountAntiAddi","handleAntiAddi() real name valid and adult true return .");
            return;
        }

        requestAntiAddictionInfo();
    }

    private void handleAntiAddiInfo(AntiAddiRequest request) {

        // The record is saved before the enabled check, so even a disabled reply replaces the
        // stored minutes and night-play flag. Account requests key it by open id, device requests
        // by the AppLog device id.
        AntiAddiInfo info = new AntiAddiInfo();
        info.remainingTime = request.remainingTime;
        info.canPlayIn22To8 = request.canPlayIn22To8;
        if(AntiAddiRequest.RealNameType.ACCOUNT == request.type) {
            info.userId = request.openId;
        }else {
            info.userId = AppLog.getDid();
        }

        Logger.d("AccountAntiAddi", "handle AntiAddictionInfo:" + info.toJson().toString());
        LocalConfigStore.getInstance().setAccountAntiAddiCountDown(info.toJson().toString());
        if (!request.isAntiEnabled()) {
            Logger.d("AccountAntiAddi", "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        handleRealNameCheckResult(request);
    }

    private void handleGuestAntiAddiInfo(AntiAddiRequest request) {

        // This is the failure path. With no fresh reply, the last saved record decides whether
        // limits apply.
        AntiAddiInfo info = getRealNameInfo();
        if (!info.isAntiEnabled()) {
            Logger.d("AccountAntiAddi", "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        handleRealNameCheckResult(request);
    }

    private void handleRealNameCheckResult(AntiAddiRequest request) {
        // The user is read into a local, so the field set by handleAntiAddi is left alone.
        // Verified adults fall through with no timer.
        User user = AppData.getInstance().getUser();
        if (user == null)
            return;

        if (AntiAddiUtil.isGuestUnverified(user)) {
            startGuestAntiAddiCount();

            return;
        }
        if (!user.is_adult) {
            // The flag is cleared because startTimeCountTill22Point may set it again. The 22:00
            // timer must be armed before the teenage countdown, because startCountRemainingTime
            // returns early while the flag is true. At 23:00, for example, the time to 22:00 is 0,
            // the flag becomes true and no countdown starts.
            till22PointShowing = false;
            boolean canPlay;
            if (!user.is_identify_validated) {
                canPlay = LocalConfigStore.getInstance().isAccountUnRealNameCanPlayIn22To8();

            } else {
                canPlay = LocalConfigStore.getInstance().isAccountRealNameCanPlayIn22To8();
            }

            Logger.d("AccountAntiAddi", "handleRealNameCheckResult() realname false, account CanPlayIn22To8：" + canPlay);
            if (!canPlay) {
                startTimeCountTill22Point(request.serverTimestamp);
            }
            startTeenageAntiAddiCount();


        }
    }

    /**
     * A MobileActivity swaps the fragment in place; otherwise a new MobileActivity is started with
     * code 17. notifyRealNameStart is called only for the select fragment and for the new-activity
     * path.
     */
    void jumpToRealNameAuth(Activity activity) {

        Bundle args = new Bundle();
        args.putString("result_code", "guest_fail_real_name_suc");
        args.putInt("error_code", 0);
        args.putBoolean("key_real_name_show_close_btn", false);
        args.putBoolean("from_login", true);
        args.putInt("real_name_type", 103);
        if (activity instanceof MobileActivity) {
            if(MobileActivity.shouldShowRealNameSelect(103)){
                ((MobileActivity) activity).switchFragment(LgLoginRealNameSelectFragment.newInstance(args));
                GameSdk.getInstance().notifyRealNameStart(activity);
            }else{
                ((MobileActivity) activity).switchFragment(LGRealNameAuthFragment.newInstance(args));
            }
        } else {
            MobileActivity.startMobileActivity(activity, 17, null, true, args,false,103);
            GameSdk.getInstance().notifyRealNameStart(activity);
        }
    }

    @Override
     protected void showAntiAddiDialog(Context context, int type) {
        MobileActivity.startMobileActivity(context, type);
    }

    @Override
    public void handleMsg(Message msg) {
        // The base class first handles disabling and heartbeat re-arming. Its early return does
        // not stop this switch, so heartbeat replies are filtered again here.
        super.handleMsg(msg);

        // 10: request succeeded, 11: request failed
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof AntiAddiRequest) {
                    AntiAddiRequest request = (AntiAddiRequest) msg.obj;
                    if (request.heartBeat)
                        return;
                    handleAntiAddiInfo((AntiAddiRequest) msg.obj);
                }

                break;
            case 11:
                if (msg.obj instanceof AntiAddiRequest) {
                    AntiAddiRequest request = (AntiAddiRequest) msg.obj;
                    if (request.heartBeat)
                        return;
                    handleGuestAntiAddiInfo((AntiAddiRequest) msg.obj);
                }
                break;
            default:
                break;

        }

    }


    @Override
    protected void removeDelayRunnable() {
        if (delay10MinRunnable == null)
            return;
        Logger.d("AccountAntiAddi", "removeDelay10MinRunnable:" + delay10MinRunnable);
        handler.removeCallbacks(delay10MinRunnable);
    }

    @Override
    protected int getRemainingTime() {
        // The value is in minutes. A stored -1 falls back by login type: guests get 60 and others
        // 90, which startCountRemainingTime turns into 3600 or 5400 seconds. This reads the user
        // field set by handleAntiAddi.
        int remaningTime = getRealNameInfo().remainingTime;
        if (remaningTime == -1) {
            if (LoginConstants.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                remaningTime = 60;
            } else {
                remaningTime = 90;
            }
        }

        Logger.d("AccountAntiAddi", "getRemainingTime:" + remaningTime);

        return remaningTime;
    }

    @Override
    protected AntiAddiInfo getRealNameInfo() {
        // Any parse failure, including an empty or missing stored value, yields a default
        // AntiAddiInfo instead of throwing.
        AntiAddiInfo  info = new AntiAddiInfo();
        String json = LocalConfigStore.getInstance().getAccountAntiAddiCountDown();

        try {
            info = AntiAddiInfo.fromJson(new JSONObject(json));
        } catch (Exception e) {
            Logger.e("AccountAntiAddi","getRemainingTime() JSONException:"+ Log.getStackTraceString(e));
        }
        return info;
    }

    @Override
    protected void stop() {
        Logger.d("AccountAntiAddi", "stop() -- 帐号防沉迷服务");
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
        Logger.d("AccountAntiAddi", "onActivityResumed:countStart:" + countState+",foreground:"+ ActivityUtils.isForeground(activity));
        // Only a countdown paused by onActivityStopped resumes. The next tick continues from
        // remainingTime, which was already reduced at the pause.
        if(ActivityUtils.isForeground(activity) && countState == RealNameManager.EventRecord.PAUSE) {
            handler.postDelayed(countRunnable, 1000L);
            countState = RealNameManager.EventRecord.START;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        Logger.d("AccountAntiAddi", "onActivityStopped:countStart:" + countState+",foreground:"+ ActivityUtils.isForeground(activity));
        // Elapsed seconds are folded into remainingTime, and the saved record gets whole minutes.
        // For example, 3599 seconds left is stored as 59, because integer division truncates.
        if(!ActivityUtils.isForeground(activity) &&countState == RealNameManager.EventRecord.START) {
            handler.removeCallbacks(countRunnable);
            countState = RealNameManager.EventRecord.PAUSE;
            AntiAddiInfo info = getRealNameInfo();
            remainingTime -= elapsedTime;
            elapsedTime = 0;
            info.remainingTime = remainingTime / 60;
            LocalConfigStore.getInstance().setAccountAntiAddiCountDown(info.toJson().toString());
        }
    }
}
