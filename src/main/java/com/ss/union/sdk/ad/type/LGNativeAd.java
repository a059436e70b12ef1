/*
 * Declares a loaded native ad. Getters expose its text, images, app data and dislike words, which
 * the game places in its own views. The game then calls registerViewForInteraction to tie its
 * container and its click and creative views to the ad, so clicks and impressions reach an
 * AdInteractionCallback. For download ads, a download callback, an activity and a status
 * controller follow the app's download. The ad can also hand over its own view and a map of extra
 * media info.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.bean.LGImage;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.views.LGAdDislike;

import java.util.List;
import java.util.Map;

/** A native ad: its content for the game to lay out, and the views that take its clicks. */
public interface LGNativeAd extends LGBaseAd {
    LGImage getVideoCoverImage();

    Bitmap getAdLogo();

    String getTitle();

    String getDescription();

    String getButtonText();

    int getAppScore();

    int getAppCommentNum();

    int getAppSize();

    String getSource();

    LGImage getIcon();

    List<LGImage> getImageList();

    InteractionType getInteractionType();

    int getImageMode();

    List<LGFilterWord> getFilterWords();

    LGAdDislike getDislikeDialog(Activity activity);

    LGAdDislike getDislikeDialog(TTDislikeDialogAbstract dialogAbstract);

    IDownloadStatusController getDownloadStatusController();

    /**
     * The three overloads take a single view, separate lists of click and creative views, or those
     * lists plus a view for the dislike action.
     */
    void registerViewForInteraction(ViewGroup container, View view, AdInteractionCallback callback);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionCallback callback);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    View dislike, AdInteractionCallback callback);

    void setDownloadCallback(LGAppDownloadCallback callback);

    void setActivityForDownloadApp(Activity activity);

    View getAdView();

    Map<String, Object> getMediaExtraInfo();

    interface IDownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }

    interface AdInteractionCallback {
        void onAdClicked(View view, LGNativeAd ad);

        void onAdCreativeClick(View view, LGNativeAd ad);

        void onAdShow(LGNativeAd ad);
    }
}
