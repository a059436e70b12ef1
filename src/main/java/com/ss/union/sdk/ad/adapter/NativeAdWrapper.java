/*
 * Adapts a TTNativeAd to the LGNativeAd interface, so callers see only LG types. Each method that
 * reads the wrapped ad first checks it for null and then falls back to a neutral value: empty
 * string for text, 0 for numbers, UNKNOWN for the interaction type, an empty list for collections,
 * and null for images, views, dialogs and extra info. SDK value types such as images, filter words
 * and dislike dialogs are wrapped in new LG objects on every call. SDK listeners are bridged to LG
 * callbacks, and InteractionCallbackAdapter re-wraps the ad passed in each interaction event.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.bean.LGImage;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.views.LGAdDislike;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 适配TTNativeAd
 */
public class NativeAdWrapper implements LGNativeAd {
    /**
     * The wrapped SDK ad. It is set only by the constructor and may be null, which makes the
     * wrapper behave as an empty ad.
     */
    private TTNativeAd nativeAd;

    /**
     * Package-private. In this code, wrappers are created by AdManagerImpl.loadNativeAd and by
     * InteractionCallbackAdapter.
     */
    NativeAdWrapper(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Only a null wrapped ad gives null here. A null cover image from the SDK is still wrapped in
     * an LGImage.
     */
    @Nullable
    @Override
    public LGImage getVideoCoverImage() {
        if (nativeAd == null) {
            return null;
        }
        return new LGImage(nativeAd.getVideoCoverImage());
    }

    @Override
    public Bitmap getAdLogo() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAdLogo();
    }

