/*
 * Checks that the personal-ads entry in the mediation SDK's config data follows the game SDK. Init
 * writes it as "1", a login through startLogin(true) turns it to "0", and updatePersonalAds
 * rewrites only that entry.
 */
package com.ss.union.sdk.article.base;

import static org.junit.Assert.assertEquals;

import com.bytedance.msdk.api.TTAdsSdk;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.LGConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TTAdHelperTest {

    @Test
    public void initAndLoginSwitchPersonalisedAdsInTheMediationSdk() {
        SdkTestSupport.initSdk();
        // After init alone, the data holds a single entry whose value is "1".
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]", TTAdsSdk.getConfig().getData());
        GameSdk.getInstance().startLogin(true);
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", TTAdsSdk.getConfig().getData());
    }

    @Test
    public void theSwitchKeepsTheGamesOtherAdData() {
        LGConfig config = SdkTestSupport.configBuilder()
                .data("[{\"name\":\"age\",\"value\":\"18\"},{\"name\":\"personal_ads_type\",\"value\":\"0\"}]").build();
        // Passing false sets the entry to "1", while the "age" entry keeps its value and its place
        // ahead of it.
        new TTAdHelper().updatePersonalAds(RuntimeEnvironment.getApplication(), config, false);
        assertEquals("[{\"name\":\"age\",\"value\":\"18\"},{\"name\":\"personal_ads_type\",\"value\":\"1\"}]",
                TTAdsSdk.getConfig().getData());
    }
}
