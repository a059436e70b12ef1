/*
 * Turns raw touch events into drag callbacks and click detection for a floating window. The
 * handler is stateful, so one instance should serve one view. A move only counts as a drag once
 * the finger leaves the system touch-slop square around the down point; after that, every move is
 * reported. Coordinates are raw screen values, so they stay stable while the window itself moves.
 */
package com.ss.union.vapp.buoy;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** 为浮动窗口提供拖动控制 */
public class DragTouchHandler {
    public interface DragListener {
        void onDown(int x, int y);

        void onMove(int x, int y, int tx, int ty);  // x,y为当前的坐标，tx，ty表示当前与上一个坐标的差值

        void onUp(int x, int y);
    }

    private enum DragState {
        STATE_MOVE,
        STATE_STOP,
    }

    /**
     * downX/downY anchor the slop test, while lastX/lastY give the per-move deltas sent to onMove.
     */
    private int downX;
    private int lastX;
    private int downY;
    private int lastY;
    private DragState state = DragState.STATE_STOP;
    private DragListener listener;

    public DragTouchHandler(DragListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true, consuming every event so the view keeps receiving the whole gesture.
     * Action values not listed below pass through with no effect.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                lastY = eventY;
                lastX = eventX;
                if (null != listener) {
                    listener.onDown(eventX, eventY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int scaledTouchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Example with a slop of 8 px and a down at (100,100): a move to (105,103) stays
                // inside, so it breaks without updating last. A move to (112,100) starts the drag,
                // and onMove gets a delta of 12, measured from the down point.
                if (Math.abs(eventX - downX) < scaledTouchSlop && Math.abs(eventY - downY) < scaledTouchSlop) {
                    // Once dragging, returning inside the slop square still reports moves. Only
                    // before the first drag is jitter ignored.
                    if (state == DragState.STATE_STOP) {
                        break;
                    }
                } else if (state != DragState.STATE_MOVE) {
                    state = DragState.STATE_MOVE;
                }

                if (null != listener && state == DragState.STATE_MOVE) {
                    listener.onMove(eventX, eventY, eventX - lastX, eventY - lastY);
                }

                lastY = eventY;
                lastX = eventX;
                break;
            case MotionEvent.ACTION_UP:
                if (null != listener) {
                    listener.onUp(eventX, eventY);
                }
                // 未拖动且按下时间较短时视为点击
                if (state != DragState.STATE_MOVE && event.getEventTime() - event.getDownTime() < 1000L) {
                    v.performClick();
                }
                // The state resets after the click test, so the test still sees whether this
                // gesture dragged.
                state = DragState.STATE_STOP;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel resets the state but sends no onUp, so the listener sees no end-of-drag
                // callback for a cancelled gesture.
                state = DragState.STATE_STOP;
                break;
        }
        return true;
    }
}
