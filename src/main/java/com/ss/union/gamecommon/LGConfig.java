/*
 * Holds the settings an app hands to this SDK: channel, app and publisher identity, privacy dates,
 * login mode, ad display flags, one-key login setup and feature switches. Callers fill a
 * LGConfig.Builder through chained setters and then call build(). build() checks the required
 * fields and passes the builder to the private constructor, which is the only way to create an
 * instance. The constructor copies each builder field across and turns the two PrivacyTime values
 * into hyphenated strings. After that the object exposes only getters.
 */
package com.ss.union.gamecommon;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.account.platform.onekey.c;
import com.bytedance.sdk.account.platform.onekey.e;
import com.ss.union.gamecommon.model.PrivacyTime;
import com.ss.union.gamecommon.util.StringUtils;

import org.json.JSONObject;

public final class LGConfig {

    /**
     * Allowed login_mode values. build() rejects any other value, including the builder's default
     * of 0, so loginMode must be called with one of these.
     */
    public interface LoginMode {
        int NO_USE_LOGIN = -1;  //不使用登录模块
        int LOGIN_SILENT = 1;   //静默登录
        int LOGIN_NORMAL = 2;   //普通登录
    }

    private final String ap_channel;//渠道号
    private final String ad_appName; //应用名称
    private final String ad_appCompanyName; //发布公司
    private final String ad_privacyUpdateTime; //隐私权更新日期 (yyyy-mm-dd)
    private final String ad_privacyValidTime; //隐私权生效日期 (yyyy-mm-dd)
    private final String ad_companyRegisterAddress; //发布公司的注册地址
    private boolean ad_paid = false; // 是否付费应用
    private int ad_age = 0; //年龄段
    private String ad_keywords; // 关键字
    private String ad_data; // 自定义扩展数据
    private int ad_titleBarTheme = 0;  //顶部标题栏的主题，默认是0
    private boolean ad_allowShowNotify = true; //是否允许下载显示通知栏（默认允许显示）
    private boolean ad_allowShowPageWhenScreenLock = false; // 是否允许锁屏下载时，显示落地页（默认不允许显示）
    private boolean ad_isDebug = false; //是否开启debug模式
    /**
     * Holds the same array the builder received, not a copy, so later changes to the caller's
     * array show through getAd_directDownloadNetworkType.
     */
    private int[] ad_directDownloadNetworkType; //使用流量下载的网络类型
    private boolean ad_isUseTextureView = false; //视频落地页是否使用TextureView渲染视频，默认false
    private boolean ad_isSupportMultiProcess = false; //是否开启多进程支持，默认false

    private String ap_abTest_version;
    private boolean ap_enablePlay = true;

    private final String appID;
    private int login_mode;

    private boolean showToast;

    /**
     * Null unless Builder.oneKeyLogin was called.
     */
    private e onekeyLoginConfig;

    private boolean mIsAsyncInit = false; //是否异步初始化

    private boolean mEnableFloatBall = false; //是否启用浮球
    private boolean showDefaultLogo = false;// 是否显示默认的启动图
    private boolean requestNickSystem; // 是否请求在线用户昵称

    public boolean isAsyncInit() {
        return mIsAsyncInit;
    }

