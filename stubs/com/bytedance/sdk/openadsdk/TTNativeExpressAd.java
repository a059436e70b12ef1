package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK's rendered (express) ad (outside code): render() builds a plain
 * view with the ad text and a dislike button, reports render success at the slot's size, reports a
 * show once the view is attached, a click when it is tapped, and a dislike choice from the button.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void render() {
        final FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFFFFE082);
        TextView text = new TextView(context);
        text.setText("Ad " + slot.getCodeId());
        view.addView(text);
        Button dislike = new Button(context);
        dislike.setText("Dislike");
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "Not interested");
                }
            }
        });
        view.addView(dislike, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(view, 3);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(view, 3);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
    }
}
