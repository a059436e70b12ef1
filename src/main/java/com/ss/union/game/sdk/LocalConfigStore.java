package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalConfigStore {
    private static volatile LocalConfigStore instance;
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

    void setErrno(int i) {
        putInt2("key_option_errno", i);
    }

    void setOption(GameSDKOption gameSDKOption) {
        this.option = gameSDKOption;
    }

    void setRealNameStatus(boolean z) {
        putBoolean2("key_r_s_status", z);
    }

    public boolean isRealNameStatus() {
        return getBoolean("key_r_s_status", false);
    }

    void setRealNameCode(int i) {
        putInt2("key_r_s_code", i);
    }

    public int getRealNameCode() {
        return getInt("key_r_s_code", -202);
    }

    void setRealNameMsg(String str) {
        putString2("key_r_s_msg", str);
    }

    public String getRealNameMsg() {
        return getString("key_r_s_msg",
                "\u60a8\u597d\uff0c\u60a8\u7684\u7cfb\u7edf\u6682\u4e0d\u652f\u6301\u5f55\u5c4f\u670d\u52a1");
    }

    public void setVideoEdit(boolean z, int i, String str) {
        putBoolean2("video_edit_status", z);
        putString2("video_edit_msg", i + str);
    }

    void setVideoConfig(String str) {
        putString2("key_r_s_video_config", str);
    }

    public GameSDKOption.VideoConfig getVideoConfig() {
        GameSDKOption.VideoConfig videoConfig = new GameSDKOption.VideoConfig();
        try {
            String string = getString("key_r_s_video_config", "");
            if (TextUtils.isEmpty(string)) {
                return videoConfig;
            }
            videoConfig.parse(new JSONObject(string));
            return videoConfig;
        } catch (JSONException unused) {
            return videoConfig;
        }
    }

    void setSplashAdConfig(String str) {
        putString2("key_splash_ad_config", str);
    }

    public GameSDKOption.SplashAdConfig getSplashAdConfig() {
        GameSDKOption.SplashAdConfig splashAdConfig = new GameSDKOption.SplashAdConfig();
        String string = getString("key_splash_ad_config", "");
        if (TextUtils.isEmpty(string)) {
            return splashAdConfig;
        }
        try {
            splashAdConfig.parse(new JSONObject(string));
            return splashAdConfig;
        } catch (JSONException unused) {
            return splashAdConfig;
        }
    }

    public int consumeSplashB2Interval() {
        int splashB2Interval = getSplashB2Interval();
        if (splashB2Interval <= 0) {
            splashB2Interval = Math.max(getSplashAdConfig().intervalTimes, 0);
        } else {
            splashB2Interval--;
        }
        putInt2("key_splash_ad_b2_interval_times", splashB2Interval);
        return splashB2Interval;
    }

    public int getSplashB2Interval() {
        return getInt("key_splash_ad_b2_interval_times", 0);
    }

    public void resetSplashB2Interval() {
        putInt2("key_splash_ad_b2_interval_times", 0);
    }

    public void setSplashB1LastShowTime() {
        putLong2("key_splash_ad_b1_last_show_time", System.currentTimeMillis());
    }

    public long getSplashB1LastShowTime() {
        return getLong("key_splash_ad_b1_last_show_time", 0);
    }

    public void updateSplashB1LastShowTime() {
        putLong2("key_splash_ad_b1_last_show_time", System.currentTimeMillis());
    }

    public long getSplashB1LastShowTimeValue() {
        return getLong("key_splash_ad_b1_last_show_time", 0);
    }

    public void setAccountShowRealName(boolean z) {
        putBoolean2("key_account_show_real_name", z);
    }

    public boolean isAccountShowRealName() {
        return getBoolean("key_account_show_real_name", false);
    }

    public void setAccountSkipRealName(boolean z) {
        putBoolean2("key_account_skip_real_name", z);
    }

    public boolean isAccountSkipRealName() {
        return getBoolean("key_account_skip_real_name", true);
    }

    public void setDeviceShowRealName(boolean z) {
        putBoolean2("key_device_show_real_name", z);
    }

    public boolean isDeviceShowRealName() {
        return getBoolean("key_device_show_real_name", false);
    }

    public void setDeviceSkipRealName(boolean z) {
        putBoolean2("key_device_skip_real_name", z);
    }

    public boolean isDeviceSkipRealName() {
        return getBoolean("key_device_skip_real_name", true);
    }

    public void setAccountRealNameCanPlayIn22To8(boolean z) {
        putBoolean2("key_account_real_name_can_play_in_22_to_8", z);
    }

    public boolean isAccountRealNameCanPlayIn22To8() {
        return getBoolean("key_account_real_name_can_play_in_22_to_8", true);
    }

    public void setAccountUnRealNameCanPlayIn22To8(boolean z) {
        putBoolean2("key_account_un_real_name_can_play_in_22_to_8", z);
    }

    public boolean isAccountUnRealNameCanPlayIn22To8() {
        return getBoolean("key_account_un_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceRealNameCanPlayIn22To8(boolean z) {
        putBoolean2("key_device_real_name_can_play_in_22_to_8", z);
    }

    public boolean isDeviceRealNameCanPlayIn22To8() {
        return getBoolean("key_device_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceUnRealNameCanPlayIn22To8(boolean z) {
        putBoolean2("key_device_un_real_name_can_play_in_22_to_8", z);
    }

    public boolean isDeviceUnRealNameCanPlayIn22To8() {
        return getBoolean("key_device_un_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceRealNameInfo(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        putString2("key_device_real_name_info", str);
    }

    public String getDeviceRealNameInfo() {
        return getString("key_device_real_name_info", "");
    }

    public void setDeviceAntiAddiCountDown(String str) {
        putString2("key_device_anti_addi_count_dwon", str);
    }

    public String getDeviceAntiAddiCountDown() {
        return getString("key_device_anti_addi_count_dwon", "");
    }

    public void setAccountAntiAddiCountDown(String str) {
        putString2("key_account_anti_addi_count_dwon", str);
    }

    public String getAccountAntiAddiCountDown() {
        return getString("key_account_anti_addi_count_dwon", "");
    }

    public String getPrimaryMinorLevel() {
        GameSDKOption gameSDKOption = this.option;
        return gameSDKOption != null ? gameSDKOption.primaryMinorLevel : "MINOR";
    }

    public String getSecondaryMinorLevel() {
        GameSDKOption gameSDKOption = this.option;
        return gameSDKOption != null ? gameSDKOption.secondaryMinorLevel : "MINOR";
    }

    private void putString2(String str, String str2) {
        this.prefs.edit().putString(str, str2).apply();
    }

    private String getString(String str, String str2) {
        return this.prefs.getString(str, str2);
    }

    private void putBoolean2(String str, boolean z) {
        this.prefs.edit().putBoolean(str, z).commit();
    }

    private boolean getBoolean(String str, boolean z) {
        return this.prefs.getBoolean(str, z);
    }

    private void putInt2(String str, int i) {
        this.prefs.edit().putInt(str, i).apply();
    }

    private int getInt(String str, int i) {
        return this.prefs.getInt(str, i);
    }

    private void putLong2(String str, long j) {
        this.prefs.edit().putLong(str, j).apply();
    }

    private long getLong(String str, long j) {
        return this.prefs.getLong(str, j);
    }
}
