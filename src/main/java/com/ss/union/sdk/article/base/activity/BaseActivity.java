/*
 * Base screen for the SDK's activities. It inflates a shared layout, finds optional title-bar,
 * overlay and swipe views by resource name, and wires back navigation to the back button and to
 * swipe gestures. On resume it restyles those views for day or night mode taken from
 * AppData.getInstance, so that instance must be installed before any subclass starts. Subclasses
 * tune behaviour through the overridable layout, color, back-animation and swipe hooks, and
 * failures in onCreate or onResume finish the activity instead of crashing.
 */
package com.ss.union.sdk.article.base.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ActivityHelper;
import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.app.BaseAbsActivity;
import com.ss.union.sdk.common.ui.view.SwipeOverlayFrameLayout;

public class BaseActivity extends BaseAbsActivity {
    /**
     * Type 0 allows full theming in applyTheme, type 1 skips it and type 2 only toggles the night
     * overlay; initViews maps any other value to 0.
     */
    public static final int BACK_ANIMATION_ACTIVITY = 0;
    public static final int BACK_ANIMATION_VIEW = 1;
    public static final int BACK_ANIMATION_DEFAULT = BACK_ANIMATION_ACTIVITY;

    protected AppData appData;
    protected int backAnimationType;
    protected int themeResId;
    protected View rootView;
    protected View nightOverlay;
    protected View titleBar;
    protected TextView backButton;
    protected TextView rightText;
    protected TextView titleText;
    protected ProgressBar rightProgress;
    protected SwipeOverlayFrameLayout swipeOverlay;
    /**
     * Starts as day mode, so applyTheme runs on resume only once AppData reports night mode, and
     * again on each later change.
     */
    protected boolean nightMode = false;
    /**
     * Resource lookups by name through ResourceUtils let subclasses swap the layout or colors
     * without compile-time ids.
     */
    protected int getLayoutResId(){
        return ResourceUtils.getInstance().getIdentifier("layout", "lg_fragment_activity");
    }

    protected int getDefaultBgColor() {

        return  ResourceUtils.getInstance().getIdentifier("color", "default_window_bg");
    }

    protected int getNightBgColor() {
        return  ResourceUtils.getInstance().getIdentifier("color", "default_window_bg_night");
    }

