// Stand-in for the Douyin open SDK and the Douyin app (outside sign-in service). authorize plays
// the app: it approves at once and answers the caller's entry activity with a fresh auth code, as
// the real app does after the user agrees. The scopes granted are what Douyin's server tells the SDK's
// server (grantedScope).
package com.bytedance.sdk.open.aweme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.api.TikTokApiEventHandler;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

import java.util.concurrent.atomic.AtomicInteger;

public class TikTokOpenApiFactory {

    private static final AtomicInteger codes = new AtomicInteger();
    private static TikTokOpenConfig config;
    private static volatile String grantedScope = "";

    public static boolean init(TikTokOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null;
    }

    /** The scopes (comma-separated) the player last granted the game on Douyin. */
    public static String grantedScope() {
        return grantedScope;
    }

    public static TiktokOpenApi create(final Context context, int type) {
        return new TiktokOpenApi() {
            @Override
            public boolean authorize(Authorization.Request request) {
                if (request == null || request.callerLocalEntry == null) {
                    return false;
                }
                grantedScope = request.scope == null ? "" : request.scope;
                Intent intent = new Intent().setClassName(context.getPackageName(), request.callerLocalEntry);
                intent.putExtra("dy_type", 2);
                intent.putExtra("dy_state", request.state);
                intent.putExtra("dy_auth_code", "dy_" + codes.incrementAndGet());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, TikTokApiEventHandler handler) {
                if (intent == null || intent.getIntExtra("dy_type", 0) != 2) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Authorization.Response response = new Authorization.Response();
                response.errorCode = intent.getIntExtra("dy_error_code", 0);
                response.errorMsg = intent.getStringExtra("dy_error_msg");
                response.authCode = intent.getStringExtra("dy_auth_code");
                response.state = intent.getStringExtra("dy_state");
                handler.onResp(response);
                return true;
            }
        };
    }
}
