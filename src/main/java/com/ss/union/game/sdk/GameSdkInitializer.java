package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.sdk.adtnc.NetworkConfigManager;
import com.bytedance.sdk.adtnc.sdk.config.NetworkConfig;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.app.AppInit;
import com.ss.union.gamecommon.util.IntentUtils;
import com.ss.union.gamecommon.util.ActivityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.callback.LGPrivacyPolicyCallback;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.base.ui.TaskExecutor;
import com.ss.union.sdk.base.ui.VirtualMachineHelper;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.privacy.PrivacyPolicyChecker;
import com.ss.union.sdk.init.analytics.EventReporter;
import com.ss.union.sdk.init.fragment.PermissionFragment;

import java.util.ArrayList;
import java.util.List;

public class GameSdkInitializer {
    private static volatile GameSdkInitializer instance;
    private LGConfig config;
    private LGPrivacyPolicyCallback privacyCallback;
    SharedPreferences prefs;
    boolean policyShown;

    public static void init(Context context, LGConfig lGConfig) {
        if (instance == null) {
            synchronized (GameSdkInitializer.class) {
                if (instance == null) {
                    instance = new GameSdkInitializer(lGConfig);
                    instance.initSdk(context);
                }
            }
        }
    }

    public static GameSdkInitializer getInstance() {
        return instance;
    }

    public LGConfig getConfig() {
        return this.config;
    }

    private GameSdkInitializer(LGConfig lGConfig) {
        this.config = lGConfig;
    }

    private void initSdk(Context context) {
        checkDebugMode();
        DebugLog.logError("GameSdkInit", "initStart");
        AppContext.init(context);
        AppInit.init(context);
        initNetworkConfig(context);
        initPrefs(context);
        EventReporter.init(context, this.config);
        VirtualMachineHelper.detectVirtualMachine(context);
        if (IntentUtils.isMainProcess(context)) {
            checkPrivacyPolicy();
        }
    }

    private void checkDebugMode() {
        if (this.config.isAd_isDebug()) {
            Logger.setLogLevel(2);
        }
    }

    private void initNetworkConfig(final Context context) {
        NetworkConfigManager.getInstance().init(new NetworkConfig() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String[] getHosts() {
                return new String[]{"dm.sdk-host.example", "dm-hl.sdk-host.example", "dm-lq.sdk-host.example"};
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getAppId() {
                return "YOUR_APP_ID";
            }

            @Override
            public int getVersionCode() {
                return 1681;
            }
        });
    }

    private void checkPrivacyPolicy() {
        if (isPrivacyAgreed()) {
            DebugLog.logError("GameSdkInit", "user had agree");
            requestPermissions();
            return;
        }
        DebugLog.logError("GameSdkInit", "checkPrivacyPolicy net");
        new PrivacyPolicyChecker(AppContext.getContext()).check(new PrivacyPolicyChecker.PrivacyCheckCallback() {
            @Override
            public void onResult(boolean z) {
                if (z) {
                    GameSdkInitializer.this.showPrivacyPolicy();
                } else {
                    GameSdkInitializer.this.requestPermissions();
                }
            }
        });
    }

    public void showPrivacyPolicy() {
        final Application.ActivityLifecycleCallbacks[] activityLifecycleCallbacksArr = new Application.ActivityLifecycleCallbacks[1];
        DebugLog.logError("GameSdkInit", "showPrivacyPolicy");
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isForeground(AppContext.getContext())) {
                    InitActivity.startPrivacyPolicy(AppContext.getContext());
                    return;
                }
                GameSdkInitializer.this.policyShown = false;
                // Wait for the first activity to be created before showing the policy
                activityLifecycleCallbacksArr[0] = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                        if (GameSdkInitializer.this.policyShown) {
                            return;
                        }
                        GameSdkInitializer.this.policyShown = true;
                        final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = this;
                        TaskExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                ((Application) AppContext.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                                InitActivity.startPrivacyPolicy(AppContext.getContext());
                            }
                        });
                    }
                };
                ((Application) AppContext.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleCallbacksArr[0]);
            }
        });
    }

    public void requestPermissions() {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                GameSdkInitializer.this.checkPermissions(GameSdkInitializer.this.getRequiredPermissions());
            }
        });
    }

    public void setPrivacyPolicyCallback(LGPrivacyPolicyCallback lGPrivacyPolicyCallback) {
        this.privacyCallback = lGPrivacyPolicyCallback;
    }

    private List<String> getRequiredPermissions() {
        if (this.privacyCallback != null) {
            return this.privacyCallback.onUserAgree();
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add("android.permission.READ_PHONE_STATE");
        arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        arrayList.add("android.permission.READ_EXTERNAL_STORAGE");
        arrayList.add("android.permission.ACCESS_COARSE_LOCATION");
        arrayList.add("android.permission.ACCESS_FINE_LOCATION");
        return arrayList;
    }

    private void checkPermissions(List<String> list) {
        DebugLog.logError("GameSdkInit", "checkPermission: " + list);
        if (list != null && list.size() > 0) {
            String[] strArr = new String[list.size()];
            list.toArray(strArr);
            PermissionFragment.permissionCallback = new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> list2, List<String> list3) {
                    GameSdkInitializer.this.onPermissionResult(list2, list3);
                }
            };
            InitActivity.requestPermission(AppContext.getContext(), false, strArr);
            return;
        }
        onPermissionResult(new ArrayList(), new ArrayList());
    }

    public void onPermissionResult(List<String> list, List<String> list2) {
        DebugLog.logError("GameSdkInit", "permission result: allow: " + list + " deny: " + list2);
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                GameSdkInitializer.this.initGameSdk();
            }
        });
    }

    private void initGameSdk() {
        DebugLog.logError("GameSdkInit", "start init GameSdk");
        try {
            JLibrary.InitEntry(AppContext.getContext());
        } catch (Throwable th) {
            DebugLog.logError("LightGameLog", "InitEntry fail: " + th.getMessage());
            th.printStackTrace();
        }
        GameSdk.init(AppContext.getContext(), this.config);
    }

    private void initPrefs(Context context) {
        this.prefs = context.getSharedPreferences("lg_init_config", 0);
    }

    private boolean isPrivacyAgreed() {
        try {
            return this.prefs.getBoolean("key_is_agree_privacy_policy", false);
        } catch (Throwable unused) {
            return false;
        }
    }

    public void markPrivacyAgreed() {
        try {
            this.prefs.edit().putBoolean("key_is_agree_privacy_policy", true).apply();
        } catch (Throwable unused) {
        }
    }

    public void saveTimestamp(String str, long j) {
        try {
            this.prefs.edit().putLong(str + "_time", j).apply();
        } catch (Throwable unused) {
        }
    }

    public long getTimestamp(String str) {
        try {
            return this.prefs.getLong(str + "_time", -1L);
        } catch (Throwable unused) {
            return -1L;
        }
    }
}
