/*
 * The app download is only simulated, with no file fetched, written or installed, whereas the SDK
 * downloads and installs a real package.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad network SDK's native ad (outside code): plain content built from the slot
 * (even positions are app downloads, odd ones landing pages), clicks and shows from the registered
 * views, and an app download driven by the status controller that finishes 1 s after it starts.
 */
public class TTNativeAd {
    private static final long APP_SIZE = 1024 * 1024;
    private final TTAdManager manager;
    private final AdSlot slot;
    private final int position;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TTAppDownloadListener downloadListener;
    private boolean downloading;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            downloading = false;
            manager.downloadedNotInstalled.add(TTNativeAd.this);
            if (downloadListener != null) {
                downloadListener.onDownloadFinished(APP_SIZE, getFileName(), getTitle());
            }
        }
    };

    TTNativeAd(TTAdManager manager, AdSlot slot, int position) {
        this.manager = manager;
        this.slot = slot;
        this.position = position;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public interface DownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }

    public String getTitle() {
        return "Ad " + slot.getCodeId() + " #" + (position + 1);
    }

    public String getDescription() {
        return "A plain stand-in ad";
    }

    public String getButtonText() {
        return getInteractionType() == 4 ? "Download" : "Open";
    }

    public String getSource() {
        return "stand-in";
    }

    public int getAppScore() {
        return 4;
    }

    public int getAppCommentNum() {
        return 100 + position;
    }

    public int getAppSize() {
        return (int) APP_SIZE;
    }

    public int getInteractionType() {
        return position % 2 == 0 ? 4 : 3;
    }

    public int getImageMode() {
        return 3;
    }

    public TTImage getIcon() {
        return new TTImage(64, 64, "http://127.0.0.1/ad/" + slot.getCodeId() + "/icon.png");
    }

    public TTImage getVideoCoverImage() {
        return null;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight(),
                "http://127.0.0.1/ad/" + slot.getCodeId() + "/image.png"));
    }

    public Bitmap getAdLogo() {
        return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    }

    public View getAdView() {
        return null;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return Collections.<String, Object>singletonMap("code_id", slot.getCodeId());
    }

    public List<FilterWord> getFilterWords() {
        FilterWord seen = new FilterWord("2", "Seen it");
        seen.addOption(new FilterWord("2:1", "Too often"));
        seen.addOption(new FilterWord("2:2", "Seen elsewhere"));
        return Arrays.asList(new FilterWord("1", "Not interested"), seen);
    }

    /**
     * Both overloads return an empty dislike object with no dialog behind it, where the SDK
     * returns one that shows its dislike dialog.
     */
    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike() {
        };
    }

    public TTAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog) {
        return new TTAdDislike() {
        };
    }

    public void registerViewForInteraction(ViewGroup container, View view, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.singletonList(view), null, null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislike, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTNativeAd.this);
                }
            });
        }
        // The dislike view is ignored here, whereas the SDK opens its dislike dialog when that
        // view is tapped.
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getInteractionType() == 4 && !downloading) {
                            getDownloadStatusController().changeDownloadStatus();
                        }
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (container.isAttachedToWindow()) {
            listener.onAdShow(this);
            return;
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShow(TTNativeAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
        listener.onIdle();
    }

    /**
     * The activity is dropped, whereas the SDK uses it to show its download confirmation dialogs.
     */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /** Starts or resumes the download when idle or paused, pauses it while it runs. */
    public DownloadStatusController getDownloadStatusController() {
        return new DownloadStatusController() {
            @Override
            public void changeDownloadStatus() {
                downloading = !downloading;
                if (downloading) {
                    handler.postDelayed(finish, 1000);
                } else {
                    handler.removeCallbacks(finish);
                }
                if (downloadListener == null) {
                    return;
                }
                if (downloading) {
                    // Progress stays at 0 bytes, and no further active events follow before the
                    // finish at 1 s, whereas the SDK reports the current bytes as a real download
                    // advances.
                    downloadListener.onDownloadActive(APP_SIZE, 0, getFileName(), getTitle());
                } else {
                    downloadListener.onDownloadPaused(APP_SIZE, 0, getFileName(), getTitle());
                }
            }

            @Override
            public void cancelDownload() {
                downloading = false;
                handler.removeCallbacks(finish);
                if (downloadListener != null) {
                    downloadListener.onIdle();
                }
            }
        };
    }

    void installed() {
        if (downloadListener != null) {
            downloadListener.onInstalled(getFileName(), getTitle());
        }
    }

    private String getFileName() {
        return slot.getCodeId() + "_" + position + ".apk";
    }
}
