/*
 * Shows a dialog screen whose title, body text, two button labels and the visibility of the back
 * icon, close icon and secondary button all come from the fragment's argument Bundle. Views are
 * looked up by resource name in initViews, filled in initData and given this fragment as their
 * click listener in initListeners. Each click goes to an optional DialogCallback, and the screen
 * closes itself unless the callback reports that it handled the click.
 */
package com.ss.union.sdk.common.dialog.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.common.dialog.callback.DialogCallback;

public class SDKCommonFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The Bundle supplies every text and visibility flag; with a null Bundle, initData changes
     * nothing and the layout's defaults stay.
     */
    public static SDKCommonFragment newInstance(Bundle bundle) {
        SDKCommonFragment fragment = new SDKCommonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private DialogCallback listener;

    /**
     * May stay null, in which case every click simply closes the fragment.
     */
    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    private View rootView; // 根View
    private ImageView ivBack; // 回退
    private ImageView ivClose; // 关闭
    private TextView tvTitle; // 标题
    private TextView tvContent; // 文案
    private Button weaknessButton; // 弱化按钮
    private Button enhanceButton; // 强化按钮

    @Override
    protected int getLayoutId() {
        // Resolved by name at runtime, so a layout with exactly this name must exist in the app's
        // resources.
        return getLayoutIdByName("lg_fragment_sdk_common_dialog");
    }

    @Override
    protected void initViews() {
        rootView = findViewByName("lg_sdk_common_dialog_root_view");
        ivBack = (ImageView) findViewByName("lg_sdk_common_dialog_iv_back");
        ivClose = (ImageView) findViewByName("lg_sdk_common_dialog_iv_close");
        tvTitle = (TextView) findViewByName("lg_sdk_common_dialog_tv_title");
        tvContent = (TextView) findViewByName("lg_sdk_common_dialog_tv_content");
        weaknessButton = (Button) findViewByName("lg_sdk_common_weakness_btn");
        enhanceButton = (Button) findViewByName("lg_sdk_common_enhance_btn");
    }

    @Override
    protected void initData() {
        // Uses the views found in initViews, so that step must already have run. Missing text keys
        // give empty text.
        if (getArguments() != null) {
            String title = getArguments().getString("key_title", "");
            String description = getArguments().getString("key_description", "");
            String enhanceBtnText = getArguments().getString("key_enhance_btn_text", "");
            String weaknessBtnText = getArguments().getString("key_weakness_btn_text", "");

            tvTitle.setText(title);
            tvContent.setText(description);
            enhanceButton.setText(enhanceBtnText);
            weaknessButton.setText(weaknessBtnText);

            // Missing flags default to false, so back, close and the secondary button stay hidden
            // unless a flag turns them on.
            boolean isVisibleBack = getArguments().getBoolean("key_weakness_btn_back_state", false);
            boolean isVisibleClose = getArguments().getBoolean("key_weakness_btn_close_state", false);
            boolean isVisibleWeakness = getArguments().getBoolean("key_weakness_btn_state", false);

            // GONE rather than INVISIBLE, so hidden controls take no layout space.
            ivBack.setVisibility(isVisibleBack ? View.VISIBLE : View.GONE);
            ivClose.setVisibility(isVisibleClose ? View.VISIBLE : View.GONE);
            weaknessButton.setVisibility(isVisibleWeakness ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        enhanceButton.setOnClickListener(this);
        weaknessButton.setOnClickListener(this);
    }

    @Override
    protected void onAfterInit() {

    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // the listener returns true when it has handled the click itself
        boolean handled = false;
        if (listener != null) {
            // Views are matched by identity, so at most one branch runs. For example, if
            // onCloseClick returns false, close() runs; if it returns true, the dialog stays open.
            if (v == ivBack) {
                handled = listener.onBackClick();
            }
            if (v == ivClose) {
                handled = listener.onCloseClick();
            }
            if (v == weaknessButton) {
                handled = listener.onWeaknessClick();
            }
            if (v == enhanceButton) {
                handled = listener.onEnhanceClick();
            }
        }
        if (!handled) {
            close();
        }
    }
}
