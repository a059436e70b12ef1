/*
 * Bootstraps the game SDK once per process. `init` builds the singleton and runs the base setup
 * steps in a fixed order. On the main process only, it then gates the rest of startup behind a
 * privacy-policy check. A stored agreement flag skips the check; otherwise a remote checker
 * decides between showing the policy screen and going straight to permissions. Permissions are
 * requested through `InitActivity`, with the reply routed back via a static callback on
 * `PermissionFragment`, and whatever the outcome, `initGameSdk` runs last on the `TaskExecutor`.
 * The `prefs` and `policyShown` fields are shared state between these steps.
 */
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
    /**
     * Volatile so the unlocked first check in `init` sees a fully published reference under
     * double-checked locking.
     */
    private static volatile GameSdkInitializer instance;
    private LGConfig config;
    private LGPrivacyPolicyCallback privacyCallback;
    SharedPreferences prefs;
    boolean policyShown;

    /**
     * Only the first call has an effect; later calls with a different config are ignored. Because
     * `instance` is assigned before `initSdk` runs, a concurrent caller that reads it outside the
     * lock returns at once, possibly before base setup has finished.
     */
    public static void init(Context context, LGConfig config) {
        if (instance == null) {
            synchronized (GameSdkInitializer.class) {
                if (instance == null) {
                    instance = new GameSdkInitializer(config);
                    instance.initSdk(context);
                }
            }
        }
    }

    /**
     * Null until `init` has run.
     */
    public static GameSdkInitializer getInstance() {
        return instance;
    }

    public LGConfig getConfig() {
        return this.config;
    }

    private GameSdkInitializer(LGConfig config) {
        this.config = config;
    }

    /**
     * Order matters: the log level is set before anything logs, and `prefs` must be assigned
     * before `checkPrivacyPolicy` reads `isPrivacyAgreed`. Secondary processes skip the privacy
     * step, so they never request permissions or reach `initGameSdk` from here.
     */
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
        // Registers a fixed network configuration: three hosts, always enabled, with a constant
        // app id and version code 1681. The anonymous config captures the context passed in.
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

    /**
     * A stored agreement skips the remote check entirely. Otherwise `PrivacyPolicyChecker` reports
     * whether the policy must be shown: true leads to the policy screen, false goes straight to
     * the permission request.
     */
    private void checkPrivacyPolicy() {
        if (isPrivacyAgreed()) {
            DebugLog.logError("GameSdkInit", "user had agree");
            requestPermissions();
            return;
        }
        DebugLog.logError("GameSdkInit", "checkPrivacyPolicy net");
        new PrivacyPolicyChecker(AppContext.getContext()).check(new PrivacyPolicyChecker.PrivacyCheckCallback() {
            @Override
            public void onResult(boolean show) {
                if (show) {
                    GameSdkInitializer.this.showPrivacyPolicy();
                } else {
                    GameSdkInitializer.this.requestPermissions();
                }
            }
        });
    }

    /**
     * A one-element array is used so the runnable can assign the lifecycle callback while the
     * reference stays effectively final. If the app is in the foreground, the policy screen starts
     * at once. Otherwise it waits for the next created activity, launches from there, and
     * unregisters itself.
     */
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
                // Reset so the first `onActivityCreated` after registration is allowed through.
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
                        // Guards against several activities being created before the posted
                        // unregister has run, so the policy screen is launched only once per wait.
                        if (GameSdkInitializer.this.policyShown) {
                            return;
                        }
                        GameSdkInitializer.this.policyShown = true;
                        // Captured because `this` inside the inner `Runnable` would refer to the
                        // runnable, not to the lifecycle callback that must be unregistered.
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

    /**
     * `getRequiredPermissions` is evaluated on the `TaskExecutor`, so a registered privacy
     * callback's `onUserAgree` runs there too.
     */
    public void requestPermissions() {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                GameSdkInitializer.this.checkPermissions(GameSdkInitializer.this.getRequiredPermissions());
            }
        });
    }

    public void setPrivacyPolicyCallback(LGPrivacyPolicyCallback callback) {
        this.privacyCallback = callback;
    }

    /**
     * A registered privacy callback fully replaces the default list. If it returns null or an
     * empty list, `checkPermissions` skips the request and SDK init still proceeds.
     */
    private List<String> getRequiredPermissions() {
        if (this.privacyCallback != null) {
            return this.privacyCallback.onUserAgree();
        }
        ArrayList permissions = new ArrayList();
        permissions.add("android.permission.READ_PHONE_STATE");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        return permissions;
    }

    /**
     * The reply handler is stored in the static `PermissionFragment.permissionCallback`, so a
     * later call replaces any earlier pending handler. A null or empty list goes directly to
     * `onPermissionResult` with two empty lists.
     */
    private void checkPermissions(List<String> permissions) {
        DebugLog.logError("GameSdkInit", "checkPermission: " + permissions);
        if (permissions != null && permissions.size() > 0) {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            PermissionFragment.permissionCallback = new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> granted, List<String> denied) {
                    GameSdkInitializer.this.onPermissionResult(granted, denied);
                }
            };
            InitActivity.requestPermission(AppContext.getContext(), false, permissionArray);
            return;
        }
        onPermissionResult(new ArrayList(), new ArrayList());
    }

    /**
     * The granted and denied lists are only logged. `initGameSdk` is posted regardless of what was
     * granted.
     */
    public void onPermissionResult(List<String> granted, List<String> denied) {
        DebugLog.logError("GameSdkInit", "permission result: allow: " + granted + " deny: " + denied);
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                GameSdkInitializer.this.initGameSdk();
            }
        });
    }

    /**
     * Failures of `InitEntry` are caught as `Throwable`, including errors such as a missing native
     * library, so `GameSdk.init` still runs.
     */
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
        // Mode 0 is `Context.MODE_PRIVATE`.
        this.prefs = context.getSharedPreferences("lg_init_config", 0);
    }

    /**
     * Returns false both when the flag was never written and on any failure, for example if
     * `prefs` is still unset.
     */
    private boolean isPrivacyAgreed() {
        try {
            return this.prefs.getBoolean("key_is_agree_privacy_policy", false);
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * `apply` writes asynchronously, so the flag is visible in memory at once and persisted later.
     */
    public void markPrivacyAgreed() {
        try {
            this.prefs.edit().putBoolean("key_is_agree_privacy_policy", true).apply();
        } catch (Throwable unused) {
        }
    }

    /**
     * The key gets a `"_time"` suffix: key `"splash"` is stored as `"splash_time"`. Write failures
     * are silently dropped.
     */
    public void saveTimestamp(String key, long time) {
        try {
            this.prefs.edit().putLong(key + "_time", time).apply();
        } catch (Throwable unused) {
        }
    }

    /**
     * Returns -1 both when nothing was saved under the key and when reading fails.
     */
    public long getTimestamp(String key) {
        try {
            return this.prefs.getLong(key + "_time", -1L);
        } catch (Throwable unused) {
            return -1L;
        }
    }
}
