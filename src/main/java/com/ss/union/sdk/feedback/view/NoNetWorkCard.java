/*
 * Placeholder card shown when there is no network, inflated from the layout named by
 * getLayoutName, with a retry button for callers to listen to. Its setVisibility override shows a
 * network-error toast each time the card is made visible, except on the first such call.
 */
package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.ui.ToastManager;

@Keep
public class NoNetWorkCard extends com.ss.union.sdk.feedback.view.CardView {

    private View mBtnRetry;
    private boolean showToast = true;
    /**
     * Cleared by the first VISIBLE call, so only later VISIBLE calls show the toast.
     */
    private boolean isFirstToast = true;

    public NoNetWorkCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoNetWorkCard(@NonNull Context context) {
        this(context, null);
    }

    public NoNetWorkCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void initView() {
        super.initView();
        mBtnRetry = findViewById(ResourceUtils.getInstance().getId("id", "lg_tv_retry"));
    }

    @Override
    public String getLayoutName() {
        return "lg_common_no_network";
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every VISIBLE call after the first toasts, even if the card was already visible; GONE
        // and INVISIBLE never toast.
        if (visibility == VISIBLE && showToast) {
            if (!isFirstToast) {//第一次进来也会触发
                toastNetworkError();
            }
            isFirstToast = false;
        }
    }

    private void toastNetworkError() {
        ToastManager.getInstance().showStringRes("lg_common_toast_network_error");
    }

    public void listenRetryClick(OnClickListener listener) {
        // Needs initView to have found the retry button; the listener is wrapped by antiShake.
        mBtnRetry.setOnClickListener(antiShake(listener));
    }
}
