/*
 * Counts down seconds from a start timestamp and a duration, reporting the remaining seconds to a
 * listener once per second through handler messages. update() works out the remainder from the
 * wall clock and arms the first tick; each tick then subtracts one and re-arms until zero, so
 * update() or restart() must be called before any tick happens.
 */
package com.ss.union.login.sdk.support;

import android.os.Message;

import com.ss.union.gamecommon.util.SafeHandler;

public final class CountdownTimer implements SafeHandler.Callback {

    private static final int MSG_TICK = 101;

    private SafeHandler handler;

    /**
     * 开始的时间
     */
    private long startMillis;
    /**
     * 设置的时间
     */
    private long durationSeconds;
    /**
     * 剩余时间
     */
    private long remainingSeconds;

    private TickListener listener;

    public CountdownTimer(long startMillis, int durationSeconds, TickListener listener) {
        this.startMillis = startMillis;
        this.durationSeconds = durationSeconds;
        this.listener = listener;
        this.handler = new SafeHandler(this);
    }

    /**
     * 更新剩余时间，并安排下一次计时
     */
    public void update() {
        // Integer division drops partial seconds: started 2500 ms ago with a 60-second duration
        // gives offset 2 and 58 remaining, with the next tick in one second.
        long offset = (System.currentTimeMillis() - startMillis) / 1000;
        remainingSeconds = durationSeconds - offset;
        if (remainingSeconds <= 0L) {
            remainingSeconds = 0L;
        } else {
            handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
        }
        TickListener listener = this.listener;
        if (listener != null) {
            listener.onTick(remainingSeconds);
        }
    }

    public void stop() {
        handler.removeMessages(MSG_TICK);
    }

    public void restart(long startMillis, int duration) {
        // Removing the pending tick first keeps an earlier chain from running beside the new one
        // and taking two seconds off per second.
        stop();
        this.startMillis = startMillis;
        this.durationSeconds = duration;
        update();
    }

    @Override
    public void handleMsg(Message message) {
        // Ticks subtract one instead of rereading the clock; at zero the listener gets 0 once more
        // and no further tick is scheduled.
        remainingSeconds--;
        if (remainingSeconds <= 0L) {
            remainingSeconds = 0L;
        } else {
            handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
        }
        TickListener listener = this.listener;
        if (listener != null) {
            listener.onTick(remainingSeconds);
        }
    }

    public interface TickListener {
        void onTick(long remainSeconds);
    }
}
