/*
 * startServer resets the stub server's store and forgets the SDK, so a test can seed responses
 * before calling initSdk(server). initSdk(server) then writes the privacy flag, grants
 * permissions, calls LGSDK.init and waits. All waiting goes through idleUntil, which pumps the
 * main looper. forgetSdk resets state reflectively through field, which yields null for a class or
 * field it cannot find and for final fields.
 */
package com.ss.union.game.sdk;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.model.PrivacyTime;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts tests from an initialised SDK: {@code SdkTestSupport.initSdk()} starts the local server,
 * runs the game's init (privacy already agreed, the default permissions granted) and idles the
 * main looper until LGSDK.isSdkInitSuccess(). Robolectric keeps static fields between tests, so
 * each start forgets the SDK's singletons first.
 */
public class SdkTestSupport {
    /**
     * The plain app id; appIdConfig and configBuilder derive the other ids from it, e.g. dy1001
     * and tt1001.
     */
    public static final String APP_ID = "1001";
    /**
     * Granted to the shadow app before init, so the SDK finds them already granted.
     */
    public static final String[] DEFAULT_PERMISSIONS = {
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};

    /** The encoded app-id config a game is given: the SDK decodes it at init. */
    public static String appIdConfig(String appId, String dyAppId, String adAppId, String apAppId) {
        try {
            // tt_appID is always tt followed by appId, not a separate argument.
            String json = new JSONObject().put("appID", appId).put("dy_appID", dyAppId).put("ad_appID", adAppId)
                    .put("ap_appID", apAppId).put("tt_appID", "tt" + appId).toString();
            // UTF-8 bytes are encoded without line breaks (NO_WRAP); the checked encoding and JSON
            // exceptions become IllegalStateException.
            return Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static LGConfig.Builder configBuilder() {
        // Each id in the encoded config is APP_ID with a prefix: dy1001, ad1001, ap1001.
        return new LGConfig.Builder()
                .appID(appIdConfig(APP_ID, "dy" + APP_ID, "ad" + APP_ID, "ap" + APP_ID))
                .mChannel("test_channel")
                .appName("Demo Game")
                .appCompanyName("Demo Company")
                .appPrivacyTime(new PrivacyTime(2024, 1, 2), new PrivacyTime(2024, 1, 3))
                .appCompanyRegisterAddress("Demo Street 1")
                .loginMode(LGConfig.LoginMode.LOGIN_NORMAL);
    }

    /** The local server, its store cleared, and the SDK's singletons forgotten. */
    public static LocalServer startServer() {
        LocalServer server = LocalServer.start();
        server.reset();
        forgetSdk();
        return server;
    }

    /** Starts the server and the SDK as a game does, privacy agreed and permissions granted. */
    public static LocalServer initSdk() {
        return initSdk(startServer());
    }

    /** Runs the init against a server already started (and seeded) with startServer(). */
    public static LocalServer initSdk(LocalServer server) {
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply writes the agreed flag synchronously, so it is stored before
        // init runs.
        app.getSharedPreferences("lg_init_config", 0).edit().putBoolean("key_is_agree_privacy_policy", true).commit();
        shadowOf(app).grantPermissions(DEFAULT_PERMISSIONS);
        LGSDK.init(app, configBuilder().build());
        // init does not finish within the call, so the test pumps the main looper until the
        // success flag turns true.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return LGSDK.isSdkInitSuccess();
            }
        });
        return server;
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (a loaded machine is slow). */
    public static void idleUntil(Condition condition) {
        // The deadline is checked only between passes, so a single slow condition check or idle
        // can overrun it.
        long deadline = System.currentTimeMillis() + 30000;
        try {
            while (!condition.met()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("condition not met in time");
                }
                // Each pass runs everything queued on the main looper, then sleeps 10 ms so
                // background threads can post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // A timeout's AssertionError passes through unchanged; any exception from the
            // condition or the sleep is wrapped in IllegalStateException.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A last idle after success runs anything posted during the final pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Class and static-field pairs that forgetSdk resets; an entry whose class or field is
     * missing, or whose field is final, is skipped.
     */
    private static final String[][] SINGLETONS = {
            {"com.ss.union.game.sdk.GameSdkInitializer", "instance"},
            {"com.ss.union.game.sdk.GameSdk", "instance"},
            {"com.ss.union.game.sdk.LocalConfigStore", "instance"},
            {"com.ss.union.sdk.article.base.AppData", "sInstance"},
            {"com.ss.union.sdk.common.applog.AppLogConfigProvider", "instance"},
            {"com.ss.union.sdk.init.analytics.EventReporter", "instance"},
            {"com.ss.union.sdk.common.app.AppIdManager", "sInstance"},
            {"com.ss.union.sdk.init.fragment.PermissionFragment", "permissionCallback"},
            {"com.ss.union.sdk.article.base.GameProtectHelper", "initialized"},
            {"com.ss.union.sdk.article.base.CrashReporter", "initialized"},
            {"com.ss.union.sdk.realname.RealNameManager", "instance"},
            {"com.ss.union.sdk.download.GameDownloadManager", "instance"},
            {"com.ss.android.downloadlib.b_2", "instance"},
    };

    private static void forgetSdk() {
        // requests the last test left under way (e.g. a signed-in minor's play time) answer the SDK that sent them
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                // A TaskDispatcher- thread counts as busy only while RUNNABLE; one that is waiting
                // or blocked lets the condition pass.
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getName().startsWith("TaskDispatcher-") && thread.getState() == Thread.State.RUNNABLE) {
                        return false;
                    }
                }
                return true;
            }
        });
        try {
            // The event reporter's thread is shut down through a reflective shutdown() call before
            // its instance field is cleared.
            Object reporter = field("com.ss.union.sdk.common.applog.EventReporter", "instance").get(null);
            if (reporter != null) {
                Object thread = field("com.ss.union.gamecommon.db.AppLogManager", "eventThread").get(reporter);
                if (thread != null) {
                    Method shutdown = thread.getClass().getMethod("shutdown");
                    shutdown.invoke(thread);
                }
                field("com.ss.union.sdk.common.applog.EventReporter", "instance").set(null, null);
            }
            // The config provider's database is closed here, because the loop below only drops
            // references.
            Object database = field("com.ss.union.sdk.common.applog.AppLogConfigProvider", "instance").get(null);
            if (database != null) {
                ((android.database.sqlite.SQLiteDatabase) field("com.ss.union.gamecommon.db.PromotionDatabase", "database").get(database)).close();
            }
            for (String[] singleton : SINGLETONS) {
                Field f = field(singleton[0], singleton[1]);
                if (f != null) {
                    // A boolean flag goes back to false, since a primitive field cannot take null;
                    // every other field becomes null.
                    f.set(null, f.getType() == boolean.class ? (Object) false : null);
                }
            }
            // initSuccess and the callback list live on LGSDK and are reset separately, so the
            // next test starts with the flag false and no earlier callbacks.
            field("com.ss.union.game.sdk.LGSDK", "initSuccess").set(null, false);
            Field callbacks = LGSDK.class.getDeclaredField("initCallbacks");
            callbacks.setAccessible(true);
            ((java.util.List<?>) callbacks.get(null)).clear();
            com.ss.union.sdk.init.fragment.PrivacyPolicyFragment.needShow = true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String className, String name) throws Exception {
        Field f;
        try {
            // A missing class or field yields null rather than an exception, so callers must allow
            // for null.
            f = Class.forName(className).getDeclaredField(name);
        } catch (NoSuchFieldException | ClassNotFoundException e) {
            return null;
        }
        f.setAccessible(true);
        // Final fields are also returned as null, so the loop over SINGLETONS skips them.
        if (Modifier.isFinal(f.getModifiers())) {
            return null;
        }
        return f;
    }
}
