/*
 * Shared engine for play-time limits, run on the SafeHandler thread. Two timers run side by side.
 * One counts down the allowed minutes each second, with 30- and 15-minute reminders and a final
 * callback; the other is a single task that fires at 22:00 by server time. Replies arrive as
 * messages 10 and 11, and message 101 sends a heartbeat whose reply re-arms the 22:00 timer;
 * lifecycle callbacks trigger that heartbeat after a background stay. Subclasses supply the stored
 * limits, the dialogs and stop().
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.gamecommon.util.ActivityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.RealNameState;
import com.ss.union.sdk.realname.request.AntiAddiRequest;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.net.RealNameNetwork;
import com.ss.union.sdk.realname.report.RealNameEventReporter;
import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;

import java.util.Calendar;

abstract public class BaseAntiAddi implements SafeHandler.Callback, RealNameManager.LifecycleListener {

    protected User user;
    protected Context context;
    protected SafeHandler handler;
    // 剩余时间 s
    int remainingTime;
    // 消逝的时间 s
    int elapsedTime;
    Runnable countRunnable;
    /**
     * Set to START when the countdown is posted and to FINISH when it runs out; subclasses may set
     * PAUSE.
     */
    RealNameManager.EventRecord countState;
    RealNameManager controller;
    RealNameNetwork requester;
    Runnable till22PointRunnable;
    Runnable delay10MinRunnable;
    /**
     * Cleared by the first countdown start or by the first curfew hit. Until resetState, a zero
     * balance then ends at once instead of showing guidance again.
     */
    private boolean needRemainingCheck = true;
    private boolean firstTill22PointCheck = true;
    /**
     * While true, startCountRemainingTime does nothing, so the curfew takes precedence over the
     * countdown.
     */
    boolean till22PointShowing = false;
    private long pauseTime;
    /**
     * State of the 22:00 timer, kept apart from countState; null until that timer is first armed.
     */
    private RealNameManager.EventRecord lastState;

    /**
     * 开始 倒计时
     */
    void startTeenageAntiAddiCount() {
        Logger.d("BaseAntiAddi", "startTeenageAntiAddiCount()");
        startCountRemainingTime();
    }

    void startGuestAntiAddiCount() {
        Logger.d("BaseAntiAddi", "startGuestAntiAddiCount()");
        startCountRemainingTime();
    }

    /**
     * Returns milliseconds to 22:00 in the default time zone, or 0 outside 08:00-22:00. At
     * 21:59:30 this is 0*3600 + 0*60 + 30 = 30 s, so 30000. At 08:00:00 it is 13*3600 + 59*60 + 60
     * = 50400 s.
     */
    public static long remainTimeTill22Point(long serverTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTimestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        Logger.d("BaseAntiAddi", "cur time hour:" + hour + ",:" + minute + ",:" + second);
        long remainTotalTime = 0;
        if (hour >= 8 && hour < 22) {
            remainTotalTime = 3600 * (22 - hour - 1) + 60 * (60 - minute - 1) + (60 - second);
        }

        remainTotalTime = remainTotalTime * 1000;
        Logger.d("BaseAntiAddi", "remainTimeTill22Point() remainTotalTime:" + remainTotalTime);
        return remainTotalTime;
    }

    void startTimeCountTill22Point(long serverTime) {
        Logger.d("BaseAntiAddi", "startTimeCountTill22Point() serverTime:" + serverTime);

        // Server time is in seconds; 0 means none was given, and the local clock is used instead.
        long serverTimestamp = serverTime * 1000;
        if (serverTimestamp == 0)
            serverTimestamp = System.currentTimeMillis();
        long remainTotalTime = remainTimeTill22Point(serverTimestamp);
        // This only applies on the first check after a start or resetState. Being already in the
        // curfew shows guidance instead of a timer: a device gets the 22:00 dialog or screen 107,
        // and an account gets dialog 201 if verified or shown real-name, else screen 107. The
        // countdown then stops and both one-time checks are used up.
        if (firstTill22PointCheck && remainTotalTime == 0) {
            if (user == null) {
                Logger.d("BaseAntiAddi", "startTimeCountTill22Point()  user == null, firstTill22PointCheck:" + firstTill22PointCheck);
                RealNameState stateInfo = controller.getRealNameState();
                if (stateInfo.identified || LocalConfigStore.getInstance().isDeviceShowRealName()) {
                    showTill22PointDialog(context, true, stateInfo.identified);
                } else {
                    MobileActivity.startMobileActivity(context, 17, null, false, null, false, 107);
                }

            } else {
                Logger.d("BaseAntiAddi", "startTimeCountTill22Point()  user != null, firstTill22PointCheck:" + firstTill22PointCheck);

                if (user.is_identify_validated || LocalConfigStore.getInstance().isAccountShowRealName()) {
                    if (LoginConstants.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                        showAntiAddiDialog(context, 201);
                    } else {
                        showAntiAddiDialog(context, 201);
                    }
                } else {
                    if (LoginConstants.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                        MobileActivity.startMobileActivity(context, 17, null, false, null, false, 107);
                    } else {
                        MobileActivity.startMobileActivity(context, 17, null, false, null, false, 107);
                    }
                }
            }

            stop();
            firstTill22PointCheck = false;
            till22PointShowing = true;
            needRemainingCheck = false;
            return;
        }

        // A 0 delay still posts the task, so the finish handler runs at once.
        if (remainTotalTime == 0)
            till22PointShowing = true;
        if (till22PointRunnable == null) {
            till22PointRunnable = new Runnable() {
                @Override
                public void run() {
                    till22PointShowing = true;
                    handleTimeCount22PointFinished();
                }
            };
        }
        firstTill22PointCheck = false;
        // START lets onActivityResumed refresh this deadline by heartbeat after a background stay.
        handler.postDelayed(till22PointRunnable, remainTotalTime);
        lastState = RealNameManager.EventRecord.START;
    }

    /**
     * The curfew callback (errno -5002) is only reported in the foreground. Otherwise lastState
     * stays START, so the next resume sends a heartbeat, and from 22:00 on, the re-armed timer
     * gets a 0 delay and reports then.
     */
    private void handleTimeCount22PointFinished() {
        Logger.d("BaseAntiAddi", "handleTimeCount22PointFinished()");

        if (ActivityUtils.isForeground(context)) {
            Logger.d("BaseAntiAddi", "handleTimeCount22PointFinished() CountDownState finish. and callback to CP ");
            if (controller.callback != null) {
                LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
                result.setErrno(-5002);
                result.exitApp = false;
                controller.callback.onTriggerAntiAddiction(result);
                RealNameEventReporter.reportTimeUp();
            }

            lastState = RealNameManager.EventRecord.FINISH;
        }
    }


    private void pauseCount() {
        handler.removeCallbacks(till22PointRunnable);
        lastState = RealNameManager.EventRecord.PAUSE;
    }

    /**
     * The pending 22:00 task is cancelled and a heartbeat is requested via message 101. Its reply
     * re-arms the timer from the server's time, which takes time spent in the background into
     * account.
     */
    private void restartCount() {
        pauseCount();
        handler.sendEmptyMessage(101);
    }


    private void startCountRemainingTime() {
        // Minutes become seconds here, so 90 becomes 5400. The value is stored even on the early
        // return below.
        remainingTime = getRemainingTime() * 60;
        Logger.d("BaseAntiAddi", "startCountRemainingTime() remainingTime:" + remainingTime + ",till22PointShowing:" + till22PointShowing);
        if (till22PointShowing) {
            Logger.d("BaseAntiAddi", "startCountRemainingTime() till22PointShowing true return .");
            return;
        }
        // Zero allowance on the first start shows guidance instead of a countdown. Without a user:
        // the 22:00 dialog, or screen 105. Unverified guests: dialog 206, or screen 104. Others:
        // dialog 203 or 204 by the saved night-play flag, or screen 105. A dialog is used when
        // identity is verified or real-name showing is on.
        if (needRemainingCheck && remainingTime == 0) {
            Logger.d("BaseAntiAddi", "启动 剩余时间为0->优先引导去实名，实名完成之后 再展示防沉迷弹窗");

            if (user == null) {
                RealNameState stateInfo = controller.getRealNameState();
                if (stateInfo.identified || LocalConfigStore.getInstance().isDeviceShowRealName()) {
                    showTill22PointDialog(context, false, stateInfo.identified);
                } else {
                    MobileActivity.startMobileActivity(context, 17, null, false, null, false, 105);
                }

                return;
            }

            boolean unverified = AntiAddiUtil.isGuestUnverified(user);
            if (user.is_identify_validated || LocalConfigStore.getInstance().isAccountShowRealName()) {
                if (unverified) {
                    showAntiAddiDialog(context, 206);
                } else {
                    AntiAddiInfo info = getRealNameInfo();
                    int type = info.canPlayIn22To8 ? 203 : 204;
                    showAntiAddiDialog(context, type);
                }

            } else {
                if (unverified) {
                    MobileActivity.startMobileActivity(context, 17, null, false, null, false, 104);
                } else {
                    MobileActivity.startMobileActivity(context, 17, null, false, null, false, 105);
                }

            }


            needRemainingCheck = false;
            return;
        }
        // Each run covers one second. With remainingTime 1800, tick 1 notifies 1800, tick 901
        // notifies 900, and tick 1800 notifies 1, reaches elapsed 1800 and finishes. With a zero
        // balance, tick 1 notifies 0 and finishes.
        if (countRunnable == null) {
            countRunnable = new Runnable() {
                @Override
                public void run() {
                    int curRemainingTime = remainingTime - elapsedTime;

                    notifyRemainingTime(curRemainingTime);

                    elapsedTime++;

                    if (elapsedTime >= remainingTime) {
                        handleCountFinished();
                    } else {
                        handler.postDelayed(this, 1000L);
                    }
                }
            };

        }
        elapsedTime = 0;
        needRemainingCheck = false;
        countState = RealNameManager.EventRecord.START;
        handler.postDelayed(countRunnable, 1000L);
    }

    /**
     * Values are matched to the exact second, so each reminder fires once per pass: 1800 gives
     * canPlayTime 30 and 900 gives 15, both with errno -5005.
     */
    private void notifyRemainingTime(int curRemainingTime) {
        LGAntiAddictionGlobalCallback callback = RealNameManager.getInstance().getCallback();
        // remind when 15 or 30 minutes are left
        switch (curRemainingTime) {
            case 900:
                if (callback != null) {
                    LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
                    result.setErrno(-5005);
                    result.exitApp = false;
                    result.canPlayTime = 15;
                    callback.onTriggerAntiAddiction(result);
                } else {
                    DebugLog.logInfo("BaseAntiAddi", "LGAntiAddictionGlobalCallback is null ,ANTI_ADDITION_REMINDING_TIME_15_SECONDS");
                }

                break;
            case 1800:
                if (callback != null) {
                    LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
                    result.setErrno(-5005);
                    result.exitApp = false;
                    result.canPlayTime = 30;
                    callback.onTriggerAntiAddiction(result);
                } else {
                    DebugLog.logInfo("BaseAntiAddi", "LGAntiAddictionGlobalCallback is null ,ANTI_ADDITION_REMINDING_TIME_30_SECONDS");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Guests get errno -5004 and others -5001. Without a user, guest status comes from the
     * secondary minor level. finishAntiAddi runs even when no callback is set.
     */
    private void handleCountFinished() {
        Logger.d("BaseAntiAddi", "startCountRemainingTime() CountDownState finish. and callback to CP ");
        if (controller.callback != null) {
            LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
            result.exitApp = false;
            if (user == null) {
                if (AntiAddiUtil.isDeviceGuest(RealNameManager.getInstance().getRealNameState().identified)) {
                    result.setErrno(-5004);
                } else {
                    result.setErrno(-5001);
                }
            } else {
                if (AntiAddiUtil.isGuestUnverified(user)) {
                    result.setErrno(-5004);
                } else {
                    result.setErrno(-5001);
                }
            }


            controller.callback.onTriggerAntiAddiction(result);
            RealNameEventReporter.reportTimeUp();
        }
        controller.finishAntiAddi();
        countState = RealNameManager.EventRecord.FINISH;
    }


    void requestAntiAddictionInfo() {
        getAntiAddictionInfo(false);
    }

    /**
     * A logged-in user is queried as ACCOUNT with token and open id, and anyone else as DEVICE.
     * The reply returns on handler carrying this request, and heartBeat tells the two paths apart.
     */
    private void getAntiAddictionInfo(boolean heartBeatRequest) {
        Logger.d("BaseAntiAddi", "getAntiAddictionInfo() :heartBeatRequest :" + heartBeatRequest);

        AntiAddiRequest request = new AntiAddiRequest();
        request.heartBeat = heartBeatRequest;
        User user = AppData.getInstance().getUser();
        if (user != null && user.mIsLogin) {
            request.token = user.token;
            request.openId = user.open_id;
            request.type = AntiAddiRequest.RealNameType.ACCOUNT;
        } else {
            request.type = AntiAddiRequest.RealNameType.DEVICE;
        }

        requester.requestGameTime(handler, request);
    }


    @Override
    public void handleMsg(Message msg) {
        // 10: request succeeded, 11: request failed, 101: heartbeat check
        switch (msg.what) {
            // A reply saying limits are off disables the whole service: on success this is judged
            // from the reply, on failure from the global config. Heartbeat replies then re-arm the
            // 22:00 timer.
            case 10:
                if (msg.obj instanceof AntiAddiRequest) {
                    AntiAddiRequest request = (AntiAddiRequest) msg.obj;
                    if (!request.isAntiEnabled()) {
                        Logger.d("BaseAntiAddi", "MSG_OK handleAntiAddiInfo() antiEnable：false");
                        RealNameManager.getInstance().disableAntiAddi();
                        return;
                    }
                    if (request.heartBeat) {
                        startTimeCountTill22Point(request.serverTimestamp);
                    }
                }
                break;
            case 11:
                if (msg.obj instanceof AntiAddiRequest) {
                    AntiAddiRequest request = (AntiAddiRequest) msg.obj;
                    if (!RealNameManager.getInstance().getAntiAddiConfig().isAntiEnabled()) {
                        Logger.d("BaseAntiAddi", "MSG_ERROR handleAntiAddiInfo() antiEnable：false");
                        RealNameManager.getInstance().disableAntiAddi();
                        return;
                    }
                    if (request.heartBeat) {
                        startTimeCountTill22Point(request.serverTimestamp);
                    }
                }

                break;
            case 101:
                Logger.d("BaseAntiAddi", "MSG_CHECK_ANTI_ADDI_INFO");
                getAntiAddictionInfo(true);
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only a return to the foreground counts. A heartbeat is sent while the 22:00 timer is
        // pending or paused, once the app has been in the background. pauseTime is only ever set,
        // so every later resume also refreshes the timer.
        if (!ActivityUtils.isForeground(activity)) {
            return;
        }

        if (lastState != null && lastState != RealNameManager.EventRecord.FINISH) {
            if(pauseTime != 0 && System.currentTimeMillis() - pauseTime > 0){
                Logger.d("BaseAntiAddi", "onActivityResumed() restartTimeCountTill22Hour();");
                restartCount();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.d("BaseAntiAddi", "onActivityStopped：checkCurAppForeGround：" + ActivityUtils.isForeground(activity));
        // Switching activities inside the app keeps it in the foreground and is not a pause.
        if (!ActivityUtils.isForeground(activity)) {
            Logger.d("BaseAntiAddi", "onActivityStopped()");
            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Subclass hooks: allowance in minutes, the saved record, and cancelling timers.
     */
    abstract protected void removeDelayRunnable();
    abstract protected int getRemainingTime();
    abstract protected AntiAddiInfo getRealNameInfo();
    abstract protected void stop();

    /**
     * These are empty by default; until a subclass overrides them, the calls above show nothing.
     */
    public  void showTill22PointDialog(Context context, boolean dialogShowingOnLoginPage,boolean realNameEnable ){};
    protected  void showAntiAddiDialog(Context context, int type){};

    /**
     * The next start will repeat the first-time curfew and zero-allowance guidance.
     */
    void resetState() {
        firstTill22PointCheck = true;
        needRemainingCheck = true;
    }
}
