/*
 * Provides the base for a draggable floating ball that lives in its own application window above
 * the host activity. Subclasses call init (binds the activity, builds the NoScrollFrameLayout
 * container wired to the DragTouchHandler, gets the WindowManager), then setupView (createView,
 * initLayoutParams, onViewCreated), then attachToWindow. Drag callbacks from the touch handler
 * shift the shared layoutParams and push them to the window, and snapping animates x so the ball
 * hangs half off the nearer edge. A weakly referenced lifecycle callback shows, hides and destroys
 * the ball as its own activity resumes, pauses and is destroyed.
 */
package com.ss.union.vapp.buoy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.gamecommon.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 悬浮球
 */
public abstract class BaseFloatView implements BuoyHandle, DragTouchHandler.DragListener {
    /**
     * On API 17 and up getRealSize gives the full physical width, including system decorations;
     * older versions use getSize, and display metrics are the fallback when no WindowManager is
     * returned.
     */
    public static int getScreenWidth(Activity context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return (context.getResources().getDisplayMetrics()).widthPixels;
        } else {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }
            return point.x;
        }
    }

    /**
     * Same lookup as getScreenWidth, but returns the y extent.
     */
    public static int getScreenHeight(Activity context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return (context.getResources().getDisplayMetrics()).heightPixels;
        } else {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }
            return point.y;
        }
    }

    protected Activity activity;
    /**
     * 允许操作的区域宽度
     */
    protected int screenWidth;
    /**
     * 允许操作的区域高度
     */
    protected int screenHeight;
    /**
     * Root view added to the window; its touch events are routed to touchProxy, so subclasses put
     * their content inside it.
     */
    protected NoScrollFrameLayout container;
    /**
     * Shared window position and flags: initLayoutParams sets the start point, onMove and animateX
     * change x and y, and each change only takes effect once passed to updateViewLayout.
     */
    protected WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Built with this class as its DragListener, so onDown, onMove and onUp below receive the
     * gestures the container forwards.
     */
    protected DragTouchHandler touchProxy = new DragTouchHandler(this);
    private WindowManager windowManager;

    private Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Holds the running snap animation; animateX cancels it before starting a new one, so at most
     * one runs at a time.
     */
    private Animator animator;
    private boolean visible = true; // 是否显示，不隐藏悬浮球时，悬浮球是显示的。
    private boolean attached = false; // 悬浮球是否显示在屏幕上
    private boolean lifecycleEnabled = true; // 是否添加生命周期监听
    protected BuoyParams config;
    /**
     * Bound to the main looper; scheduleSnap posts to it, and onDown and onDestroy clear every
     * pending message.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Must run before setupView and attachToWindow, which use container and windowManager;
     * bindConfig goes first so activity is set before it is used as the context.
     */
    protected void init(BuoyParams config) {
        bindConfig(config);
        container = new NoScrollFrameLayout(activity);
        container.setTouchProxyListener(touchProxy);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }


    protected void setupView() {
        createView();
        initLayoutParams();
        onViewCreated();
    }

    /**
     * attached becomes true only when addView returns normally, and onDestroy relies on it to
     * decide whether a removal is needed.
     */
    protected void attachToWindow() {
        try {
            windowManager.addView(container, layoutParams);
            attached = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(getViewName(), "add  " + getViewName());
        }

        // Registration runs whether or not the add above succeeded; the callback holds the ball
        // and activity only weakly.
        if (lifecycleEnabled) {
            activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks(activity, this));
        }
    }

    protected void onViewCreated() {
    }

    protected void bindConfig(BuoyParams config) {
        this.config = config;
        this.activity = config.activity;
    }

    /**
     * Does not change the view's visibility; it only turns the container's drag interception on or
     * off, so with false the touches reach the children as in a plain FrameLayout.
     */
    public void setFloatVisible(boolean visible) {
        this.visible = visible;
        container.setInterceptTouch(visible);
    }

    public View getView() {
        return container;
    }

    /**
     * 窗口位置等信息
     */
    protected void initLayoutParams() {
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888; //透明
        // NOT_FOCUSABLE leaves key and input focus with the activity; LAYOUT_NO_LIMITS lets the
        // window extend past the screen so it can sit half off an edge.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, which the
        // edge and centre maths below assume.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        screenWidth = getScreenWidth(activity);
        // The width comes from the activity's real display size and the height from UIUtils, so
        // the two values can be measured differently.
        screenHeight = UIUtils.getScreenHeight(AppContext.getContext(), true);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // UNSPECIFIED specs let the container report its natural content size before it is
        // attached, which is needed to place it.
        int parentMeasureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int parentMeasureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(parentMeasureWidth, parentMeasureHeight);
        // Starts at the right edge with an 8dp gap and centred on one third of the height; e.g.
        // 1080x1920, a 120x120 ball and 24px for 8dp give x = 1080-120-24 = 936 and y = 640-60 =
        // 580.
        layoutParams.x = screenWidth - container.getMeasuredWidth()-DimenUtil.dp2px(8);
        layoutParams.y =  screenHeight / 3 - container.getMeasuredHeight() / 2;
    }

    protected abstract void createView();

    @Override
    public void onShow() {
        try {
            container.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(getViewName(), "hide  " + getViewName());
        }
    }

    @Override
    public void onHide() {
        try {
            container.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(getViewName(), "hide  " + getViewName());
        }
    }

    /**
     * Pending posts are cleared first so a scheduled snap cannot run after teardown; the window is
     * removed only if attachToWindow succeeded, and failures are logged rather than thrown.
     */
    @Override
    public void onDestroy() {
        try {
            mainHandler.removeCallbacksAndMessages(null);
            if (attached) {
                windowManager.removeViewImmediate(container);
            }
            cancelAnimation();
            activity = null;
            config = null;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(getViewName(), "destroy  " + getViewName());
        }
    }


    /**
     * Only the deltas are used, so the window moves relative to where it is; the absolute x and y
     * are ignored.
     */
    @Override
    public void onMove(int x, int y, int deltaX, int deltaY) {
        layoutParams.x += deltaX;
        layoutParams.y += deltaY;
        windowManager.updateViewLayout(container, layoutParams);
    }

    @Override
    public void onUp(int x, int y) {

    }

    /**
     * Tries the immediate removal first and falls back to removeView; all failures are swallowed
     * and attached is left unchanged.
     */
    protected void removeViewSafely() {
        try {
            windowManager.removeViewImmediate(container);
        } catch (Throwable t) {
            try {
                windowManager.removeView(container);
            } catch (Throwable t2) {
            }
        }
    }

    /**
     * Failures are swallowed and attached is not updated, unlike attachToWindow.
     */
    protected void addViewSafely() {
        try {
            windowManager.addView(container, layoutParams);
        } catch (Throwable t) {
        }
    }

    /**
     * WindowManager throws if the view is no longer attached, so an update arriving after removal,
     * such as an animation frame, is logged instead of crashing.
     */
    protected void updateViewLayout() {
        try {
            windowManager.updateViewLayout(container, layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(getViewName(), "updateView fail: " + e.getMessage());
        }
    }

    protected String getViewName() {
        return "BaseFloatView";
    }

    protected Animator animateToEdge(int endX) {
        return animateX(endX, 0);
    }

    /**
     * After 2 seconds the ball snaps to the nearer edge without further delay; onDown clears the
     * handler, so a new touch cancels a pending snap.
     */
    protected void scheduleSnap() {
        int edgeDelayMillis = 2000;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snapToEdge(0);
            }
        }, edgeDelayMillis);
    }

    /**
     * Chooses the side by the window's left x against half the screen: with a width of 1080, x =
     * 500 goes left and x = 540 goes right.
     */
    protected void snapToEdge(final int delayMillis) {
        boolean isLeft = layoutParams.x < screenWidth / 2;
        moveToEdge(isLeft, delayMillis);
    }

    /**
     * Saves the pre-animation position, then restores LAYOUT_NO_LIMITS (cleared in onDown) so the
     * window may move half off screen; with a 120px ball on 1080 the target is -60 on the left or
     * 1020 on the right.
     */
    protected void moveToEdge(boolean isLeft, int delayMillis) {
        BuoyPosition.saveX(layoutParams.x);
        BuoyPosition.saveY(layoutParams.y);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        animateX(isLeft ? -container.getWidth() / 2 : screenWidth - container.getWidth() / 2, delayMillis);
    }


    /**
     * Any previous animation is cancelled and x is recomputed from the captured start on every
     * frame, so a new snap always starts from the current position; it runs for 100ms after the
     * given delay.
     */
    protected Animator animateX(final int endX, long delayMillis) {
        cancelAnimation();
        final int startX = layoutParams.x;
        ValueAnimator xAnim = ValueAnimator.ofInt(startX, endX);
        xAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction already includes the decelerate interpolation; e.g. start 500, end
                // -60, fraction 0.5 gives 500 + (-560 * 0.5) = 220.
                layoutParams.x = (int) (startX + (endX - startX) * animation.getAnimatedFraction());
                updateViewLayout();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(xAnim);
        set.setInterpolator(interpolator);
        set.setDuration(100);
        set.setStartDelay(delayMillis);
        set.start();
        animator = set;
        return animator;
    }

    /**
     * Clears LAYOUT_NO_LIMITS so the window stays within the screen while dragged (applied on the
     * next update), and stops both a running and a scheduled snap.
     */
    @Override
    public void onDown(int x, int y) {
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        cancelAnimation();
        cancelHandlerCallbacks();
    }

    /**
     * Listeners are removed before cancel so end or cancel callbacks do not fire for an abandoned
     * animation.
     */
    protected void cancelAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    protected void cancelHandlerCallbacks() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Weak references keep the Application's registration from holding the ball or activity alive;
     * each callback acts only for the activity it was created with.
     */
    private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private WeakReference<BuoyHandle> floatRef;
        private WeakReference<Activity> activityRef;

        public LifecycleCallbacks(Activity activity, BuoyHandle floatHandle) {
            this.floatRef = new WeakReference<>(floatHandle);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activityRef == null) return;
            if (activityRef.get() == activity) {
                BuoyHandle floatView = floatRef.get();
                if (floatView != null) {
                    floatView.onShow();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activityRef == null) return;
            if (activityRef.get() == activity) {
                BuoyHandle floatView = floatRef.get();
                if (floatView != null) {
                    floatView.onHide();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        /**
         * Destroy failures are logged so that unregistering still happens, which stops the
         * callback from outliving its activity.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activityRef == null) return;
            if (activityRef.get() == activity) {
                BuoyHandle floatView = floatRef.get();
                if (floatView != null) {
                    try {
                        floatView.destroy();
                    } catch (Exception e) {
                        Logger.logMessage("float View destroy fail:" + e.getMessage());
                    }
                }
                if (activity != null) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        }
    }
}