    /**
     * Private, so instances come only from Builder.build, which has already checked the required
     * fields before any value is copied here.
     */
    private LGConfig(Builder builder) {
        ap_channel = builder.mChannel;
        ad_appName = builder.mAppName;
        ad_appCompanyName = builder.mAppCompanyName;
        // build() rejects null privacy times before this runs, so through build the empty-string
        // branches are not taken. The date is joined in year-month-day order with hyphens, and no
        // zero padding is added here.
        if (builder.mAppPrivacyUpdateTime != null) {
            ad_privacyUpdateTime = builder.mAppPrivacyUpdateTime.getYear() + "-" + builder.mAppPrivacyUpdateTime.getMonth()
                    + "-" + builder.mAppPrivacyUpdateTime.getDay();
        } else {
            ad_privacyUpdateTime = "";
        }

        if (builder.mAppPrivacyValidTime != null) {
            ad_privacyValidTime = builder.mAppPrivacyValidTime.getYear() + "-" + builder.mAppPrivacyValidTime.getMonth()
                    + "-" + builder.mAppPrivacyValidTime.getDay();
        } else {
            ad_privacyValidTime = "";
        }

        ad_companyRegisterAddress = builder.mAppCompanyRegisterAddress;
        ad_paid = builder.mIsPaid;
        ad_age = builder.mAge;
        ad_keywords = builder.mKeywords;
        ad_data = builder.mData;
        ad_titleBarTheme = builder.mTitleBarTheme;
        ad_allowShowNotify = builder.mAllowShowNotify;
        ad_allowShowPageWhenScreenLock = builder.mAllowShowPageWhenScreenLock;
        ad_isDebug = builder.mIsDebug;
        ad_directDownloadNetworkType = builder.mDirectDownloadNetworkType;
        ad_isUseTextureView = builder.mIsUseTextureView;
        ad_isSupportMultiProcess = builder.mIsSupportMultiProcess;
        ap_abTest_version = builder.abTestVersion;
        ap_enablePlay = builder.mEnablePlay;
        appID = builder.appID;
        login_mode = builder.login_mode;
        showToast = builder.showToast;
        onekeyLoginConfig = builder.mOneKeyLoginConfig;
        mIsAsyncInit = builder.mIsAsyncInit;
        mEnableFloatBall = builder.mEnableFloatBall;
        showDefaultLogo = builder.showDefaultLogo;
        requestNickSystem = builder.requestNickSystem;
    }

    public boolean isShowToast() {
        return showToast;
    }

    /**
     * Always one of the LoginMode constants for instances made by build().
     */
    public int getLogin_mode() {
        return login_mode;
    }

    public String getAppID() {
        return appID;
    }

    public boolean isAp_enablePlay() {
        return ap_enablePlay;
    }

    public String getAp_abTest_version() {
        return ap_abTest_version;
    }

    public String getAp_channel() {
        return ap_channel;
    }

    public String getAd_appName() {
        return ad_appName;
    }

    public String getAd_appCompanyName() {
        return ad_appCompanyName;
    }

    /**
     * Formatted by the constructor from the builder's PrivacyTime as year-month-day; empty only
     * when no PrivacyTime was supplied.
     */
    public String getAd_privacyUpdateTime() {
        return ad_privacyUpdateTime;
    }

    public String getAd_privacyValidTime() {
        return ad_privacyValidTime;
    }

    public String getAd_companyRegisterAddress() {
        return ad_companyRegisterAddress;
    }

    public boolean isAd_paid() {
        return ad_paid;
    }

    public int getAd_age() {
        return ad_age;
    }

    public String getAd_keywords() {
        return ad_keywords;
    }

    public String getAd_data() {
        return ad_data;
    }

    public int getAd_titleBarTheme() {
        return ad_titleBarTheme;
    }

    public boolean isAd_allowShowNotify() {
        return ad_allowShowNotify;
    }

    public boolean isAd_isDebug() {
        return ad_isDebug;
    }

    public boolean isAd_allowShowPageWhenScreenLock() {
        return ad_allowShowPageWhenScreenLock;
    }

    public int[] getAd_directDownloadNetworkType() {
        return ad_directDownloadNetworkType;
    }

    public boolean isAd_isUseTextureView() {
        return ad_isUseTextureView;
    }

    public boolean isAd_isSupportMultiProcess() {
        return ad_isSupportMultiProcess;
    }

    /**
     * Null when oneKeyLogin was never called on the builder.
     */
    public e getOnekeyLoginConfig() {
        return onekeyLoginConfig;
    }

    public boolean isEnableFloatBall() {
        return mEnableFloatBall;
    }

    public boolean isShowDefaultLogo() {
        return showDefaultLogo;
    }

    public boolean isRequestNickSystem() {
        return requestNickSystem;
    }