    @Override
    public String getTitle() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getTitle();
    }

    @Override
    public String getDescription() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getDescription();
    }

    @Override
    public String getButtonText() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getButtonText();
    }

    @Override
    public int getAppScore() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppScore();
    }

    @Override
    public int getAppCommentNum() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppCommentNum();
    }

    @Override
    public int getAppSize() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppSize();
    }

    @Override
    public String getSource() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getSource();
    }

    /**
     * As with the video cover, a null icon from the SDK is still wrapped in an LGImage rather than
     * returned as null.
     */
    @Override
    public LGImage getIcon() {
        if (nativeAd == null) {
            return null;
        }
        return new LGImage(nativeAd.getIcon());
    }

    /**
     * Returns a new list on each call. A null wrapped ad or a null image list both give an empty
     * list, never null.
     */
    @Override
    public List<LGImage> getImageList() {
        List<LGImage> images = new ArrayList<>();
        if (nativeAd == null) {
            return images;
        }
        List<TTImage> ttImages = nativeAd.getImageList();
        if (ttImages == null) {
            return images;
        }
        for (TTImage image : ttImages) {
            images.add(new LGImage(image));
        }
        return images;
    }

    /**
     * Converts the SDK's integer interaction type through LGBaseAd.InteractionType.getType.
     */
    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        if (nativeAd == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        return LGBaseAd.InteractionType.getType(nativeAd.getInteractionType());
    }

    @Override
    public int getImageMode() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getImageMode();
    }

    /**
     * Same rule as getImageList: a new list each call, empty rather than null when either the ad
     * or its words are missing.
     */
    @Override
    public List<LGFilterWord> getFilterWords() {
        List<LGFilterWord> lgFilterWords = new ArrayList<>();
        if (nativeAd == null) {
            return lgFilterWords;
        }
        List<FilterWord> words = nativeAd.getFilterWords();
        if (words == null) {
            return lgFilterWords;
        }
        for (FilterWord word : words) {
            lgFilterWords.add(new LGFilterWord(word));
        }
        return lgFilterWords;
    }

    /**
     * Returns null only when no ad is wrapped. Otherwise every call wraps the SDK dialog in a new
     * LGAdDislike.
     */
    @Override
    public LGAdDislike getDislikeDialog(Activity activity) {
        if (nativeAd == null) {
            return null;
        }
        return new LGAdDislike(nativeAd.getDislikeDialog(activity));
    }

    @Override
    public LGAdDislike getDislikeDialog(TTDislikeDialogAbstract dialogAbstract) {
        if (nativeAd == null) {
            return null;
        }
        return new LGAdDislike(nativeAd.getDislikeDialog(dialogAbstract));
    }

    /**
     * Returns a new controller that looks up the SDK's download controller on every action instead
     * of caching it. Both actions do nothing while the ad or its controller is null.
     */
    @Override
    public IDownloadStatusController getDownloadStatusController() {
        return new IDownloadStatusController() {
            @Override
            public void changeDownloadStatus() {
                if (nativeAd == null) {
                    return;
                }
                if (nativeAd.getDownloadStatusController() == null) {
                    return;
                }
                nativeAd.getDownloadStatusController().changeDownloadStatus();
            }

            @Override
            public void cancelDownload() {
                if (nativeAd == null) {
                    return;
                }
                if (nativeAd.getDownloadStatusController() == null) {
                    return;
                }
                nativeAd.getDownloadStatusController().cancelDownload();
            }
        };
    }

    /**
     * Each overload registers the views with a fresh InteractionCallbackAdapter. The callback may
     * be null, in which case the adapter drops the events.
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull View view, AdInteractionCallback callback) {
        if (nativeAd == null) {
            return;
        }
        nativeAd.registerViewForInteraction(container, view, new InteractionCallbackAdapter(callback));
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews,
                                           @Nullable List<View> creativeViews, AdInteractionCallback callback) {
        if (nativeAd == null) {
            return;
        }
        nativeAd.registerViewForInteraction(container, clickViews, creativeViews, new InteractionCallbackAdapter(callback));

    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews,
                                           @Nullable List<View> creativeViews, @Nullable final View dislike,
                                           AdInteractionCallback callback) {
        if (nativeAd == null) {
            return;
        }
        nativeAd.registerViewForInteraction(container, clickViews, creativeViews, dislike, new InteractionCallbackAdapter(callback));
    }

    /**
     * A null callback returns without calling the SDK, so a listener set earlier stays in place.
     * Otherwise all six SDK download events are forwarded with their arguments unchanged.
     */
    @Override
    public void setDownloadCallback(final LGAppDownloadCallback callback) {
        if (nativeAd == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        nativeAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                callback.onIdle();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                callback.onDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                callback.onInstalled(fileName, appName);
            }
        });
    }

    @Override
    public void setActivityForDownloadApp(@NonNull Activity activity) {
        if (nativeAd == null) {
            return;
        }
        nativeAd.setActivityForDownloadApp(activity);
    }


    @Override
    public View getAdView() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAdView();
    }


    /**
     * Unlike the list accessors, this returns null rather than an empty map when no ad is wrapped.
     */
    @Override
    public Map<String, Object> getMediaExtraInfo() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getMediaExtraInfo();
    }

    /**
     * Bridges SDK interaction events to an LG callback. The ad passed with each event is wrapped
     * in a new NativeAdWrapper rather than reusing this one, so the callback gets a different
     * wrapper object every time. The wrapper is built even when the callback is null.
     */
    private class InteractionCallbackAdapter implements TTNativeAd.AdInteractionListener {
        private AdInteractionCallback callback;

        public InteractionCallbackAdapter(AdInteractionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
            NativeAdWrapper adWrapper = new NativeAdWrapper(ttNativeAd);
            if (callback != null) {
                callback.onAdClicked(view, adWrapper);
            }
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
            NativeAdWrapper adWrapper = new NativeAdWrapper(ttNativeAd);
            if (callback != null) {
                callback.onAdCreativeClick(view, adWrapper);
            }
        }

        @Override
        public void onAdShow(TTNativeAd ttNativeAd) {
            NativeAdWrapper adWrapper = new NativeAdWrapper(ttNativeAd);
            if (callback != null) {
                callback.onAdShow(adWrapper);
            }
        }
    }
}
