/*
 * Singleton entry point for real-name checks and anti-addiction. It holds the game's callbacks,
 * chooses account or device anti-addiction by AppData.isNoUseLogin, and forwards activity resume
 * and stop to whichever one is running. Starting either one first finishes the running one and
 * resets the new one. The device real-name state and the server switches live in LocalConfigStore.
 * getRealNameResult asks the server, and the reply reaches handleMsg on the main looper, where it
 * is delivered once.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.RealNameState;
import com.ss.union.sdk.realname.net.RealNameNetwork;
import com.ss.union.sdk.realname.report.RealNameEventReporter;
import com.ss.union.sdk.realname.request.AdultStatusRequest;

import org.json.JSONObject;

/**
 * 实名与防沉迷的入口：持有游戏的回调，把 Activity 生命周期转给正在运行的防沉迷，
 * 按帐号或按设备启动防沉迷
 */
public class RealNameManager implements Application.ActivityLifecycleCallbacks, SafeHandler.Callback {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RealNameManager instance;

    /**
     * Package-private so code in this package can reach the game's callback directly.
     */
    LGAntiAddictionGlobalCallback callback;
    private LGRealNameAuthCallback realNameCallback;
    private AccountAntiAddi accountAntiAddi;
    private final DeviceAntiAddi deviceAntiAddi;
    /**
     * The anti-addiction that receives lifecycle calls; null when none runs. start sets it;
     * disableAntiAddi and onAntiAddictionPassed clear it.
     */
    private BaseAntiAddi running;
    private final SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);
    /**
     * Only one query is pending at a time: a second getRealNameResult replaces the earlier
     * callback, which is then never called.
     */
    private LGRealNameAuthCallback resultCallback;

    public interface LifecycleListener {
        void onActivityResumed(Activity activity);

        void onActivityStopped(Activity activity);
    }

    public enum EventRecord {
        START, PAUSE, FINISH
    }

    public static RealNameManager getInstance() {
        if (instance == null) {
            synchronized (RealNameManager.class) {
                if (instance == null) {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    private RealNameManager() {
        ((Application) AppContext.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
        // The instance is not kept here; accountAntiAddi is set only through setAccountAntiAddi.
        new AccountAntiAddi(this);
        deviceAntiAddi = new DeviceAntiAddi(this);
    }

    /** The server config's real-name switches, under the names of the store's keys. */
    public static void applyConfig(LocalConfigStore store, JSONObject config) {
        // A null config leaves every stored switch unchanged.
        if (config == null) {
            return;
        }
        // Each missing key falls back to the stored value, so a config holding only
        // device_skip_real_name changes just that switch.
        store.setAccountShowRealName(config.optBoolean("account_show_real_name", store.isAccountShowRealName()));
        store.setAccountSkipRealName(config.optBoolean("account_skip_real_name", store.isAccountSkipRealName()));
        store.setDeviceShowRealName(config.optBoolean("device_show_real_name", store.isDeviceShowRealName()));
        store.setDeviceSkipRealName(config.optBoolean("device_skip_real_name", store.isDeviceSkipRealName()));
        store.setAccountRealNameCanPlayIn22To8(config.optBoolean("account_real_name_can_play_in_22_to_8",
                store.isAccountRealNameCanPlayIn22To8()));
        store.setAccountUnRealNameCanPlayIn22To8(config.optBoolean("account_un_real_name_can_play_in_22_to_8",
                store.isAccountUnRealNameCanPlayIn22To8()));
        store.setDeviceRealNameCanPlayIn22To8(config.optBoolean("device_real_name_can_play_in_22_to_8",
                store.isDeviceRealNameCanPlayIn22To8()));
        store.setDeviceUnRealNameCanPlayIn22To8(config.optBoolean("device_un_real_name_can_play_in_22_to_8",
                store.isDeviceUnRealNameCanPlayIn22To8()));
    }

    void setAccountAntiAddi(AccountAntiAddi accountAntiAddi) {
        this.accountAntiAddi = accountAntiAddi;
    }

    public void setAntiAddictionCallback(LGAntiAddictionGlobalCallback callback) {
        this.callback = callback;
    }

    public LGAntiAddictionGlobalCallback getCallback() {
        return callback;
    }

    public LGAntiAddictionGlobalCallback getAntiAddictionCallback() {
        return callback;
    }

    public LGRealNameAuthCallback getRealNameCallback() {
        return realNameCallback;
    }

    public void setRealNameCallback(LGRealNameAuthCallback realNameCallback) {
        this.realNameCallback = realNameCallback;
    }

    /**
     * A missing or unparseable stored value gives a default state: did null, not identified, not
     * adult.
     */
    public RealNameState getRealNameState() {
        try {
            return RealNameState.fromJson(new JSONObject(LocalConfigStore.getInstance().getDeviceRealNameInfo()));
        } catch (Exception e) {
            return new RealNameState();
        }
    }

    public RealNameState getDeviceRealNameState() {
        return getRealNameState();
    }

    public RealNameState getRealNameInfo() {
        return getRealNameState();
    }

    public void updateDeviceRealNameState(RealNameState state) {
        LocalConfigStore.getInstance().setDeviceRealNameInfo(state.toJson().toString());
    }

    public BaseAntiAddi getAntiAddiction() {
        // Without login, anti-addiction is per device; otherwise it is per account.
        return AppData.getInstance().isNoUseLogin() ? deviceAntiAddi : accountAntiAddi;
    }

    public AntiAddiInfo getAntiAddiInfo() {
        return getAntiAddiction().getRealNameInfo();
    }

    public AntiAddiInfo getAntiAddiConfig() {
        return getAntiAddiInfo();
    }

    /**
     * 帐号或设备信息更新后（取得设备 id、登录、实名）重新开始防沉迷
     */
    public void refresh() {
        // The device path restarts from the stored real-name state rather than asking the server.
        if (AppData.getInstance().isNoUseLogin()) {
            RealNameState state = getRealNameState();
            checkDeviceAntiAddiction(state.identified, state.adult);
        } else {
            checkAccountAntiAddiction();
        }
    }

    public void onUserUpdated() {
        checkAccountAntiAddiction();
    }

    public void checkAccountAntiAddiction() {
        start(accountAntiAddi);
        accountAntiAddi.handleAntiAddi();
    }

    public void checkDeviceAntiAddiction(boolean identified, boolean adult) {
        start(deviceAntiAddi);
        deviceAntiAddi.handleAntiAddi(identified, adult);
    }

    /**
     * The running one is finished before the new one is reset, so two timers never run at once.
     */
    private void start(BaseAntiAddi antiAddi) {
        finishAntiAddi();
        antiAddi.resetState();
        running = antiAddi;
    }

    public void finishAntiAddi() {
        if (running != null) {
            // running stays set, so lifecycle calls still reach it, but with FINISH the device
            // resume and stop checks match neither PAUSE nor START.
            running.stop();
            running.countState = EventRecord.FINISH;
        }
    }

    public void disableAntiAddi() {
        Logger.d("RealNameManager", "anti-addiction disabled by server");
        finishAntiAddi();
        // Clearing running also stops the forwarding of lifecycle calls.
        running = null;
    }

    public void onAntiAddictionPassed() {
        finishAntiAddi();
        running = null;
    }

    public void onRealNameSuccess(boolean identified, boolean adult) {
        Logger.d("RealNameManager", "onRealNameSuccess identified:" + identified + ",adult:" + adult);
        RealNameEventReporter.reportUserInfo();
    }

    public void onRealNameFail(int errorCode, String errorMsg) {
        Logger.d("RealNameManager", "onRealNameFail " + errorCode + ":" + errorMsg);
    }

    /**
     * 游客创建失败（50000）后去实名
     */
    public void startRealNameAuth(Activity activity) {
        // Requires setAccountAntiAddi to have been called first.
        accountAntiAddi.jumpToRealNameAuth(activity);
    }

    /**
     * 游戏主动发起实名认证（108）
     */
    public void realNameAuth(Activity activity, LGRealNameAuthCallback callback) {
        setRealNameCallback(callback);
        Bundle args = new Bundle();
        // Type 108 marks an auth the game started itself, and the close button is shown.
        args.putInt("real_name_type", 108);
        args.putBoolean("key_real_name_show_close_btn", true);
        MobileActivity.startMobileActivity(activity, 17, AppData.getInstance().getUser(), false, args, true, 108);
    }

    /**
     * 向服务器查询本设备的实名结果
     */
    public void getRealNameResult(LGRealNameAuthCallback callback) {
        resultCallback = callback;
        // The reply is posted to this manager's handler and reaches handleMsg.
        new RealNameNetwork(AppContext.getContext()).requestAdultStatus(handler, new AdultStatusRequest());
    }

    @Override
    public void handleMsg(Message msg) {
        // Other messages, and replies with no pending callback, are dropped.
        if (!(msg.obj instanceof AdultStatusRequest) || resultCallback == null) {
            return;
        }
        AdultStatusRequest request = (AdultStatusRequest) msg.obj;
        // Only what 10 counts as success; any other what is passed on as a failure with the
        // request's error code and message.
        if (msg.what == 10) {
            resultCallback.onSuccess(request.hasIdentifyValidated, request.isAdult);
        } else {
            resultCallback.onFail(new LGException(request.errorCode, request.errorMessage));
        }
        // Cleared so a reply is delivered once.
        resultCallback = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Nothing is forwarded while no anti-addiction is running.
        if (running != null) {
            running.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (running != null) {
            running.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
