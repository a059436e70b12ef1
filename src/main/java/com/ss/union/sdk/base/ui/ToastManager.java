/*
 * Shows short text toasts through a single shared instance. Each toast uses a layout inflated from
 * the "lg_common_toast" resource unless the config already carries a view. Calls from other
 * threads are moved through TaskExecutor, while calls on the main thread show at once. Before each
 * new toast the previous one is cancelled, so this manager keeps at most one of its toasts on
 * screen. Any failure while building or showing is swallowed.
 */
package com.ss.union.sdk.base.ui;

import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.AppContext;

public class ToastManager {

    /**
     * The last toast shown, kept so the next show can cancel it.
     */
    private Toast toast;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static ToastManager instance;

    /**
     * Defaults are centred gravity, zero offsets and LENGTH_SHORT. Only text and view have
     * setters.
     */
    public static class ToastConfig {
        private String text;
        private View view;
        private int gravity = Gravity.CENTER;
        private int xOffset = 0;
        private int yOffset = 0;
        private int duration = Toast.LENGTH_SHORT;

        public ToastConfig setText(String text) {
            this.text = text;
            return this;
        }

        public ToastConfig setView(View view) {
            this.view = view;
            return this;
        }
    }

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public void show(String text){
        final ToastConfig config = new ToastConfig().setText(text);
        showToast(config);
    }

    /**
     * Looks the string up by resource name, then shows it like plain text.
     */
    public void showStringRes(String name){
        show(ResourceUtils.getInstance().getStringValue(name));
    }

    public void showToast(final ToastConfig config) {
        // Compares the main looper's thread with the current one to decide whether to show now or
        // post.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showToastInternal(config);
        } else {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(config);
                }
            });
        }
    }

    private void showToastInternal(ToastConfig config) {
        // Empty text returns before cancelToast, so a call with empty text leaves the previous
        // toast showing, even when a custom view is set.
        if (config == null || TextUtils.isEmpty(config.text)) {
            return;
        }
        cancelToast();
        // Any Throwable from inflating or showing is caught and ignored, so a failure simply shows
        // nothing.
        try {
            inflateDefaultView(config);
            if (config.view == null) {
                return;
            }
            toast = new Toast(AppContext.getContext());
            toast.setView(config.view);
            toast.setGravity(config.gravity, config.xOffset, config.yOffset);
            toast.setDuration(config.duration);
            toast.show();
        } catch (Throwable e) {

        }
    }

    /**
     * Changes the config in place. The text goes only into the inflated default layout, so a view
     * supplied by the caller is shown as it is.
     */
    private void inflateDefaultView(ToastConfig config) {
        if (config.view == null) {
            config.view = View.inflate(AppContext.getContext(), ResourceUtils.getInstance().getLayoutId("lg_common_toast"), null);
            TextView contentTv = (TextView) config.view.findViewById(ResourceUtils.getInstance().getResId("id", "lg_common_toast_content"));
            contentTv.setText(config.text);
        }
    }

    /**
     * Cancel errors are ignored so that a new toast can still be shown.
     */
    private void cancelToast() {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Throwable throwable) {
        }
    }
}
