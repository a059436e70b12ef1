/*
 * Boots the game SDK and the services it wraps, and supplies app identity and common request
 * parameters to them. The constructor loads per-service app IDs from a decoded JSON string, taken
 * from the stored "appID" preference or else from LGConfig. initSdk loads version info, then
 * installs AppData, event reporting and network parameters, but only in the main process.
 * initThirdPartSdk starts TikTok, AppLog, the two ad SDKs, the account library, one-key login,
 * game protection and crash reporting in that order, and its oaid step reads the AppData instance
 * that initSdk installs. adInitialized, set by the first ad SDK init, gates startLogin, and
 * onDataChanged reacts when AppData reports a device ID.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.bytedance.applog.AppLog;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.sdk.account.d_2;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.app.AppHooks;
import com.ss.union.gamecommon.applog.AppLogHelper;
import com.ss.union.gamecommon.network.AppIdUpdateThread;
import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.CryptoUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.IntentUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.ad.AdConfigHolder;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.common.AppInfo;
import com.ss.union.sdk.common.applog.EventReporter;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.debug.DebugSwitch;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.vapp.VAppUtils;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.article.base.util.AppVersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseSdkManager implements AppHooks.Callback, AppData.DataChangeListener, AppInfo {
    private String versionName;
    /**
     * Stays -1 until loadPackageInfo sets it.
     */
    private int versionCode = -1;
    private final Context appContext;
    /**
     * True only after TTAdSdk.init returns without an exception; initUnifyAdSdk does not touch it.
     */
    private boolean adInitialized = false;
    /**
     * Opened in the constructor before loadLocalAppIds, which reads the stored "appID" from it and
     * writes "local_appID" back.
     */
    protected final SharedPreferences statsPrefs;
    private com.bytedance.sdk.account.platform.onekey.e onekeyLoginConfig;// 一键登录参数
    /**
     * The "appID" field of the decoded JSON, unlike appId, which holds the raw encoded value;
     * EventReporter receives both.
     */
    private String localAppId; 
    private String appId;
    private String dyAppId;
    private String ttAppId;
    private String adAppId;
    private String apAppId;
    private String did;
    private String apChannel;
    private LGConfig config;
    /**
     * volatile so a value written by the identifier callback is visible to whichever thread later
     * calls getDevOaid.
     */
    private volatile String oaid = "";

    private boolean adDebug;

    private int loginMode;
    private boolean showToast;
    private String douyinAppId;

    /**
     * Order matters: prefs must exist before loadLocalAppIds reads them, and the one-key login
     * config is captured here so initOneKeyLogin can later skip when it is null.
     */
    protected BaseSdkManager(Context appContext, LGConfig lgConfig) {
        this.appContext = appContext.getApplicationContext();
        statsPrefs = this.appContext.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
        onekeyLoginConfig = lgConfig.getOnekeyLoginConfig();
        DebugLog.logInitStart();
        loadLocalAppIds(lgConfig);
        AppContext.init(appContext);
    }

    public String getDyAppId() {
        return dyAppId;
    }

    public String getApChannel() {
        return apChannel;
    }

    private String getTtAppId() {
        return ttAppId;
    }

    public String getDouyinAppId() {
        return douyinAppId;
    }

    public boolean isAdDebug() {
        return adDebug;
    }

    public boolean isAdInitialized() {
        return adInitialized;
    }

    /**
     * Config flags are copied first, so they survive even if decoding or JSON parsing below
     * throws; in that case every per-service ID field stays null and the exception is only
     * printed.
     */
    private void loadLocalAppIds(LGConfig lgConfig) {
        try {
            loginMode = lgConfig.getLogin_mode();
            config = lgConfig;
            showToast = lgConfig.isShowToast();
            apChannel = lgConfig.getAp_channel();
            adDebug = lgConfig.isAd_isDebug();
            if (adDebug) {// 开启debug模式，让打印信息更详细
                Logger.setLogLevel(2);
            }

            // A stored "appID" wins; the configured value is used only when the stored one is
            // missing or empty.
            appId = statsPrefs.getString("appID", "");
            if (StringUtils.isEmpty(appId)) {
                appId = lgConfig.getAppID();
            }

            String appIdJson = CryptoUtils.decode(appId);
            DebugLog.logInfo("LightGameLog", "local appid json：" + appIdJson);

            JSONObject jsonObject = new JSONObject(appIdJson);
            // optString yields an empty string, not null, for a missing key, so absent IDs show up
            // as empty and are skipped by addCommonParams.
            dyAppId = jsonObject.optString("dy_appID");
            adAppId = jsonObject.optString("ad_appID");
            apAppId = jsonObject.optString("ap_appID");
            ttAppId = jsonObject.optString("tt_appID");
            douyinAppId = jsonObject.optString("douyin_platform_app_id");
            localAppId = jsonObject.optString("appID");
            // Persisted only when non-empty, so a missing field never overwrites an earlier stored
            // local ID.
            if (!TextUtils.isEmpty(localAppId)){
                statsPrefs.edit().putString("local_appID",localAppId).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SharedPreferences getStatsPrefs() {
        return statsPrefs;
    }

    /**
     * TikTok init has its own try, so its failure never stops the rest; the remaining steps share
     * one try, so an exception escaping any step skips all later ones. AppLog is started before
     * initUnifyAdSdk because that call reads AppLog.getDid() as the publisher device ID.
     */
    public void initThirdPartSdk(LGConfig lgConfig) {
        DebugLog.logThirdPartInit();
        // init tiktok sdk
        try {
            TikTokOpenApiFactory.init(new TikTokOpenConfig(dyAppId));
        } catch (Exception e) {
            Log.e("AdsSdk", "TikTok init error : " + Log.getStackTraceString(e));
        }

        try {
            AppLogHelper.init(appContext, apAppId, lgConfig.getAp_channel(), lgConfig.isAp_enablePlay());

            initTTAdSdk(lgConfig);
            initUnifyAdSdk(lgConfig, AppLog.getDid());

            initAccountSdk();
            initOneKeyLogin();
            initGameProtect();
            initCrashReporter();

            DebugLog.logThirdPartInitDone();
        } catch (Exception e) {
            DebugLog.logInfo("LightGameLog", "AdsSdk: init " + Log.getStackTraceString(e));
        }

        // Logged on every path, including when the shared try above failed.
        Log.e("AdsSdk", "initThirdPartSDK: done !");
    }

    /**
     * Registers callbacks with the account library; each method runs on demand, so a() returns
     * localAppId as it is at call time and c() builds a new network adapter per call.
     */
    private void initAccountSdk() {
        com.ss.android.a.c.a(new com.ss.android.a_2() {
            @Override
            public String a() {
                return getLocalAppId();//登录需要获取appid
            }

            @Override
            public Context b() {
                return GameSdk.getInstance().getAppContext();
            }

            @Override
            public d_2 c() {
                return new d_2() {
                    @Override
                    public String a(int maxLength, String url) throws Exception {
                        // GET requests get the shared parameters from addCommonParams appended to
                        // the URL before sending.
                        url = NetworkUtils.appendCommonParams(url, true, false);
                        return HttpManager.getInstance().getText(url, null);
                    }

                    @Override
                    public String a(int maxLength, String url, Map<String, String> map) throws Exception {
                        List<NameValuePair> list = new ArrayList<>();
                        // A null or empty map posts an empty parameter list instead of failing.
                        if (map != null && !map.isEmpty()) {
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                list.add(new NameValuePair(entry.getKey(), entry.getValue()));
                            }
                        }
                        return HttpManager.getInstance().postText(url, list);
                    }

                    @Override
                    public int a(Context context, Throwable throwable) {
                        return 0;
                    }
                };
            }

            @Override
            public boolean d() {
                return true;
            }

            @Override
            public boolean e() {
                return false;
            }

            @Override
            public com.bytedance.sdk.account.c_2 f() {
                return null;
            }


        });
    }

    /**
     * 初始化一键登录SDK
     */
    private void initOneKeyLogin() {
        // Skips when LGConfig carried no one-key login config.
        if (onekeyLoginConfig == null) {
            DebugLog.logInfo("LightGameLog", "一键登录参数配置为null，跳过initOneKeyLoginConfig");
            return;
        }
        try {
            com.bytedance.sdk.account.platform.b.c.a(AppContext.getContext(),
                    new com.bytedance.sdk.account.platform.onekey.g[]{new com.bytedance.sdk.account.platform.onekey.g(onekeyLoginConfig)});
            // The fetched instance may be null, and then AccountSdkConfig.CONFIG_JSON is not
            // applied; a failure applying it is caught by the inner try, so it never reaches the
            // outer handler's log.
            com.bytedance.sdk.account.platform.a.a_2 accountSdk = com.bytedance.sdk.account.d.d.c(appContext);
            if (accountSdk != null) {
                try {
                    accountSdk.a(new JSONObject(AccountSdkConfig.CONFIG_JSON));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            DebugLog.logInfo("LightGameLog", "initOneKeyLoginConfig() exception:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Runs only in ad debug mode and sends five debug events in one batch: the three SDK events
     * first, then parameter, then permission.
     */
    private void reportLoginInit() {
        if (adDebug) {
            //上报到服务器进行log查询
            try {
                HashMap<String, Object> map = new HashMap<>(2);
                map.put("app_name", config.getAd_appName());
                map.put("channel", config.getAp_channel());

                JSONObject parameter = EventLogger.buildDebugEvent("init", "parameter", map);
                JSONObject aweme_sdk = EventLogger.buildDebugEvent("init", "aweme_sdk", null);
                JSONObject pangolin_sdk = EventLogger.buildDebugEvent("init", "pangolin_sdk", null);
                JSONObject deep_conversion_sdk = EventLogger.buildDebugEvent("init", "deep_conversion_sdk", null);
                JSONObject permission = EventLogger.buildDebugEvent("init", "permission", null);
                JSONArray data = new JSONArray();
                data.put(aweme_sdk);
                data.put(pangolin_sdk);
                data.put(deep_conversion_sdk);

                data.put(parameter);
                data.put(permission);
                EventLogger.sendDebugBatch(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeds oaid from the AppData cache first so getDevOaid has a value before the callback
     * arrives; the callback then replaces it and saves it back, and a null supplier leaves the
     * cached value in place.
     */
    private void initOaid() {
        oaid = AppData.getInstance().getOaid();//从本地缓存获取
        final long startTime = System.currentTimeMillis();
        int error = MdidSdkHelper.InitSdk(AppContext.getContext(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (supplier == null) {
                    return;
                }
                try {
                    oaid = supplier.getOAID();
                    DebugLog.logInfo("LightGameLog", "MdidSdkHelper::getOAIDSuc: " + oaid + ",cost:" + (System.currentTimeMillis() - startTime));
                    AppData.getInstance().saveOaid(oaid);
                } catch (Throwable e) {
                    DebugLog.logInfo("LightGameLog", "MdidSdkHelper::getOAID::fail," + e.getMessage());
                }
            }
        });
        // Only the listed return codes produce a log line; any other code passes silently.
        if (error == 1008612) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，不支持的设备");
        } else if (error == 1008613) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，加载配置文件出错");
        } else if (error == 1008611) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，不支持的设备厂商");
        } else if (error == 1008614) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (error == 1008615) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，反射调用出错");
        }
    }

    private void initTTAdSdk(LGConfig lgConfig) {
        try {
            // An oaid failure, including any Throwable, is logged and does not stop the ad SDK
            // from being configured.
            initOaid();
        } catch (Throwable e) {
            DebugLog.logInfo("LightGameLog", "initTTAdSDK  initOaid," + e.getMessage());
            e.printStackTrace();
        }
        try {
            TTAdConfig.Builder builder = new TTAdConfig.Builder();
            builder
                    .appId(adAppId)
                    .appName(lgConfig.getAd_appName())
                    .paid(lgConfig.isAd_paid())//是否为付费用户
                    .supportMultiProcess(lgConfig.isAd_isSupportMultiProcess())
                    .useTextureView(lgConfig.isAd_isUseTextureView())
                    .debug(lgConfig.isAd_isDebug())
                    .allowShowPageWhenScreenLock(lgConfig.isAd_allowShowPageWhenScreenLock())//是否允许SDK 展示锁屏广告
                    .allowShowNotify(lgConfig.isAd_allowShowNotify())//是否显示Notification 推送、下载等通知
                    .asyncInit(lgConfig.isAsyncInit())
                    .titleBarTheme(lgConfig.getAd_titleBarTheme());

            // data, keywords and download network types are set only when non-empty, leaving the
            // SDK's defaults otherwise.
            if (!StringUtils.isEmpty(lgConfig.getAd_data())) {//当前用户数据
                builder.data(lgConfig.getAd_data());
            }
            if (!StringUtils.isEmpty(lgConfig.getAd_keywords())) {
                builder.keywords(lgConfig.getAd_keywords());//关键词
            }
            if (lgConfig.getAd_directDownloadNetworkType() != null && lgConfig.getAd_directDownloadNetworkType().length > 0) {
                builder.directDownloadNetworkType(lgConfig.getAd_directDownloadNetworkType());
            }

            // Returns the field at call time, so an oaid that arrives after init is still handed
            // to the ad SDK.
            builder.customController(new TTCustomController() {
                @Override
                public String getDevOaid() {
                    return oaid;
                }
            });

            TTAdConfig adConfig = builder
                    .build();
            // The config is stored in AdConfigHolder before TTAdSdk.init, so it is available even
            // if init throws.
            AdConfigHolder.getInstance(appContext).setConfig(adConfig);

            TTAdSdk.init(appContext, adConfig);
            DebugLog.logTtAdInitDone();
            adInitialized = true;
        } catch (Exception e) {
            adInitialized = false;
            DebugLog.logInfo("LightGameLog", "initTTAdSDK() exception:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike initTTAdSdk, data is passed even when empty, and a failure is only logged: no flag
     * records whether this SDK started.
     */
    private void initUnifyAdSdk(LGConfig lgConfig, String did) {
        try {
            com.bytedance.msdk.api.TTAdConfig.Builder builder = new com.bytedance.msdk.api.TTAdConfig.Builder();
            builder
                    .appId(adAppId)
                    .appName(lgConfig.getAd_appName())
                    .setPublisherDid(did)
                    .data(lgConfig.getAd_data())
                    .isPanglePaid(lgConfig.isAd_paid())
                    .openDebugLog(lgConfig.isAd_isDebug())
                    .usePangleTextureView(lgConfig.isAd_isUseTextureView())
                    .setPangleTitleBarTheme(lgConfig.getAd_titleBarTheme())
                    .allowPangleShowNotify(lgConfig.isAd_allowShowNotify())
                    .allowPangleShowPageWhenScreenLock(lgConfig.isAd_allowShowPageWhenScreenLock());

            if (lgConfig.getAd_directDownloadNetworkType() != null && lgConfig.getAd_directDownloadNetworkType().length > 0) {
                builder.setPangleDirectDownloadNetworkType(lgConfig.getAd_directDownloadNetworkType());
            }

            com.bytedance.msdk.api.TTAdConfig adConfig = builder.build();
            TTAdsSdk.initialize(appContext, adConfig);

            DebugLog.logUnionAdInitDone();
        } catch (Exception e) {
            DebugLog.logInfo("LightGameLog", "initUnifyADSDKDone() exception:" + Log.getStackTraceString(e));
        }
    }

    //开始登录在广告sdk初始化完成后
    public void startLogin(boolean showDefaultLogo) {//登录入口
        // When adInitialized is false nothing is retried; the call has to be repeated after
        // initThirdPartSdk succeeds.
        if (adInitialized) {
            TTAdHelper ttAdHelper = new TTAdHelper();
            ttAdHelper.updatePersonalAds(appContext, this.config, showDefaultLogo);
        } else {
            DebugLog.logError("AdsSdk", "Please init sdk...");
        }
    }

    private void initGameProtect() {
        GameProtectHelper.initGameProtect(appContext, config, apAppId);
    }

    private void initCrashReporter() {
        CrashReporter.init(appContext, apAppId);
    }

    /**
     * Package info is loaded before the process check, so version values are set in every process;
     * everything after it runs only in the main process.
     */
    public void initSdk(Context context, LGConfig lgConfig) {
        loadPackageInfo(context);
        if (!IntentUtils.isMainProcess(context)) {
            return;
        }
        // AppData must be installed before initCommonSdk, which hands the same instance to
        // EventReporter, and before attachContext, which initializes it with the context;
        // loginMode is the value read in the constructor.
        AppData.setInstance(createAppData(loginMode));
        AppData.getInstance().addListener(this);
        AppData.getInstance().setShowToast(showToast);
        AppData.getInstance().setShowDefaultLogo(lgConfig.isShowDefaultLogo());//显示默认开机信息

        initCommonSdk();
        AppVersionUtils.setAppContext(context.getApplicationContext());
        // Registers this object as the provider whose addCommonParams fills the shared request
        // parameters.
        NetworkUtils.setCommonParamsProvider(this);
        // Turns off HTTP keep-alive on API levels below 8.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
        if (lgConfig.isEnableFloatBall()) {
            VAppUtils.enableFloatBall();
        }

        attachContext(context);
        initVDevice(context);
        DebugSwitch.loadDebugSwitch();
    }

    private void initVDevice(Context appContext) {
        try {
            VAppUtils.initVDeviceInfo(appContext);
        } catch (Throwable throwable) {
            DebugLog.logInfo("LightGameLog", "initVDeviceInfo() Exception" + Log.getStackTraceString(throwable));
        }

    }

    /**
     * AppData listener callback carrying the device ID; initGameProtectWithDevice repeats
     * game-protect init, which returns early after an earlier success, then passes the AppLog
     * device and install IDs.
     */
    @Override
    public void onDataChanged(String did) {
        DebugLog.logError("AdsSdk", "onIdLoad: did ==" + did);

        RealNameManager.getInstance().refresh();//更新防沉迷SDK

        reportLoginInit();

        // Uses appId, the raw stored or configured value, not the decoded localAppId.
        AppIdUpdateThread.startUpdate(appId);

        GameProtectHelper.initGameProtectWithDevice(appContext, config, apAppId, AppLog.getDid(), AppLog.getIid());
    }

    private void initCommonSdk() {
        EventReporter.setLocalAppId(localAppId);
        EventReporter.setOnlineAppId(appId);
        EventReporter.setChannel(apChannel);
        AppHooks.register(this);
        EventReporter.setAppData(AppData.getInstance());
    }

    private void loadPackageInfo(Context appContext) {
        try {
            PackageInfo pi = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // A failed lookup leaves marker values: name "-1" and code 1.
            versionName = "-1";
            versionCode = 1;
        }
    }

    protected AppData createAppData(int loginMode) {
        return new AppData(this, loginMode);
    }

    public LGConfig getConfig() {
        return config;
    }

    @Override
    public void attachContext(Context context) {
        AppData.getInstance().init(context);
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getTtAppIdPublic() {
        return getTtAppId();
    }

    public String getLocalAppId() {
        return localAppId;
    }

    @Override
    public void addCommonParams(List<NameValuePair> list, boolean inRetry) {
        // Each ID is added only when non-empty; for example, with dyAppId empty and ttAppId set,
        // the list gains client_key but no client_key_douyin.
        String dyAppId = getDyAppId();
        if (!StringUtils.isEmpty(dyAppId)) {
            list.add(new NameValuePair("client_key_douyin", dyAppId));
        }
        String ttAppId = getTtAppId();
        if (!StringUtils.isEmpty(ttAppId)) {
            list.add(new NameValuePair("client_key", ttAppId));
        }
        // sdk_version is skipped for zero or negative codes; here getSdkVersionCode returns 1681,
        // so "1681" is sent.
        int code = getSdkVersionCode();
        if (code > 0) {
            list.add(new NameValuePair("sdk_version", String.valueOf(code)));
        }
        list.add(new NameValuePair("sdk_version_name", "1.6.8.1"));
        list.add(new NameValuePair("sdk_type", "lg_sdk"));
        // A failure reading the package name is swallowed so the other parameters are still sent.
        try {
            Context context = getAppContext();
            if (context != null) {
                list.add(new NameValuePair("package", context.getPackageName()));
            }
        } catch (Throwable e) {
            // Ignore
        }
    }

    public String getApAppId() {
        return apAppId;
    }

    @Override
    public String getSdkName() {
        return "AbsSdk";
    }

    /**
     * Same number CrashReporter uses for its SDK reporter; subclasses can override it since the
     * method is public and not final.
     */
    public int getSdkVersionCode() {
        return 1681;
    }
}
