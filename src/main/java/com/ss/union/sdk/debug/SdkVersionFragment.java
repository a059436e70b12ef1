/*
 * A BaseFragment page that fills one text view from GameSdk's version values when its data is
 * initialised. It closes when its close button is clicked.
 */
package com.ss.union.sdk.debug;

import android.view.View;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.dialog.BaseFragment;

/** Shows the SDK's version and the game's version (flow 2). */
public class SdkVersionFragment extends BaseFragment {

    /**
     * Takes no bundle and sets no arguments.
     */
    public static SdkVersionFragment newInstance() {
        return new SdkVersionFragment();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayoutId("lg_fragment_sdk_version");
    }

    @Override
    protected void initData() {
        // The format string is fetched from resources by name and gets two arguments in this
        // order: the SDK version code, then the version name. A format with more than two
        // placeholders throws at runtime.
        GameSdk sdk = GameSdk.getInstance();
        ((TextView) findView("lg_sdk_version_content")).setText(String.format(
                ResourceUtils.getInstance().getString("lg_sdk_version_content"),
                sdk.getSdkVersionCode(), sdk.getVersionName()));
    }

    @Override
    protected void bindListeners() {
        findView("lg_sdk_version_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
