/*
 * The view is a plain blue panel with no ad creative, whereas the SDK's splash view shows the
 * loaded image or video.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad network SDK's splash ad (outside code): a plain view with a skip button. Once
 * shown (attached) it reports the show and counts down 5 s to time-over; skip or a tap end it early.
 */
public class TTSplashAd {
    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            listener.onAdTimeOver();
        }
    };

    TTSplashAd(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(0xFF1E88E5);
        Button skip = new Button(context);
        skip.setText("Skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(timeOver);
                listener.onAdSkip();
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(timeOver);
                listener.onAdClicked(view, 3);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(view, 3);
                handler.postDelayed(timeOver, 5000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(timeOver);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
