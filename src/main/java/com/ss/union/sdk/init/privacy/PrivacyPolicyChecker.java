/*
 * check runs askServer on a new named thread and posts the answer back through TaskExecutor.
 * askServer builds a URL from the privacy endpoint with the package name and the config's privacy
 * update time. It reads data.need_show only from a reply whose message is success.
 */
package com.ss.union.sdk.init.privacy;

import android.content.Context;

import com.ss.union.game.sdk.GameSdkInitializer;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.base.ui.TaskExecutor;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONObject;

/**
 * Asks the server whether the privacy policy must be shown to this game's players. The answer
 * comes on the main thread; when the server can't be asked, the policy is shown.
 */
public class PrivacyPolicyChecker {
    private final Context context;

    public interface PrivacyCheckCallback {
        void onResult(boolean show);
    }

    public PrivacyPolicyChecker(Context context) {
        this.context = context;
    }

    public void check(final PrivacyCheckCallback callback) {
        new Thread("PrivacyPolicyChecker") {
            @Override
            public void run() {
                // A blocking network call, which is why it runs on this thread rather than the
                // caller's.
                final boolean show = askServer();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(show);
                    }
                });
            }
        }.start();
    }

    private boolean askServer() {
        LGConfig config = GameSdkInitializer.getInstance().getConfig();
        UrlBuilder url = new UrlBuilder(LoginUrls.privacy);
        url.put("package", context.getPackageName());
        url.put("update_date", config.getAd_privacyUpdateTime());
        try {
            JSONObject json = new JSONObject(HttpManager.getInstance().getText(url.build(), null));
            // Any other message, a bad reply or a thrown error falls through to true. A success
            // reply without need_show also gives true, and one without data throws, is caught, and
            // gives true.
            if ("success".equals(json.optString("message"))) {
                return json.optJSONObject("data").optBoolean("need_show", true);
            }
        } catch (Exception e) {
            DebugLog.logError("PrivacyPolicyChecker", "check failed: " + e);
        }
        return true;
    }
}
