/*
 * Holds process-wide SDK settings, most persisted in `SharedPreferences`, plus an in-memory
 * `GameSDKOption`. The first `getInstance(Context, SharedPreferences)` creates the store, falling
 * back to its own preferences file when no preferences are given. Later calls return the same
 * store and ignore their arguments, and the no-argument `getInstance` throws until that first
 * call. Getters return fixed defaults for absent keys, and the JSON configs are parsed anew on
 * each read. Booleans are written with `commit`, while strings, ints and longs use `apply`.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalConfigStore {
    private static volatile LocalConfigStore instance;
    /**
     * Held only in memory and never persisted; it is null until `setOption` is called, which makes
     * the minor-level getters fall back to `"MINOR"`.
     */
    private GameSDKOption option;
    private SharedPreferences prefs;

    public static LocalConfigStore getInstance(Context context, SharedPreferences sharedPreferences) {
        if (instance == null) {
            synchronized (LocalConfigStore.class) {
                if (instance == null) {
                    instance = new LocalConfigStore(context, sharedPreferences);
                }
            }
        }
        return instance;
    }

    /**
     * Mode 0 is `Context.MODE_PRIVATE`.
     */
    private LocalConfigStore(Context context, SharedPreferences sharedPreferences) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("game_applog_stats", 0);
        }
        this.prefs = sharedPreferences;
    }

    public static LocalConfigStore getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("Game SDK not init, please use {LGSDK.init()} init");
    }

    void setErrno(int errno) {
        putInt("key_option_errno", errno);
    }

    void setOption(GameSDKOption gameSDKOption) {
        this.option = gameSDKOption;
    }

    void setRealNameStatus(boolean status) {
        putBoolean("key_r_s_status", status);
    }

    public boolean isRealNameStatus() {
        return getBoolean("key_r_s_status", false);
    }

    void setRealNameCode(int code) {
        putInt("key_r_s_code", code);
    }

    public int getRealNameCode() {
        return getInt("key_r_s_code", -202);
    }

    void setRealNameMsg(String msg) {
        putString("key_r_s_msg", msg);
    }

    public String getRealNameMsg() {
        return getString("key_r_s_msg",
                "\u60a8\u597d\uff0c\u60a8\u7684\u7cfb\u7edf\u6682\u4e0d\u652f\u6301\u5f55\u5c4f\u670d\u52a1");
    }

    /**
     * Code and message are stored as one concatenated string: code 3 with `"x"` is stored as
     * `"3x"`.
     */
    public void setVideoEdit(boolean status, int code, String msg) {
        putBoolean("video_edit_status", status);
        putString("video_edit_msg", code + msg);
    }

    void setVideoConfig(String config) {
        putString("key_r_s_video_config", config);
    }

    /**
     * An absent, empty or unparseable stored value yields a freshly constructed `VideoConfig` with
     * its defaults.
     */
    public GameSDKOption.VideoConfig getVideoConfig() {
        GameSDKOption.VideoConfig videoConfig = new GameSDKOption.VideoConfig();
        try {
            String json = getString("key_r_s_video_config", "");
            if (TextUtils.isEmpty(json)) {
                return videoConfig;
            }
            videoConfig.parse(new JSONObject(json));
            return videoConfig;
        } catch (JSONException unused) {
            return videoConfig;
        }
    }

    void setSplashAdConfig(String config) {
        putString("key_splash_ad_config", config);
    }

    /**
     * Same fallback as `getVideoConfig`: with no stored JSON, or on a parse error, a freshly
     * constructed `SplashAdConfig` is returned.
     */
    public GameSDKOption.SplashAdConfig getSplashAdConfig() {
        GameSDKOption.SplashAdConfig splashAdConfig = new GameSDKOption.SplashAdConfig();
        String json = getString("key_splash_ad_config", "");
        if (TextUtils.isEmpty(json)) {
            return splashAdConfig;
        }
        try {
            splashAdConfig.parse(new JSONObject(json));
            return splashAdConfig;
        } catch (JSONException unused) {
            return splashAdConfig;
        }
    }

    /**
     * Counts down and refills. With `intervalTimes` 3 and a stored 0, successive calls return 3,
     * 2, 1, 0, then 3 again. A negative `intervalTimes` is clamped to 0, so each call then returns
     * 0. The new value is saved before it is returned.
     */
    public int consumeSplashB2Interval() {
        int splashB2Interval = getSplashB2Interval();
        if (splashB2Interval <= 0) {
            splashB2Interval = Math.max(getSplashAdConfig().intervalTimes, 0);
        } else {
            splashB2Interval--;
        }
        putInt("key_splash_ad_b2_interval_times", splashB2Interval);
        return splashB2Interval;
    }

    public int getSplashB2Interval() {
        return getInt("key_splash_ad_b2_interval_times", 0);
    }

    /**
     * Setting 0 makes the next `consumeSplashB2Interval` reload from the splash config.
     */
    public void resetSplashB2Interval() {
        putInt("key_splash_ad_b2_interval_times", 0);
    }

    /**
     * Writes the same key as `updateSplashB1LastShowTime`, using wall-clock milliseconds.
     */
    public void setSplashB1LastShowTime() {
        putLong("key_splash_ad_b1_last_show_time", System.currentTimeMillis());
    }

    /**
     * Returns 0 when no show time was ever recorded.
     */
    public long getSplashB1LastShowTime() {
        return getLong("key_splash_ad_b1_last_show_time", 0);
    }

    public void updateSplashB1LastShowTime() {
        putLong("key_splash_ad_b1_last_show_time", System.currentTimeMillis());
    }

    public long getSplashB1LastShowTimeValue() {
        return getLong("key_splash_ad_b1_last_show_time", 0);
    }

    public void setAccountShowRealName(boolean show) {
        putBoolean("key_account_show_real_name", show);
    }

    public boolean isAccountShowRealName() {
        return getBoolean("key_account_show_real_name", false);
    }

    public void setAccountSkipRealName(boolean skip) {
        putBoolean("key_account_skip_real_name", skip);
    }

    /**
     * Defaults to true, unlike the "show" flags, which default to false.
     */
    public boolean isAccountSkipRealName() {
        return getBoolean("key_account_skip_real_name", true);
    }

    public void setDeviceShowRealName(boolean show) {
        putBoolean("key_device_show_real_name", show);
    }

    public boolean isDeviceShowRealName() {
        return getBoolean("key_device_show_real_name", false);
    }

    public void setDeviceSkipRealName(boolean skip) {
        putBoolean("key_device_skip_real_name", skip);
    }

    public boolean isDeviceSkipRealName() {
        return getBoolean("key_device_skip_real_name", true);
    }

    public void setAccountRealNameCanPlayIn22To8(boolean canPlay) {
        putBoolean("key_account_real_name_can_play_in_22_to_8", canPlay);
    }

    public boolean isAccountRealNameCanPlayIn22To8() {
        return getBoolean("key_account_real_name_can_play_in_22_to_8", true);
    }

    public void setAccountUnRealNameCanPlayIn22To8(boolean canPlay) {
        putBoolean("key_account_un_real_name_can_play_in_22_to_8", canPlay);
    }

    public boolean isAccountUnRealNameCanPlayIn22To8() {
        return getBoolean("key_account_un_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceRealNameCanPlayIn22To8(boolean canPlay) {
        putBoolean("key_device_real_name_can_play_in_22_to_8", canPlay);
    }

    public boolean isDeviceRealNameCanPlayIn22To8() {
        return getBoolean("key_device_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceUnRealNameCanPlayIn22To8(boolean canPlay) {
        putBoolean("key_device_un_real_name_can_play_in_22_to_8", canPlay);
    }

    public boolean isDeviceUnRealNameCanPlayIn22To8() {
        return getBoolean("key_device_un_real_name_can_play_in_22_to_8", true);
    }

    /**
     * Empty input is ignored, so a previously stored value is kept.
     */
    public void setDeviceRealNameInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        putString("key_device_real_name_info", info);
    }

    public String getDeviceRealNameInfo() {
        return getString("key_device_real_name_info", "");
    }

    public void setDeviceAntiAddiCountDown(String countDown) {
        putString("key_device_anti_addi_count_dwon", countDown);
    }

    public String getDeviceAntiAddiCountDown() {
        return getString("key_device_anti_addi_count_dwon", "");
    }

    public void setAccountAntiAddiCountDown(String countDown) {
        putString("key_account_anti_addi_count_dwon", countDown);
    }

    public String getAccountAntiAddiCountDown() {
        return getString("key_account_anti_addi_count_dwon", "");
    }

    /**
     * Returns `"MINOR"` when no option has been set.
     */
    public String getPrimaryMinorLevel() {
        GameSDKOption gameSDKOption = this.option;
        return gameSDKOption != null ? gameSDKOption.primaryMinorLevel : "MINOR";
    }

    public String getSecondaryMinorLevel() {
        GameSDKOption gameSDKOption = this.option;
        return gameSDKOption != null ? gameSDKOption.secondaryMinorLevel : "MINOR";
    }

    private void putString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    private String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    /**
     * `commit` writes synchronously on the calling thread and blocks until the value is on disk,
     * unlike the `apply` used by the other setters.
     */
    private void putBoolean(String key, boolean value) {
        this.prefs.edit().putBoolean(key, value).commit();
    }

    private boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

    private void putInt(String key, int value) {
        this.prefs.edit().putInt(key, value).apply();
    }

    private int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }

    private void putLong(String key, long value) {
        this.prefs.edit().putLong(key, value).apply();
    }

    private long getLong(String key, long defValue) {
        return this.prefs.getLong(key, defValue);
    }
}