    /**
     * Collects settings through setters that each return this, so calls can be chained. The
     * required-string setters throw NullPointerException at once on null or empty input. build()
     * repeats those checks, so a setter that was never called is caught as well.
     */
    public static final class Builder {
        private String appID;
        /**
         * Defaults to 0, which is not a LoginMode value, so build() fails unless loginMode is
         * called.
         */
        private int login_mode;

        private String mChannel;
        private String mAppName;
        private String mAppCompanyName;
        private PrivacyTime mAppPrivacyUpdateTime;
        private PrivacyTime mAppPrivacyValidTime;
        private String mAppCompanyRegisterAddress;
        private boolean mIsPaid = false;
        private int mAge = 0;
        private String mKeywords;
        private String mData;
        private int mTitleBarTheme = 0;
        private boolean mAllowShowNotify = true;
        private boolean mIsDebug = false;
        private boolean mAllowShowPageWhenScreenLock = false;
        private int[] mDirectDownloadNetworkType;
        private boolean mIsUseTextureView = false;
        private boolean mIsSupportMultiProcess = false;
        private String abTestVersion;

        private boolean mEnablePlay = true;

        /**
         * Defaults to true. The built config reports this value, not the LGConfig field's own
         * default, unless showFailToast(false) is called.
         */
        private boolean showToast = true;

        private e mOneKeyLoginConfig;

        private boolean mIsAsyncInit = false;

        private boolean mEnableFloatBall = false; //是否启用浮球
        private boolean showDefaultLogo = false;

        private boolean requestNickSystem = false;

        public Builder showFailToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        /**
         * Stored unchecked here; build() rejects anything other than the three LoginMode
         * constants.
         */
        public Builder loginMode(int login_mode) {
            this.login_mode = login_mode;
            return this;
        }

        public Builder enablePlay(boolean b) {
            this.mEnablePlay = b;
            return this;
        }

        public Builder abTestVersion(String value) {
            this.abTestVersion = value;
            return this;
        }

        /**
         * Rejects null or empty input with NullPointerException before assigning, so a bad value
         * never overwrites an earlier valid one.
         */
        public Builder appID(String appID) {
            if (StringUtils.isEmpty(appID)) {
                throw new NullPointerException("appID is null or is empty ");
            }
            this.appID = appID;
            return this;
        }

        public Builder mChannel(String channel) {
            if (StringUtils.isEmpty(channel)) {
                throw new NullPointerException("channel is null or is empty ");
            }
            this.mChannel = channel;
            return this;
        }

        public Builder appName(String appName) {
            if (StringUtils.isEmpty(appName)) {
                throw new NullPointerException("appName is null or is empty ");
            }
            this.mAppName = appName;
            return this;
        }

        public Builder appCompanyName(String appCompanyName) {
            if (StringUtils.isEmpty(appCompanyName)) {
                throw new NullPointerException("appCompanyName is null or is empty ");
            }
            this.mAppCompanyName = appCompanyName;
            return this;
        }

        /**
         * Both dates must be given together. If either is null, the method throws before storing
         * anything, so neither is stored.
         */
        public Builder appPrivacyTime(PrivacyTime updateTime, PrivacyTime validTime) {
            if (updateTime == null || validTime == null) {
                throw new NullPointerException("privacy time is null or is empty ");
            }
            this.mAppPrivacyUpdateTime = updateTime;
            this.mAppPrivacyValidTime = validTime;
            return this;
        }

        public Builder appCompanyRegisterAddress(String appCompanyRegisterAddress) {
            if (StringUtils.isEmpty(appCompanyRegisterAddress)) {
                throw new NullPointerException("company register address is null or is empty ");
            }
            this.mAppCompanyRegisterAddress = appCompanyRegisterAddress;
            return this;
        }

        public Builder paid(boolean value) {
            this.mIsPaid = value;
            return this;
        }

        public Builder age(int value) {
            this.mAge = value;
            return this;
        }

        public Builder keywords(String value) {
            this.mKeywords = value;
            return this;
        }

