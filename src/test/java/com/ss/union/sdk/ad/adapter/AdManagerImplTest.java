/*
 * Robolectric tests cover the ad manager from LGSDK.getAdManager: native express ads, strategy
 * splash ads, native ads with download callbacks, the exit install dialog, and the -204 answer
 * given before init. Each test inits the SDK against a local server, optionally with a splash_ad
 * block in its start config. It then calls the manager, idles the main looper so posted callbacks
 * run, and compares the shared events list with an expected string. Callbacks append in the order
 * they fire, so each expected string fixes both which callbacks fire and their order.
 */
package com.ss.union.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.article.base.BaseSdkManager;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdFullScreenVideoAd;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdRewardVideoAd;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerImplTest {
    /**
     * Filled by every callback in a test; JUnit creates a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private LGAdManager adManager;

    @Before
    public void setUp() throws Exception {
        // setup() drives the activity through create, start and resume, so its content frame
        // exists for ads to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adManager = LGSDK.getAdManager();
    }

    /** Inits the SDK with the splash strategy the server's config hands out. */
    private static void initSdk(String splashAd) throws Exception {
        // The splash_ad string is parsed as JSON into the start.config answer with errno 0, so a
        // malformed string throws here; each call starts a new server before init.
        LocalServer server = SdkTestSupport.startServer();
        server.store.put("start.config", new JSONObject().put("errno", 0).put("splash_ad", new JSONObject(splashAd)));
        SdkTestSupport.initSdk(server);
    }

    private ViewGroup content() {
        // android.R.id.content is the frame holding the activity's views; the express ad test
        // counts its children to see the ad attach and detach.
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    @Test
    public void nativeExpressAdShowsInTheContentViewAndDislikeRemovesIt() {
        SdkTestSupport.initSdk();
        final List<TTNativeExpressAd> ads = new ArrayList<>();
        // The accepted size is in dp: the render callback reports 300.0x150.0, and the ad view's
        // layout width is 300 times the display density.
        AdSlot slot = new AdSlot.Builder().setCodeId("express-1").setExpressViewAcceptedSize(300, 150).build();
        adManager.loadNativeExpressAd(activity, slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                ads.addAll(list);
            }
        });
        // No looper idle comes before this check, so the load listener must answer synchronously.
        assertEquals(1, ads.size());
        adManager.showNativeExpressAd(activity, ads.get(0), new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                events.add("click");
            }

            @Override
            public void onAdShow(View view, int type) {
                events.add("show");
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                events.add("fail " + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                events.add("render " + width + "x" + height);
            }
        }, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                events.add("dislike " + value);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onRefuse() {
                events.add("refuse");
            }
        });
        // Render and show are posted to the main looper, so nothing is recorded until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[render 300.0x150.0, show]", events.toString());
        assertEquals(1, content().getChildCount());
        FrameLayout adView = (FrameLayout) content().getChildAt(0);
        // A tolerance of one pixel absorbs rounding when 300 dp is turned into whole pixels.
        assertEquals(300 * activity.getResources().getDisplayMetrics().density, adView.getLayoutParams().width, 1);

        // The ad frame's second child is clicked as the dislike control; it reports the first
        // dislike reason and removes the ad from the content frame.
        adView.getChildAt(1).performClick();
        assertEquals("dislike Not interested", events.get(2));
        assertEquals(0, content().getChildCount());

        // Null listeners must not stop showing: the ad still attaches, and clicking it leaves it
        // in place.
        adManager.showNativeExpressAd(activity, ads.get(0), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        content().getChildAt(0).performClick();
        assertEquals("shown without an interaction listener", 1, content().getChildCount());
    }

    /** Records what a strategy splash load answers; keeps the loaded ad. */
    private class SplashRecorder implements LGStrategySplashAdListener {
        /**
         * Set only by onSplashAdLoad, so it stays null when the strategy refuses or the load
         * fails.
         */
        TTSplashAd ad;

        @Override
        public void triggerSplashStrategy(int code, String message) {
            events.add(code + " " + message);
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code + " " + message);
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }

        @Override
        public void onSplashAdLoad(TTSplashAd splashAd) {
            events.add("load");
            ad = splashAd;
        }
    }

    private SplashRecorder loadStrategySplash() {
        SplashRecorder recorder = new SplashRecorder();
        // 3000 is passed as the timeout; the idle afterwards runs any callbacks posted during the
        // load.
        adManager.loadStrategySplashAd(activity, new AdSlot.Builder().setCodeId("splash-1").build(), 3000, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    @Test
    public void splashAdShowsInTheWindowAndSkipRemovesIt() throws Exception {
        // With show_splash_ad true and group B3, the load answers with an ad that the test then
        // shows.
        initSdk("{\"show_splash_ad\":true,\"group\":\"B3\"}");
        final TTSplashAd ad = loadStrategySplash().ad;
        adManager.showSplashAd(activity, ad, new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                events.add("click");
            }

            @Override
            public void onAdShow(View view, int type) {
                events.add("show");
            }

            @Override
            public void onAdSkip() {
                events.add("skip");
            }

            @Override
            public void onAdTimeOver() {
                events.add("time over");
            }
        });
        // 100 ms lets the posted attach and show steps run before the view is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ad.getSplashView().isAttachedToWindow());
        ((ViewGroup) ad.getSplashView()).getChildAt(0).performClick();
        // Ten seconds covers any countdown, so a time-over event would appear if the skip had not
        // ended the ad; the expected list holds only skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[load, show, skip]", events.toString());
        assertFalse(ad.getSplashView().isAttachedToWindow());
    }

    @Test
    public void strategySplashFollowsTheGroup() throws Exception {
        // Group A is refused with 1001 and no ad. After re-init as B1, the first load succeeds and
        // the next is refused with 1002 because a splash was already shown that day.
        initSdk("{\"show_splash_ad\":true,\"group\":\"A\"}");
        loadStrategySplash();
        initSdk("{\"show_splash_ad\":true,\"group\":\"B1\"}");
        loadStrategySplash();
        loadStrategySplash();
        assertEquals("[1001 A组：不展示开屏广告, load, 1002 B1组：今天已展示过开屏广告]", events.toString());
    }

    @Test
    public void strategySplashOfGroupB2ShowsEveryThirdTimeWithIntervalTwo() throws Exception {
        // With interval_times 2, the first load shows and the next two are refused with 1003,
        // counting remaining skips 1 then 0; the fourth shows again, a cycle of three loads.
        initSdk("{\"show_splash_ad\":true,\"group\":\"B2\",\"interval_times\":2}");
        for (int i = 0; i < 4; i++) {
            loadStrategySplash();
        }
        assertEquals("[load, 1003 B2组：再跳过1次后展示开屏广告, 1003 B2组：再跳过0次后展示开屏广告, load]",
                events.toString());
    }

    @Test
    public void strategySplashIsRefusedWhenOffOrWithoutDeviceId() throws Exception {
        initSdk("{\"show_splash_ad\":false,\"group\":\"B3\"}");
        loadStrategySplash();
        initSdk("{\"show_splash_ad\":true,\"group\":\"B3\"}");
        // Clearing AppLog's static did field through reflection leaves no device id; the load is
        // then refused with the same 1005 error as show_splash_ad false.
        Field did = AppLog.class.getDeclaredField("did");
        did.setAccessible(true);
        did.set(null, null);
        loadStrategySplash();
        assertEquals("[error 1005 不投放开屏广告, error 1005 不投放开屏广告]", events.toString());
    }

    @Test
    public void strategySplashTellsTheGameWhenTheAdSdkDidNotStart() throws Exception {
        initSdk("{\"show_splash_ad\":true,\"group\":\"B3\"}");
        // Forcing adInitialized to false on the GameSdk instance after a successful init makes the
        // splash load answer -204 through onError instead of a strategy code.
        Field adInitialized = BaseSdkManager.class.getDeclaredField("adInitialized");
        adInitialized.setAccessible(true);
        adInitialized.set(GameSdk.getInstance(), false);
        loadStrategySplash();
        assertEquals("[error -204 adSdk is not init]", events.toString());
    }

    /**
     * requestAdCount sets how many ads the listener receives, and the 640x320 expected size shows
     * up as the first image's width; the list is returned filled without any looper idle.
     */
    private List<LGNativeAd> loadNativeAds(int count) {
        LGNativeBannerAdDTO dto = new LGNativeBannerAdDTO();
        dto.context = activity;
        dto.codeID = "banner-1";
        dto.requestAdCount = count;
        dto.expectedImageSize.width = 640;
        dto.expectedImageSize.height = 320;
        final List<LGNativeAd> ads = new ArrayList<>();
        adManager.loadNativeAd(dto, new LGAdManager.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onNativeAdLoad(List<LGNativeAd> list) {
                ads.addAll(list);
            }
        });
        return ads;
    }

    /**
     * Each download state becomes one event; finished and installed carry the file name, which the
     * exit dialog test compares.
     */
    private class DownloadRecorder implements LGAppDownloadCallback {
        @Override
        public void onIdle() {
            events.add("idle");
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            events.add("active");
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            events.add("paused");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            events.add("failed");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            events.add("finished " + fileName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            events.add("installed " + fileName);
        }
    }

    @Test
    public void nativeAdsAreReadThroughLGNativeAd() {
        SdkTestSupport.initSdk();
        List<LGNativeAd> ads = loadNativeAds(2);
        assertEquals(2, ads.size());
        LGNativeAd ad = ads.get(0);
        assertEquals("Ad banner-1 #1", ad.getTitle());
        // The first ad is a download ad and the second a landing page ad, so the download
        // callbacks below are attached to the first.
        assertSame(LGBaseAd.InteractionType.DOWNLOAD, ad.getInteractionType());
        assertSame(LGBaseAd.InteractionType.LANDING_PAGE, ads.get(1).getInteractionType());
        assertTrue(ad.getIcon().isValid());
        assertEquals(640, ad.getImageList().get(0).getWidth());
        assertFalse(ad.getVideoCoverImage().isValid());
        List<LGFilterWord> words = ad.getFilterWords();
        // The first filter word has no second-level options, while the second has them and its
        // second option is valid.
        assertFalse(words.get(0).hasSecondOptions());
        assertTrue(words.get(1).hasSecondOptions());
        assertTrue(words.get(1).getOptions().get(1).isValid());

        FrameLayout container = new FrameLayout(activity);
        View title = new View(activity);
        View button = new View(activity);
        container.addView(title);
        container.addView(button);
        ad.setDownloadCallback(new DownloadRecorder());
        // title goes in the clickable views and button in the creative views, so their clicks
        // reach onAdClicked and onAdCreativeClick respectively.
        ad.registerViewForInteraction(container, Collections.singletonList(title), Collections.singletonList(button),
                new LGNativeAd.AdInteractionCallback() {
                    @Override
                    public void onAdClicked(View view, LGNativeAd clicked) {
                        events.add("click " + clicked.getTitle());
                    }

                    @Override
                    public void onAdCreativeClick(View view, LGNativeAd clicked) {
                        events.add("creative click");
                    }

                    @Override
                    public void onAdShow(LGNativeAd shown) {
                        events.add("show");
                    }
                });
        content().addView(container);
        title.performClick();
        button.performClick();
        ad.getDownloadStatusController().changeDownloadStatus();
        ad.getDownloadStatusController().cancelDownload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // In the trace, idle comes from setting the callback and show comes before the title
        // click. The button click records active before creative click, changeDownloadStatus then
        // gives paused, and cancelDownload gives idle.
        assertEquals("[idle, show, click Ad banner-1 #1, active, creative click, paused, idle]",
                events.toString());
    }

    @Test
    public void exitInstallDialogAnswerReachesTheGame() {
        SdkTestSupport.initSdk();
        // With no download under way, nothing is offered: the call returns false and the exit
        // callback is not run.
        assertFalse(adManager.tryShowInstallDialogWhenExit(activity, () -> events.add("exit")));
        LGNativeAd ad = loadNativeAds(1).get(0);
        ad.setDownloadCallback(new DownloadRecorder());
        // One status change starts the download; two idle seconds let it reach finished and
        // installed, after which the exit check offers the dialog.
        ad.getDownloadStatusController().changeDownloadStatus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(adManager.tryShowInstallDialogWhenExit(activity, () -> events.add("exit")));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button runs the exit callback, which is recorded last.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[idle, active, finished banner-1_0.apk, installed banner-1_0.apk, exit]", events.toString());
        // Once the dialog has been answered, a second exit check returns false.
        assertFalse(adManager.tryShowInstallDialogWhenExit(activity, () -> events.add("exit")));
    }

    @Test
    public void everyCallBeforeInitAnswers204() {
        // Only the server is started, so every call below must answer -204 without init.
        SdkTestSupport.startServer();
        adManager.loadNativeExpressAd(activity, new AdSlot.Builder().build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("express " + code);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            }
        });
        // The splash recorder gets -204 through onError with a message, not through
        // triggerSplashStrategy.
        adManager.loadStrategySplashAd(activity, new AdSlot.Builder().build(), 3000, new SplashRecorder());
        adManager.loadNativeAd(new LGNativeBannerAdDTO(), new LGAdManager.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("native " + code);
            }

            @Override
            public void onNativeAdLoad(List<LGNativeAd> list) {
            }
        });
        assertFalse(adManager.tryShowInstallDialogWhenExit(activity, () -> events.add("exit")));
        // With no init and a null ad, the express show reports -204 through onRenderFail.
        adManager.showNativeExpressAd(activity, null, new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                events.add("render " + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        }, null);
        // This splash listener has no error callback, so the refusal arrives as onAdTimeOver.
        adManager.showSplashAd(activity, null, new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onAdSkip() {
            }

            @Override
            public void onAdTimeOver() {
                events.add("splash time over");
            }
        });
        // Null DTOs still get -204, so the init check comes before the DTO check that rejects a
        // missing code id.
        LGSDK.getMediationAdService().loadFullScreenVideoAd(activity, null,
                new LGMediationAdService.MediationFullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        events.add("full " + code);
                    }

                    @Override
                    public void onFullVideoAdLoad(LGMediationAdFullScreenVideoAd ad) {
                    }

                    @Override
                    public void onFullVideoCached(LGMediationAdFullScreenVideoAd ad) {
                    }
                });
        LGSDK.getMediationAdService().loadRewardVideoAd(activity, null,
                new LGMediationAdService.MediationRewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        events.add("reward " + code);
                    }

                    @Override
                    public void onRewardVideoAdLoad(LGMediationAdRewardVideoAd ad) {
                    }

                    @Override
                    public void onRewardVideoCached(LGMediationAdRewardVideoAd ad) {
                    }
                });
        assertEquals("[express -204, error -204 SDK还未初始化完成, native -204, render -204, splash time over, full -204, reward -204]",
                events.toString());
    }
}
