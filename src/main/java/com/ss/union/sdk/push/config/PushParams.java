/*
 * Reads push settings from the app's string resources by name. The app id (passed through
 * AppIdManager) and the channel load in one step, and the debug and play-session switches in
 * another. The steps fail independently, so missing switches stay false without clearing
 * hasPushParams, which is true only when the app id and channel both load.
 */
package com.ss.union.sdk.push.config;

import android.content.Context;
import android.content.res.Resources;

import com.ss.union.sdk.common.app.AppIdManager;
import com.ss.union.sdk.push.PushManager;

public class PushParams {

    public String appId;
    public String channel;
    public boolean debugEnabled;
    public boolean enablePlaySession;

    public boolean hasPushParams;
    private Resources resources;
    private String packageName;

    public PushParams(Context context) {
        try {
            Context appCtx = context.getApplicationContext();
            resources = appCtx.getResources();
            packageName = appCtx.getPackageName();
            // A resource name that is not found gives id 0, and getString(0) throws; the catch
            // logs it and hasPushParams stays false.
            appId = AppIdManager.getInstance(appCtx, appCtx.getString(getResourceId("light_game_appId"))).appId;
            channel = appCtx.getString(getResourceId("light_game_channel"));
            hasPushParams = true;
        } catch (Exception e) {
            PushManager.logError("PushParamsEntity error : " + e);
        }

        // If the first block failed before resources were set, every lookup here gives 0 and
        // throws, leaving both switches false.
        try {
            Context appCtx = context.getApplicationContext();
            // parseBoolean yields true only for "true" in any letter case; any other text gives
            // false.
            debugEnabled = Boolean.parseBoolean(appCtx.getString(getResourceId("light_game_PushIsDebug")));
            enablePlaySession = Boolean.parseBoolean(appCtx.getString(getResourceId("light_game_AppLogEnablePlaySession")));
        } catch (Exception e) {
            PushManager.logError("push switch parse error : " + e);
        }
    }

    /**
     * Returns 0 when resources were never set or the name is missing, and any getString on 0
     * throws.
     */
    private int getResourceId(String name) {
        if (resources != null) {
            return resources.getIdentifier(name, "string", packageName);
        }
        return 0;
    }

    @Override
    public String toString() {
        return "PushParamsEntity{" +
                "decryptionAppId='" + appId + '\'' +
                ", channel='" + channel + '\'' +
                ", isDebugger=" + debugEnabled +
                ", enablePlaySession=" + enablePlaySession +
                ", hasPushParams=" + hasPushParams +
                '}';
    }

}
