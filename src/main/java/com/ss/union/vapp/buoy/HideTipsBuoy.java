/*
 * Removal target overlay anchored at the bottom center of the screen and hidden right after init.
 * showHitState and showUnhitState let callers swap its background and icon between two looks. Both
 * stop quietly when a drawable is not found, keeping the look it already had.
 */
package com.ss.union.vapp.buoy;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.AppContext;

// 删除提示框提示，最不起眼的角落里(当前是正下角)
public class HideTipsBuoy extends BaseFloatView {
    private View tipsView;
    private ImageView deleteIconView;

    @Override
    protected void init(BuoyParams config) {
        super.init(config);
        setFloatVisible(false); //默认不显示
    }

    @Override
    protected void createView() {
        // Inflated with the application context rather than the activity, then added to the
        // container.
        tipsView = LayoutInflater.from(AppContext.get()).inflate(ResourceUtils.getInstance().getLayoutId("lg_float_ball_hide_tips"), container, false);
        deleteIconView = tipsView.findViewById(ResourceUtils.getInstance().getResId("id", "lg_float_ball_delete_iv"));
        container.addView(tipsView);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // With bottom-center gravity, x and y of 0 mean no offset from that anchor.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    protected void showHitState() {
        int background = ResourceUtils.getInstance().getResId("drawable", "lg_float_hide_tips_bg_hit");
        // A resource id of 0 means the drawable was not found, so nothing changes. If only the
        // icon is missing, the background changes on its own.
        if (background == 0) {
            return;
        }

        tipsView.setBackground(ContextCompat.getDrawable(tipsView.getContext(), background));

        int icon = ResourceUtils.getInstance().getResId("drawable", "lg_float_ball_delete_open");
        if (icon == 0) {
            return;
        }

        deleteIconView.setImageResource(icon);
    }

    protected void showUnhitState() {
        int background = ResourceUtils.getInstance().getResId("drawable", "lg_float_hide_tips_bg_unhit");
        // Same rules as showHitState, applied to the unhit drawables.
        if (background == 0) {
            return;
        }

        tipsView.setBackground(ContextCompat.getDrawable(tipsView.getContext(), background));

        int icon = ResourceUtils.getInstance().getResId("drawable", "lg_float_ball_delete_close");
        if (icon == 0) {
            return;
        }

        deleteIconView.setImageResource(icon);
    }
}
