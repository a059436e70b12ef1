package com.ss.union.example;

import android.app.Application;
import android.util.Base64;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.model.PrivacyTime;

/**
 * The demo game's Application: it builds the SDK settings a game is given.
 */
public class DemoApplication extends Application {
    private LGConfig config;

    @Override
    public void onCreate() {
        super.onCreate();
        // the app-id config the SDK's console hands out: the game's ids, encoded
        String ids = "{\"appID\":\"1001\",\"dy_appID\":\"dy1001\",\"ad_appID\":\"ad1001\",\"ap_appID\":\"ap1001\",\"tt_appID\":\"tt1001\"}";
        config = new LGConfig.Builder()
                .appID(Base64.encodeToString(ids.getBytes(), Base64.NO_WRAP))
                .mChannel("demo_channel")
                .appName("Demo Game")
                .appCompanyName("Demo Company")
                .appPrivacyTime(new PrivacyTime(2024, 1, 2), new PrivacyTime(2024, 1, 3))
                .appCompanyRegisterAddress("Demo Street 1")
                .loginMode(LGConfig.LoginMode.LOGIN_NORMAL)
                .build();
        // push starts in every process
        LGSDK.initPush(this);
    }

    public LGConfig getConfig() {
        return config;
    }
}
