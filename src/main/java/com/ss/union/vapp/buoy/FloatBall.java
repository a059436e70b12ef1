/*
 * Floating ball overlay that is dragged, docked and snapped against the left or right screen edge.
 * Its mode field switches between NORMAL, where a tap opens the in-app page, and two ad-voucher
 * modes. In the ad modes a sector menu replaces the ball, expands and collapses on 3-second
 * timers, and lets the user spend a voucher. The dock limits depend on the mode, and mode changes
 * clear every pending mainHandler task so that old timers cannot act on the new layout. A per-day
 * count kept in shared preferences decides whether the menu opens by itself.
 */
package com.ss.union.vapp.buoy;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.ConfigUtils;
import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.SpUtils;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.ad.callback.LGAdVolumeRewardCallBack;
import com.ss.union.vapp.EventTracker;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.vapp.VAppUtils;
import com.ss.union.vapp.buoy.sector.SectorFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FloatBall extends BaseFloatView implements BuoyCallback {
    private SectorFrameLayout sectorLayout = null;
    private ImageView volumeStateView = null;
    private View volumeUseView = null;
    private View volumeVappView = null;
    private ImageView ballView = null;

    private boolean autoRotate = false;
    /**
     * Runs once, 2 s after attach, and then nulls itself so onDown stops cancelling it. It
     * compares the ball's center with the screen's middle. Example: width 1080, ball 120 and x 500
     * give a center of 560, which is more than 540, so it goes to the right edge. moveToEdge gets
     * true for the left side.
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            if (layoutParams.x + container.getMeasuredWidth() / 2 > screenWidth / 2) {
                moveToEdge(false, 0);
            } else {
                moveToEdge(true, 0);
            }
            snapRunnable = null;

        }
    };

    private FloatBallMode mode = FloatBallMode.NORMAL;
    /**
     * Set only by collapseRunnable, so the collapse that follows a timeout snaps at once instead
     * of scheduling a snap.
     */
    private boolean needAutoHide = false;
    private boolean showRedDot = true;
    /**
     * Number of ad shows today. It is loaded in createView and increased in showAdVolume.
     */
    private int dailyCount = 0;

    @Override
    protected void init(BuoyParams config) {
        super.init(config);
        FloatViewManager.getInstance().setFloatView(this);
        gestureListener = new FloatViewVisibilityHelper(activity);
        container.addListener(this);
        readAutoRotateConfig();
    }

    private void readAutoRotateConfig() {
        Object value = ConfigUtils.getValue(activity, "enable_float_ball_auto_orientation_rotate");
        // Only the exact string "true" turns on rotation. A missing value or any other value
        // leaves it off.
        if (value != null && TextUtils.equals("true", value.toString())) {
            autoRotate = true;
        }
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        restorePosition();
        updateTouchFlags();
    }

    /**
     * Both ends are excluded, so a saved y of 0 counts as "nothing saved".
     */
    private boolean isYInRange(int y) {
        return y > 0 && y < screenHeight;
    }

    // 恢复上次保存的位置，没有时使用外部传入的坐标
    private void restorePosition() {
        int lastX = BuoyPosition.getLastX();
        int lastY = BuoyPosition.getLastY();
        Logger.d(getViewName(), "restoreXYState mSaveLastX: " + lastX + ",mSaveLastY: " + lastY);

        // A saved position is not reused as is: x snaps to the nearer margin. Example: width 1080
        // and ball 120 give a threshold of 480, so a saved x of 600 becomes getMaxX.
        if (isYInRange(lastY)) {
            layoutParams.x = lastX;
            layoutParams.y = lastY;

            if (layoutParams.x > screenWidth / 2 - container.getMeasuredWidth() / 2) {
                layoutParams.x = getMaxX();
            } else {
                layoutParams.x = getMinX();
            }

            layoutParams.x = Math.min(getMaxX(), layoutParams.x);
            layoutParams.x = Math.max(getMinX(), layoutParams.x);

            return;
        }

        if (config == null) {
            return;
        }

        // The caller's coordinates are used only when both lie strictly inside the screen.
        // Otherwise the layout params keep their current values.
        boolean validX = config.x > 0 && config.x < getScreenWidth(activity);
        boolean validY = config.y > 0 && config.y < getScreenHeight(activity);
        if (!validX || !validY) {
            return;
        }

        layoutParams.x = config.x;
        layoutParams.y = config.y;
    }

    protected int getMaxX() {
        // Depends on the container's measured width, so it is only meaningful after measuring.
        return screenWidth - container.getMeasuredWidth() - DimenUtil.dp2px(8);
    }

    protected int getMinX() {
        return DimenUtil.dp2px(8);
    }

    @Override
    protected void createView() {
        // Inflated with attachToRoot false and then added by hand. bindViews needs the views to be
        // in the container already.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getInstance().getLayoutId("lg_float_ball_layout"), container, false);
        container.addView(view);
        bindViews();
        initDailyCount();
    }

    protected void bindViews() {
        sectorLayout = container.findViewById(ResourceUtils.getInstance().getResId("id", "lg_v_sector_layout"));
        volumeStateView = container.findViewById(ResourceUtils.getInstance().getResId("id", "lg_iv_ad_volume_state"));
        View mainMenuView = container.findViewById(ResourceUtils.getInstance().getResId("id", "lg_v_sector_main_menu"));
        sectorLayout.setMainView(mainMenuView);
        ballView = container.findViewById(ResourceUtils.getInstance().getResId("id", "lg_iv_ball"));
        volumeUseView = container.findViewById(ResourceUtils.getInstance().getResId("id", "lg_iv_ad_volume_use"));
        volumeVappView = container.findViewById(ResourceUtils.getInstance().getResId("id", "lg_iv_ad_volume_vapp"));

        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutParams.alpha = 1.0f;
                // A tap on a ball parked past the dock limits only pulls it back and restarts the
                // snap. The page opens only when the tap lands while the ball is docked.
                if (isOffDock()) {
                    clampToDock();
                    scheduleSnap();
                } else {
                    EventTracker.trackBallClick();
                    openMobileActivity();
                }
            }
        });
        loadBackground();
    }

    protected void initDailyCount() {
        dailyCount = readDailyCount();
    }

    private void openMobileActivity() {
        try {
            MobileActivity.start(activity, VAppUtils.getH5Url(), "", true);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void attachToWindow() {
        super.attachToWindow();
        // This uses the field's current value. onDown removes it if the user touches within the 2
        // s.
        mainHandler.postDelayed(snapRunnable, 2 * 1000);
    }

    @Override
    public void onDown(int x, int y) {
        Logger.d(getViewName(), "onDown   x: " + layoutParams.x + ",y: " + layoutParams.y);
        if (snapRunnable != null) {
            mainHandler.removeCallbacks(snapRunnable);
        }
        layoutParams.alpha = 1.0f;
        // The ball is pulled back to the dock before super.onDown so the drag starts from its
        // visible position.
        clampToDock();
        super.onDown(x, y);
        gestureListener.onDragStart(this);
    }

    @Override
    public void onMove(int x, int y, int dx, int dy) {
        Logger.d(getViewName(), "onMove   x: " + layoutParams.x + ",y: " + layoutParams.y);
        super.onMove(x, y, dx, dy);
        // While dragging, the window is kept within the screen. onUp sets NO_LIMITS again so
        // docking can place the ball partly off-screen.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        gestureListener.onDragMove(this);
    }

    /**
     * Example at density 3 with width 1080. In normal mode, with a 120 px ball, the result is 1080
     * - 120 - 24 = 936. In ad mode a fixed 106 dp is taken off the screen width instead, giving
     * 1080 - 318 = 762.
     */
    private int getRightDockX() {
        int x;
        int viewWidthDiff;
        if (isAdMode()) {
            x = screenWidth;
            viewWidthDiff = UIUtils.dip2Px(container.getContext(), (56f + 50f));
        } else {
            x = (screenWidth - container.getWidth());
            viewWidthDiff = UIUtils.dip2Px(container.getContext(), (0f + 8f));
        }
        return x - viewWidthDiff;
    }

    /**
     * In ad mode the left dock is negative (-144 px at density 3), so part of the view sits past
     * the left edge. Normal mode keeps an 8 dp margin.
     */
    private int getLeftDockX() {
        if (isAdMode()) {
            return -UIUtils.dip2Px(container.getContext(), 48);
        } else {
            return UIUtils.dip2Px(container.getContext(), 8);
        }
    }

    /**
     * True when x lies outside [getLeftDockX, getRightDockX], the state a ball is in once it has
     * been tucked against an edge.
     */
    private boolean isOffDock() {
        return layoutParams.x < getLeftDockX() || layoutParams.x > getRightDockX();
    }

    /**
     * Relayouts only when x actually changed, which avoids needless window updates.
     */
    private void clampToDock() {
        boolean required = false;
        if (layoutParams.x < getLeftDockX()) {
            layoutParams.x = (getLeftDockX());
            required = true;
        } else if (layoutParams.x > getRightDockX()) {
            layoutParams.x = (getRightDockX());
            required = true;
        }
        if (required) {
            updateViewLayout();
        }
    }


    private void updateTouchFlags() {
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    @Override
    public void onUp(int x, int y) {
        super.onUp(x, y);
        Logger.d(getViewName(), "onUp   x: " + layoutParams.x + ",y: " + layoutParams.y);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        updateTouchFlags();
        if (layoutParams.x > screenWidth / 2) {
            animateToEdge(getRightDockX()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the dock animation ends, the red dots are moved to the new side and
                    // the ball tucks into the edge after 2 s.
                    updateRedDots();
                    moveToEdge(false, 2 * 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            animateToEdge(getLeftDockX()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateRedDots();
                    moveToEdge(true, 2 * 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        gestureListener.onDragEnd(this);
    }

    private void updateDirection() {
        if (isOnRightHalf()) {
            sectorLayout.setDirectionRight(true);
        } else {
            sectorLayout.setDirectionRight(false);
        }
    }

    private boolean isOnRightHalf() {
        return (layoutParams.x > screenWidth / 2);
    }

    private void loadBackground() {
        String url = VAppUtils.getBallIconUrl();
        // Loads only when a URL is configured. The bundled background serves as both placeholder
        // and error image, so a failed download still shows a ball.
        if (!TextUtils.isEmpty(url)) {
            com.bumptech.glide.Glide.with(activity)
                    .load(url)
                    .placeholder(ResourceUtils.getInstance().getDrawableId("lg_float_ball_bg"))
                    .error(ResourceUtils.getInstance().getDrawableId("lg_float_ball_bg"))
                    .dontAnimate()
                    .into(ballView);
        }
    }

    private boolean hasRemainingAdVolume() {
        // Checked after the increment in showAdVolume. Today's first and second shows (count 1 and
        // 2) auto-expand, and from the third on the menu starts collapsed.
        return dailyCount <= 2;
    }

    private void updateRedDots() {
        // The dots are looked up on every call. Right-half position shows the left dot, so the dot
        // faces the screen's center.
        View leftRedDot = sectorLayout.findViewById(ResourceUtils.getInstance().getResId("id", "lg_red_dot_left"));
        View rightRedDot = sectorLayout.findViewById(ResourceUtils.getInstance().getResId("id", "lg_red_dot_right"));
        if (!showRedDot) {
            leftRedDot.setVisibility(View.GONE);
            rightRedDot.setVisibility(View.GONE);
            return;
        }
        if (isOnRightHalf()) {
            leftRedDot.setVisibility(View.VISIBLE);
            rightRedDot.setVisibility(View.GONE);
        } else {
            leftRedDot.setVisibility(View.GONE);
            rightRedDot.setVisibility(View.VISIBLE);
        }
    }

    private void incrementDailyCount() {
        dailyCount += 1;
        // The key is today's date in the default time zone. Clearing the store first leaves only
        // today's entry. If saving fails, the count in memory is still increased.
        try {
            String key = "";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            key = format.format(new Date(System.currentTimeMillis()));
            SpUtils.with("lg_float_ball_sp").clear();
            SpUtils.with("lg_float_ball_sp").putInt(key, dailyCount);
        } catch (Exception e1) {
        }
    }

    private int readDailyCount() {
        String key = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            key = format.format(new Date(System.currentTimeMillis()));
            // A new day's key has no entry, so the count starts again at 0.
            return SpUtils.with("lg_float_ball_sp").getInt(key, 0);
        } catch (Exception e1) {
        }
        return 0;
    }


    /**
     * Switches the ball into ad mode. The order matters: the count is increased before the limit
     * check, and every pending handler task (snap, collapse) is dropped before the sector menu
     * replaces the ball. The layout is then either updated in place or re-added after 100 ms with
     * its own 3 s follow-up.
     */
    public void showAdVolume() {
        layoutParams.alpha = 1.0f;
        incrementDailyCount();
        updateDirection();
        cancelAnimation();
        mainHandler.removeCallbacksAndMessages(null);
        mode = FloatBallMode.AD_EXPAND_MODE;
        ballView.setVisibility(View.GONE);
        sectorLayout.setVisibility(View.VISIBLE);
        volumeStateView.setImageResource(ResourceUtils.getInstance().getDrawableId("lg_float_ad_volume_open"));

        if (hasRemainingAdVolume()) {
            mode = FloatBallMode.AD_EXPAND_MODE;
            showRedDot = false;
            sectorLayout.toggle();
        } else {
            mode = FloatBallMode.AD_COLLAPSE_MODE;
            // In the collapsed case the window is taken off here and re-added by the delayed task
            // below, because isAttachedToWindow is then false.
            removeViewSafely();
            sectorLayout.setBackground(null);
            showRedDot = true;
        }
        updateRedDots();
        sectorLayout.setOnToggleListener(new SectorFrameLayout.OnToggleListener() {
            // These flags make the callbacks alternate, so a repeated expand or collapse in a row
            // is ignored.
            private boolean canExpand = true;
            private boolean canCollapse = true;

            @Override
            public void onExpand() {
                if (!canExpand) {
                    return;
                }
                showUseTips();
                mode = FloatBallMode.AD_EXPAND_MODE;
                setFloatVisible(false);
                canExpand = false;
                canCollapse = true;
                volumeStateView.setImageResource(ResourceUtils.getInstance().getResId("drawable", "lg_float_ad_volume_close"));
                sectorLayout.setBackgroundResource(ResourceUtils.getInstance().getResId("drawable", "lg_bg_v_float_volume"));
                cancelAnimation();
                // Removing the callback before posting restarts the 3 s auto-collapse timer
                // instead of stacking a second one.
                mainHandler.removeCallbacks(collapseRunnable);
                mainHandler.postDelayed(collapseRunnable, 3 * 1000);
            }

            @Override
            public void onCollapse() {
                if (!canCollapse) {
                    return;
                }
                mode = FloatBallMode.AD_COLLAPSE_MODE;
                setFloatVisible(true);
                canExpand = true;
                canCollapse = false;
                volumeStateView.setImageResource(ResourceUtils.getInstance().getResId("drawable", "lg_float_ad_volume_open"));
                sectorLayout.setBackground(null);
                // needAutoHide tells a timed collapse, which snaps at once, from a user tap, which
                // schedules the normal snap.
                if (needAutoHide) {
                    snapToEdge(0);
                } else {
                    scheduleSnap();
                }
                needAutoHide = false;
            }
        });
        volumeStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener stays set after hideAdVolume, so this guard keeps it inert in
                // NORMAL mode.
                if (!isAdMode()) {
                    return;
                }
                layoutParams.alpha = 1.0f;
                if (isOffDock()) {
                    clampToDock();
                    scheduleSnap();
                } else {
                    dismissUseTips();
                    showRedDot = false;
                    updateRedDots();
                    needAutoHide = false;
                    // Clears the auto-collapse timer so it cannot toggle the menu back right after
                    // the user does.
                    mainHandler.removeCallbacksAndMessages(null);
                    clampToDock();
                    updateDirection();
                    sectorLayout.setBackgroundResource(ResourceUtils.getInstance().getResId("drawable", "lg_bg_v_float_volume"));
                    sectorLayout.toggle();
                    if (mode == FloatBallMode.AD_EXPAND_MODE) {
                        EventTracker.trackVolumeExpand();
                    }
                }
            }
        });
        // Moves to the ad-mode dock on whichever half the ball was on, and raises it by 58 dp,
        // which hideAdVolume adds back.
        layoutParams.x = layoutParams.x > screenWidth / 2 ? getRightDockX() : getLeftDockX();
        layoutParams.y -= UIUtils.dip2Px(sectorLayout.getContext(), 58);
        if (container.isAttachedToWindow()) {
            updateViewLayout();
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addViewSafely();
                    if (mode == FloatBallMode.AD_EXPAND_MODE) {
                        mainHandler.postDelayed(collapseRunnable, 3 * 1000);
                    } else {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRedDot = false;
                                updateRedDots();
                                snapToEdge(0);
                            }
                        }, 3 * 1000);
                    }
                }
            }, 100);
        }
        volumeUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rewardCallback is cleared after one success, so later taps are ignored and the
                // reward is given once per show. On error it is kept, so the user can try again.
                if (rewardCallback == null) {
                    Logger.d(getViewName(), "该广告卷已经消耗了，不做处理");
                    return;
                }
                EventTracker.trackUseVolumeClick();
                VAppUtils.consumeVolume(volumeUseView.getContext(), new VAppUtils.AdVolumeListener() {
                    @Override
                    public void onSuccess(String toolId) {
                        if (rewardCallback != null) {
                            Logger.d(getViewName(), "回调cp广告卷消耗成功，cp需要在此回调发放奖励");
                            rewardCallback.onReward();
                            rewardCallback = null;
                        }
                    }

                    @Override
                    public void onError(int err, String msg) {
                        Logger.e(getViewName(), "消耗广告卷失败:err=" + err + ",msg=" + msg);
                        ToastManager.getInstance().show("消耗广告卷失败：" + msg);
                    }
                });
            }
        });
        volumeVappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackVappClick();
                openMobileActivity();
            }
        });
    }

    @Override
    public void destroy() {
        container.removeListener(this);
        dismissUseTips();
        super.destroy();
        FloatViewManager.getInstance().clearFloatView();
        gestureListener = null;
    }

    private boolean isAdMode() {
        return mode == FloatBallMode.AD_COLLAPSE_MODE || mode == FloatBallMode.AD_EXPAND_MODE;
    }

    /**
     * A separate window added straight to the WindowManager. Since showUseTips dismisses first, at
     * most one exists at a time.
     */
    private View useTipsView = null;

    /**
     * Places a 180×48 dp tip 5 dp above volumeUseView, aligned to its right edge on the right
     * half. Example at density 3, with the view at (900,600) and 150 px wide: x = 900 + 150 - 540
     * = 510 and y = 600 - 144 - 15 = 441. Any failure is printed and ignored.
     */
    private void showUseTips() {
        try {
            dismissUseTips();
            int layout = ResourceUtils.getInstance().getLayoutId("lg_float_ad_use_tips");
            View view = LayoutInflater.from(activity).inflate(layout, null);
            useTipsView = view;
            int tipsWidth = UIUtils.dip2Px(activity, 180);
            int tipsHeight = UIUtils.dip2Px(activity, 48);
            View tips = view.findViewById(ResourceUtils.getInstance().getResId("id", "lg_v_use_ad_tips_ll"));
            if (isOnRightHalf()) { // 右侧边半边屏幕
                tips.setBackgroundResource(ResourceUtils.getInstance().getDrawableId("lg_v_ad_use_tips_bg_right"));
                tips.setPadding(0, 0, 0, 0);
            }
            int[] location = new int[2];
            volumeUseView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            if (isOnRightHalf()) { // 右侧边半边屏幕
                x = x + volumeUseView.getWidth() - tipsWidth;
            }

            int yOffset = UIUtils.dip2Px(activity, 5);
            int finalY = y - tipsHeight - yOffset;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.x = x;
            params.y = finalY;
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = tipsWidth;
            params.height = tipsHeight;
            params.format = PixelFormat.RGBA_8888;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.addView(view, params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void dismissUseTips() {
        try {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // The field is cleared only after a successful removal, and errors are swallowed, so a
            // failed removal leaves it set.
            if (windowManager != null && useTipsView != null) {
                windowManager.removeView(useTipsView);
                useTipsView = null;
            }
        } catch (Throwable e) {
        }
    }

    public void showAdVolumeForReward(Context context, LGAdVolumeRewardCallBack callback) {
        Logger.d(getViewName(), "tryShowAdVolumeInRewardVideoScene ");
        // Does nothing while already in an ad mode or when no vouchers are left. In those cases
        // the callback is not stored.
        if (isAdMode()) {
            Logger.d(getViewName(), "已经是广告模式了");
            return;
        }
        if (VAppUtils.getAdVolumeCount() <= 0) {
            Logger.e(getViewName(), "广告卷数量 <=0,return");
            return;
        }
        rewardCallback = callback;
        showAdVolume();
    }

    private void resetAdVolume() {
        setFloatVisible(true);
        sectorLayout.reset();
    }

    public void hideAdVolume() {
        if (!isAdMode()) {
            return;
        }
        // Reverses the ad mode: the ball and menu are hidden and the window is removed. After 100
        // ms the ball is shown and re-added, and it snaps 3 s later. y undoes the 58 dp raise from
        // showAdVolume.
        dismissUseTips();
        cancelAnimation();
        resetAdVolume();
        mainHandler.removeCallbacksAndMessages(null);
        mode = FloatBallMode.NORMAL;
        sectorLayout.setVisibility(View.GONE);
        ballView.setVisibility(View.GONE);
        layoutParams.x = layoutParams.x + UIUtils.dip2Px(sectorLayout.getContext(), 56);
        layoutParams.y = layoutParams.y + UIUtils.dip2Px(sectorLayout.getContext(), 58);
        removeViewSafely();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ballView.setVisibility(View.VISIBLE);
                addViewSafely();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snapToEdge(0);
                    }
                }, 3 * 1000);
            }
        }, 100);

        // Dropping the callback means a voucher used after hiding gives no reward.
        rewardCallback = null;
    }

    @Override
    public void onAutoRotate(int newRotation) {
        if(!autoRotate) {
            Logger.d("悬浮球不会自动旋转，返回");
            return;
        }
        Logger.d("悬浮球开始自动旋转");
        // Screen sizes are read 200 ms after the rotation callback, not at the moment it arrives.
        // The ball goes to the right side, with its center at one third of the height. Example:
        // height 1920 and ball 120 give y = 640 - 60 = 580.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenWidth = getScreenWidth(activity);
                screenHeight = getScreenHeight(activity);
                if (isAdMode()) {
                    layoutParams.x = screenWidth - DimenUtil.dp2px(16 + 90);
                } else {
                    layoutParams.x = screenWidth - container.getMeasuredWidth() - DimenUtil.dp2px(8);
                }
                layoutParams.y = screenHeight / 3 - container.getMeasuredHeight() / 2;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                updateViewLayout();
                scheduleSnap();
            }
        }, 200);
    }

    enum FloatBallMode {
        NORMAL, AD_EXPAND_MODE, AD_COLLAPSE_MODE
    }

    /**
     * Set in init and nulled in destroy, so drag callbacks after destroy would hit null.
     */
    private BuoyDragObserver<FloatBall> gestureListener;
    /**
     * Auto-collapse, posted 3 s after expanding. needAutoHide makes the coming onCollapse snap to
     * the edge at once.
     */
    private Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            dismissUseTips();
            needAutoHide = true;
            showRedDot = false;
            updateRedDots();
            clampToDock();
            updateDirection();
            sectorLayout.toggle();
        }
    };
    /**
     * Set by showAdVolumeForReward and cleared after one successful use or in hideAdVolume.
     */
    private LGAdVolumeRewardCallBack rewardCallback;
}
