/*
 * Lets the floating ball's children handle taps while turning a drag into window movement. Once a
 * move passes 8dp from the down point, it intercepts the gesture and feeds DragTouchHandler, first
 * replaying the saved down event so the handler sees a complete gesture. It also reports
 * orientation changes to registered BuoyCallback listeners.
 */
package com.ss.union.vapp.buoy;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于拦截Motion事件，当可能为滚动事件时，则拦截。
 * 一般这个View不会有自己的Touch处理逻辑，只用来处理悬浮球的滚动逻辑
 */
public class NoScrollFrameLayout extends FrameLayout {
    private int downX, downY;
    /**
     * {@link #onInterceptTouchEvent} 事件的第一次ACTION_DOWN，需要在{@link #onTouchEvent}
     * 之前传递给{@link DragTouchHandler#onTouch}
     */
    private MotionEvent downEvent;
    private DragTouchHandler touchProxy;
    private boolean interceptTouch = true;

    private List<BuoyCallback> listeners = new ArrayList<>();

    private Configuration configuration;

    public NoScrollFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public NoScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configuration = new Configuration(context.getResources().getConfiguration());
    }

    public void addListener(BuoyCallback buoyCallback){
        listeners.add(buoyCallback);
    }

    public void removeListener(BuoyCallback buoyCallback){
        listeners.remove(buoyCallback);
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptTouch) return super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getRawX();
            downY = (int) ev.getRawY();
            // A copy is kept because a child normally consumes the down and it never reaches
            // onTouchEvent; the copy is replayed once interception starts.
            downEvent = MotionEvent.obtain(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            int deltaX = Math.abs(x - downX);
            int deltaY = Math.abs(y - downY);
            // Raw screen coordinates are compared; e.g. at density 3 the threshold is 24px, so a
            // 30px move on either axis starts the drag.
            int threshold = UIUtils.dip2Px(getContext(), 8);
            boolean isScroll = deltaX > threshold || deltaY > threshold;
            if (isScroll) {  // 如果是滚动事件
                return true;  // 则拦截
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A gesture ending without a drag drops the saved down event so it is not replayed on
            // a later gesture.
            downEvent = null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With interception off, the layout behaves as a plain FrameLayout.
        if (!interceptTouch) return super.onTouchEvent(event);
        // 把没有处理过的事件传给touchProxy
        if (downEvent != null) {
            // The replayed down comes before the current event so the handler records the start
            // point before any moves.
            touchProxy.onTouch(this, downEvent);
            downEvent = null;
        }
        touchProxy.onTouch(this, event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Listeners are called only when orientation actually differs; the stored copy is then
        // updated so the next change is compared against it.
        if (configuration.orientation != newConfig.orientation) {
            for (BuoyCallback listener : listeners) {
                listener.onOrientationChanged(newConfig.orientation);
            }
        }
        configuration = new Configuration(newConfig);
    }

    public void setTouchProxyListener(DragTouchHandler touchProxy) {
        this.touchProxy = touchProxy;
    }
}
