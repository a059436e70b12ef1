/*
 * Puts a 40dp floating back button, loaded with Glide, straight into the activity's content view
 * near the bottom-right corner and lets the user drag it anywhere on the screen. Touch handling
 * moves the view with layout calls clamped to the screen and counts a touch as a tap only when the
 * total movement stays under 6px; the click listener acts only on taps, calling the back callback
 * and, when a main page was given, restoring the dragged position. Showing runs through a handler:
 * update posts a show one second later and cancels it or hides the button once total reaches 100.
 */
package com.ss.union.sdk.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ss.union.game.sdk.R;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.gamecommon.util.UIUtils;
import com.bumptech.glide.Glide;
import com.ss.union.sdk.article.base.util.AppVersionUtils;

public class DragView extends ImageView implements SafeHandler.Callback {

    /**
     * view的总高
     */
    private int height;
    /**
     * view的总宽
     */
    private int width;
    /**
     * 屏幕高和宽
     */
    private int screenHeight, screenWidth;
    /**
     * 拖动误差值(可认为是在拖动，这个值可以自己设定)
     */
    private static final int DRAG_MIN_DISTANCE = 5;
    /**
     * 点击误差值(可以认为是在点击，这个值可以自己设定)
     */
    private static final int CLICK_MIN_DISTANCE = 6;
    /**
     * 按下的坐标
     */
    private float downX, downY;
    private float mYDistance; // y方向下移了多少
    private float mXDistance; // x方向移动了多少

    private Context curActivity;
    private int mLeft;
    private int mRight;
    private int mTop;
    private int mBottom;
    private boolean isReset = false;
    private boolean isClick = false;
    private boolean isCanShow = false;
    public boolean isShowing = false;
    private SafeHandler mHandler = new SafeHandler(this);
    private onBackClick mBackClick;

    public interface onBackClick {
        void onClick();
    }

    public DragView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets curActivity and adds the view to the window, so it needs an
     * Activity context.
     */
    public DragView(final Context context, AttributeSet attrs, final String mainPage) {
        super(context, attrs);
        curActivity = context;
        // Starts hidden; in this class only mShowRun makes it visible.
        setVisibility(GONE);
        addToWindow(mainPage);

    }

    private void addToWindow(final String mainPage) {
        if (curActivity == null) return;
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(AppVersionUtils.dpToPx(curActivity, 40), AppVersionUtils.dpToPx(curActivity, 40));
        rootParams.gravity = Gravity.BOTTOM | Gravity.END;
        rootParams.bottomMargin = AppVersionUtils.dpToPx(curActivity, 65);
        rootParams.rightMargin = AppVersionUtils.dpToPx(curActivity, 16);
        setLayoutParams(rootParams);
        setScaleType(ScaleType.CENTER_CROP);
        Glide.with(curActivity).load(Integer.valueOf(R.drawable.lg_ic_webview_micro_main_back)).into(this);
        ((Activity) curActivity).getWindow().addContentView(this, rootParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    backToMainPage();
                }
            }