        public Builder data(String value) {
            this.mData = value;
            return this;
        }

        public Builder titleBarTheme(int value) {
            this.mTitleBarTheme = value;
            return this;
        }

        public Builder allowShowNotify(boolean value) {
            this.mAllowShowNotify = value;
            return this;
        }

        public Builder debug(boolean value) {
            this.mIsDebug = value;
            return this;
        }

        /**
         * 是否启用浮球
         */
        public Builder enableFloatBall(boolean value) {
            this.mEnableFloatBall = value;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean value) {
            this.mAllowShowPageWhenScreenLock = value;
            return this;
        }

        /**
         * Stores the varargs array itself. Calling with no arguments stores an empty array, while
         * never calling it leaves null.
         */
        public Builder directDownloadNetworkType(int... value) {
            this.mDirectDownloadNetworkType = value;
            return this;
        }

        public Builder useTextureView(boolean value) {
            this.mIsUseTextureView = value;
            return this;
        }

        public Builder supportMultiProcess(boolean value) {
            this.mIsSupportMultiProcess = value;
            return this;
        }

        /**
         * 广告是否异步初始化
         */
        public Builder asyncInitAD(boolean enable) {
            this.mIsAsyncInit = enable;
            return this;
        }

        /**
         * 一键登录配置
         */
        public Builder oneKeyLogin(LGOneKeyLoginConfig config) {
            // Builds a new e on each call and replaces any earlier one. Its c callback forwards
            // every event name and JSON payload to AppLog.onEventV3. The three key pairs from
            // config go to the chained calls b, c and a, in that order. config must not be null,
            // since its fields are read directly.
            mOneKeyLoginConfig = new e(new c() {
                @Override
                public void onEvent(String s, JSONObject jsonObject) {
                    AppLog.onEventV3(s, jsonObject);
                }
            }).b(config.mCMAppId, config.mCMAppKey).c(config.mCUAppKey, config.mCUAppSecret)
                    .a(config.mCTAppKey, config.mCTAppSecret);
            return this;
        }

        /**
         * 是否显示默认的启动图
         */
        public Builder showDefaultLogo(boolean showDefaultLogo) {
            this.showDefaultLogo = showDefaultLogo;
            return this;
        }

        /**
         * 是否需要请求在线用户昵称
         */
        public Builder requestNickSystem(boolean needRequest){
            this.requestNickSystem = needRequest;
            return this;
        }

        /**
         * The checks run in the order below, so the first missing field is the one reported.
         * Missing privacy times throw NullPointerException, while the other failures throw
         * IllegalStateException.
         */
        public LGConfig build() {
            if (StringUtils.isEmpty(appID)) {
                throw new IllegalStateException("appID == null");
            }
            if (StringUtils.isEmpty(mChannel)) {
                throw new IllegalStateException("mChannel == null");
            }
            if (StringUtils.isEmpty(mAppName)) {
                throw new IllegalStateException("mAppName == null");
            }
            if (StringUtils.isEmpty(mAppCompanyName)) {
                throw new IllegalStateException("mAppCompanyName == null");
            }
            if (mAppPrivacyUpdateTime == null || mAppPrivacyValidTime == null) {
                throw new NullPointerException("privacy time is null or is empty ");
            }
            if (StringUtils.isEmpty(mAppCompanyRegisterAddress)) {
                throw new IllegalStateException("mAppCompanyRegisterAddress == null");
            }
            // Example: login_mode 0 (never set) matches none of the three comparisons and throws;
            // -1, 1 or 2 pass.
            if (login_mode != LoginMode.NO_USE_LOGIN &&
                    login_mode != LoginMode.LOGIN_SILENT && login_mode != LoginMode.LOGIN_NORMAL) {
                throw new IllegalStateException("login_mode must be set to LoginMode.LOGIN_NORMAL or " +
                        "LoginMode.NO_USE_LOGIN or LoginMode.LOGIN_NORMAL");
            }
            return new LGConfig(this);
        }

    }

}
