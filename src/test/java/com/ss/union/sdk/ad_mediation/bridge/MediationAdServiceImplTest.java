/*
 * Robolectric tests load, show and check the callbacks of a full-screen video and a reward video
 * from the mediation service. Loads finish on another thread, so the await helper polls a
 * condition while idling the main looper to run posted work. Every callback goes through event,
 * which tags calls made off the main looper; expected strings without tags therefore show delivery
 * on the main thread. setUp inits the SDK, so each test starts ready.
 */
package com.ss.union.sdk.ad_mediation.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdFullScreenVideoAdDTO;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdFullScreenVideoAd;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediationAdServiceImplTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records the event and whether it arrived on the main thread. */
    private void event(String name) {
        // Looper.myLooper is null on a plain thread and is another looper on other looper threads,
        // so both cases are tagged.
        events.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@off-main"));
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round so work posted by worker threads runs; fails with "timed out" if the condition is
     * still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void fullScreenVideoLoadsAndShowsOnTheUiThread() throws Exception {
        LGMediationAdFullScreenVideoAdDTO dto = new LGMediationAdFullScreenVideoAdDTO();
        dto.context = activity;
        dto.codeID = "full-1";
        // A one-element array lets the anonymous listener store the ad, since it can capture only
        // effectively final locals.
        final LGMediationAdFullScreenVideoAd[] loaded = new LGMediationAdFullScreenVideoAd[1];
        LGSDK.getMediationAdService().loadFullScreenVideoAd(activity, dto,
                new LGMediationAdService.MediationFullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        event("error " + code);
                    }

                    @Override
                    public void onFullVideoAdLoad(LGMediationAdFullScreenVideoAd ad) {
                        event("load");
                    }

                    @Override
                    public void onFullVideoCached(LGMediationAdFullScreenVideoAd ad) {
                        event("cached");
                        loaded[0] = ad;
                    }
                });
        // Waiting for the cached ad means both callbacks have run, and the expected order shows
        // load before cached.
        await(() -> loaded[0] != null);
        assertEquals("[load, cached]", events.toString());
        assertTrue(loaded[0].isReady());
        events.clear();

        loaded[0].setInteractionCallback(new LGMediationAdFullScreenVideoAd.InteractionCallback() {
            @Override
            public void onFullVideoAdShow() {
                event("show");
            }

            @Override
            public void onFullVideoAdClick() {
                event("click");
            }

            @Override
            public void onFullVideoAdClosed() {
                event("closed");
            }

            @Override
            public void onVideoComplete() {
                event("complete");
            }

            @Override
            public void onVideoError() {
                event("error");
            }

            @Override
            public void onSkippedVideo() {
                event("skipped");
            }
        });
        // Showing from a new thread checks that the ad moves its callbacks to the UI thread
        // itself; the events carry no off-main tag.
        Thread caller = new Thread(() -> loaded[0].showFullScreenVideoAd(activity));
        caller.start();
        caller.join();
        await(() -> events.size() == 3);
        assertEquals("[show, complete, closed]", events.toString());
        // A shown ad is no longer ready, so showing again needs a new load.
        assertFalse(loaded[0].isReady());
    }

    @Test
    public void rewardVideoVerifiesTheRewardOnTheUiThread() throws Exception {
        LGMediationAdRewardVideoAdDTO dto = new LGMediationAdRewardVideoAdDTO();
        dto.context = activity;
        dto.codeID = "reward-1";
        dto.userID = "user-1";
        dto.rewardName = "gold";
        dto.rewardAmount = 5;
        // Both load and cached add to this list, so two entries holding the same object show they
        // deliver the same ad.
        final List<LGMediationAdRewardVideoAd> loaded = new ArrayList<>();
        LGSDK.getMediationAdService().loadRewardVideoAd(activity, dto,
                new LGMediationAdService.MediationRewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        event("error " + code);
                    }

                    @Override
                    public void onRewardVideoAdLoad(LGMediationAdRewardVideoAd ad) {
                        loaded.add(ad);
                    }

                    @Override
                    public void onRewardVideoCached(LGMediationAdRewardVideoAd ad) {
                        loaded.add(ad);
                    }
                });
        await(() -> loaded.size() == 2);
        assertSame(loaded.get(0), loaded.get(1));

        loaded.get(0).setInteractionCallback(new LGMediationAdRewardVideoAd.InteractionCallback() {
            @Override
            public void onRewardedAdShow() {
                event("show");
            }

            @Override
            public void onRewardClick() {
                event("click");
            }

            @Override
            public void onRewardedAdClosed() {
                event("closed");
            }

            @Override
            public void onVideoComplete() {
                event("complete");
            }

            @Override
            public void onVideoError() {
                event("error");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, float rewardAmount, String rewardName) {
                event("reward " + rewardVerify + " " + rewardAmount + " " + rewardName);
            }

            @Override
            public void onSkippedVideo() {
                event("skipped");
            }
        });
        loaded.get(0).showRewardVideoAd(activity);
        await(() -> events.size() == 4);
        // The verify callback carries the DTO's reward: amount 5 prints as 5.0 and the name gold
        // passes through.
        assertEquals("[show, complete, reward true 5.0 gold, closed]", events.toString());
    }

    /**
     * A DTO with a context but no codeID makes the load throw before any callback, so the null
     * listener is never used.
     */
    @Test(expected = IllegalArgumentException.class)
    public void aRequestWithoutCodeIdIsRefused() {
        LGMediationAdRewardVideoAdDTO dto = new LGMediationAdRewardVideoAdDTO();
        dto.context = activity;
        LGSDK.getMediationAdService().loadRewardVideoAd(activity, dto, null);
    }
}