            private void backToMainPage() {
                // Both branches call the callback; a non-empty mainPage also puts the button back
                // at its last dragged position.
                if (TextUtils.isEmpty(mainPage)) {
                    if (mBackClick != null) {
                        mBackClick.onClick();
                    }
                } else {
                    if (mBackClick != null) {
                        mBackClick.onClick();
                    }
                    reSetPosition();
                }
            }
        });
    }
    public void setBackClick(onBackClick click) {
        mBackClick = click;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        screenWidth = UIUtils.getScreenWidth(curActivity);
        // Subtracting the status bar height raises the lowest allowed bottom edge by that many
        // pixels.
        screenHeight = UIUtils.getScreenHeight(curActivity) - getStatusBarHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 获得状态栏的高度
     */
    public int getStatusBarHeight() {
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Without such a dimen the identifier is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        return getResources().getDimensionPixelSize(identifier);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so pressed state and clicks still work; the click it raises on
        // ACTION_UP is posted to the queue, so it reads the isClick value set below.
        super.onTouchEvent(event);
        if (!this.isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDistance = mXDistance = 0;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // getX is relative to the view, and the view moves with each accepted step, so the
                // finger stays near downX inside it and disX is only the movement since that step.
                float endX = event.getX();
                float endY = event.getY();
                float disX = endX - downX;
                float disY = endY - downY;
                if (Math.abs(disX) > DRAG_MIN_DISTANCE || Math.abs(disY) > DRAG_MIN_DISTANCE) {
                    // Only a step that moves the view is added; a smaller offset is still there
                    // at the next event and is counted once, at ACTION_UP.
                    mYDistance += disY;
                    mXDistance += disX;
                    int left = (int) (getLeft() + disX);//更新左边距
                    int right = left + width; //更新右边距
                    int top = (int) (getTop() + disY);//更新上边距
                    int bottom = top + height; //更新下边距

                    //设置不能出界
                    if (left < 0) {
                        left = 0;
                        right = left + width;
                    } else if (right > screenWidth) {
                        right = screenWidth;
                        left = right - width;
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + height;
                    } else if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - height;
                    }
                    // Saved so reSetPosition and the layout override can put the button back here.
                    mLeft = left;
                    mTop = top;
                    mRight = right;
                    mBottom = bottom;
                    layout(left, top, right, bottom);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);//记住要告诉系统，已经取消事件了。
                break;
            case MotionEvent.ACTION_UP:
                // A tap means the total |dx| + |dy|, the moved steps plus the offset left at the
                // lift, is under 6px. For example, 3 + 2 counts as a tap, but 4 + 2 does not.
                isClick = (Math.abs(mYDistance + event.getY() - downY) + Math.abs(mXDistance + event.getX() - downX)) < CLICK_MIN_DISTANCE;
                setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        // isReset is never cleared in this class, so once set, every later layout, including a
        // parent's relayout, keeps the saved drag bounds instead of the position from the layout
        // params.
        if (isReset) {
            super.layout(mLeft, mTop, mRight, mBottom);
        } else {
            super.layout(left, top, right, bottom);
        }
    }

    public void reSetPosition() {
        // All saved bounds start at 0 and any drag leaves right and bottom above 0, so this acts
        // only after at least one drag.
        if (mLeft > 0 || mTop > 0 || mRight > 0 || mBottom > 0) {
            isReset = true;
            layout(mLeft, mTop, mRight, mBottom);
        }
    }

    public boolean isClick() {
        return isClick;
    }

    /**
     * After this, mHandler is null, so toDelayedShow and update must not be called again.
     */
    public void release() {
        mHandler.removeCallbacks(mShowRun);
        mHandler = null;
    }

    private Runnable mShowRun = new Runnable() {
        @Override
        public void run() {
            // update clears isCanShow when total reaches 100, so a run that fires late does not
            // show the button.
            if (isCanShow) {
                isShowing = false;
                setVisibility(VISIBLE);
            }
        }
    };

    public void toDelayedShow() {
        // isShowing marks a pending show, so repeated calls post one runnable until it runs or
        // update cancels it.
        if (!isShowing) {
            isCanShow = true;
            isShowing = true;
            mHandler.postDelayed(mShowRun, 1000);
        }
    }

    public void update(int total, boolean isShow, boolean isShowDownloadProgress) {
        // Calls with isShow false, or while download progress is shown, change nothing.
        if (isShow && !isShowDownloadProgress) {
            if (!isShowing && !isShown()) {
                toDelayedShow();
            }
            // Example: update(40, true, false) on a hidden button posts a show for one second
            // later, and update(100, true, false) before then removes it and keeps the button
            // gone.
            if (total >= 100) {
                isShowing = false;
                isCanShow = false;
                mHandler.removeCallbacks(mShowRun);
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