    // 布局中可能没有 title 视图
    @Override
    public void setTitle(CharSequence title) {
        if(titleText != null)
            titleText.setText(title);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // ActivityHelper.prepare runs before super.onCreate, and appData is fetched before
            // initViews and onResume read it.
            themeResId = getThemeResId();
            ActivityHelper.prepare(this);
            super.onCreate(savedInstanceState);
            setContentView(getLayoutResId());
            appData = AppData.getInstance();
            initViews();
        } catch (Throwable t) {
            finish();
        }
    }

    protected void initViews() {
        backAnimationType = getBackAnimationType();
        if(backAnimationType != BACK_ANIMATION_VIEW && backAnimationType != 2)
            backAnimationType = BACK_ANIMATION_ACTIVITY;

        // Each lookup may return null when the layout lacks the view; later code checks each one
        // before use.
        rootView = findViewById(ResourceUtils.getInstance().getIdentifier("","root_view"));
        titleBar = findViewById(ResourceUtils.getInstance().getIdentifier("","lg_title_bar"));
        nightOverlay = findViewById(ResourceUtils.getInstance().getIdentifier("","night_mode_overlay"));
        if(titleBar != null) {

            // Title-bar children are searched only within the title bar, so they stay null without
            // one.
            backButton = (TextView)titleBar.findViewById(ResourceUtils.getInstance().getIdentifier("","back"));
            rightText = (TextView)titleBar.findViewById(ResourceUtils.getInstance().getIdentifier("","right_text"));
            titleText = (TextView)titleBar.findViewById(ResourceUtils.getInstance().getIdentifier("","title"));
            rightProgress = (ProgressBar) titleBar.findViewById(ResourceUtils.getInstance().getIdentifier("","right_progress"));
        }
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }
        View swipe = findViewById(ResourceUtils.getInstance().getIdentifier("","swipe_overlay"));
        if(swipe instanceof SwipeOverlayFrameLayout)
            swipeOverlay = (SwipeOverlayFrameLayout)swipe;
        // The listener is installed only if swipes are enabled at this point; the checks inside
        // reread the hooks on every gesture.
        if(isSwipeEnabled() && swipeOverlay != null) {
            swipeOverlay.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {
                @Override
                public boolean onSwipeLeft() {
                    // With the default hooks, a left swipe goes back.
                    if(!isSwipeEnabled() || !isSwipeFromEdgeAllowed())
                        return false;
                    onBackPressed();
                    return true;
                }

                @Override
                public boolean onSwipeRight() {
                    // Goes back only when swipes are enabled and edge swipes are not allowed, so
                    // with the defaults a right swipe is ignored.
                    if(isSwipeEnabled() && !isSwipeFromEdgeAllowed()) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Overridable hook for the title-bar back button; by default it does what the system back key
     * does.
     */
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Runs after super.onResume so the theme follows a mode change made while the screen
            // was paused.
            updateNightMode();
        } catch (Throwable t) {
            finish();
        }
    }

    protected void updateNightMode() {
        boolean newNightMode = appData.isNightMode();
        if(nightMode != newNightMode) {
            nightMode = newNightMode;
            applyTheme();
        }
    }

    protected void applyTheme() {
        Resources resources = getResources();
        boolean nightMode = this.nightMode;

        // Type 1 leaves all views as inflated.
        if(backAnimationType == BACK_ANIMATION_VIEW) {
            return;
        }
        else if(backAnimationType == 2) {
            // 仅切换夜间遮罩的显示
            if(nightOverlay != null) {
                if(nightMode)
                    nightOverlay.setVisibility(View.VISIBLE);
                else
                    nightOverlay.setVisibility(View.GONE);
            }
            return;
        }

        // Every resource is picked by nightMode before any view is touched; missing views are
        // skipped one by one.
        int windowBg = nightMode ? getNightBgColor() : getDefaultBgColor();

        int titleResId = nightMode ? ResourceUtils.getInstance().getIdentifier("drawable", "bg_titlebar_night") : ResourceUtils.getInstance().getIdentifier("drawable", "bg_titlebar");
        int textColorResId = nightMode ? ResourceUtils.getInstance().getIdentifier("color", "title_text_color_night") : ResourceUtils.getInstance().getIdentifier("color", "title_text_color");
        // 按钮背景
        int buttonResId = nightMode ? ResourceUtils.getInstance().getIdentifier("drawable", "btn_common_night") :  ResourceUtils.getInstance().getIdentifier("drawable", "btn_common");
        // 返回图标
        int backButtonResId = nightMode ? ResourceUtils.getInstance().getIdentifier("drawable", "btn_back_night") : ResourceUtils.getInstance().getIdentifier("drawable", "btn_back");
        int buttonTextColorResId = nightMode ? ResourceUtils.getInstance().getIdentifier("color", "btn_common_text_night") :  ResourceUtils.getInstance().getIdentifier("color", "btn_common_text");
        // One color state list is shared by the back button and the right text.
        ColorStateList buttonTextColor = resources.getColorStateList(buttonTextColorResId);

        if(rootView != null) {
            rootView.setBackgroundResource(windowBg);
        }

        // 标题文字颜色
        if(titleText != null) {
            titleText.setTextColor(resources.getColor(textColorResId));
        }

        if(titleBar != null) {
            titleBar.setBackgroundResource(titleResId);
        }

        if(backButton != null) {
            if(appData.isBackIconEnabled())
                UIUtils.setBackground(backButton, buttonResId);
            backButton.setTextColor(buttonTextColor);
            if(appData.isTitleIconEnabled()) {
                // Clearing first drops any existing compound drawables before the back icon is set
                // on the left side.
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                backButton.setCompoundDrawablesWithIntrinsicBounds(backButtonResId, 0, 0, 0);
            }
        }

        if(rightText != null) {
            // The right text always gets the button background, unlike the back button, whose
            // background depends on isBackIconEnabled.
            UIUtils.setBackground(rightText, buttonResId);
            rightText.setTextColor(buttonTextColor);
        }
    }

    protected int getBackAnimationType() {
        return BACK_ANIMATION_DEFAULT;
    }

    public int getThemeResId() {
        return 0;
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    protected boolean isSwipeFromEdgeAllowed() {
        return true;
    }
}
