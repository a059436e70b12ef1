package com.bytedance.push;

import android.content.Context;

/**
 * Stand-in for the push SDK's arrival callback.
 */
public interface OnPushArriveListener {
    void onPushArrive(Context context, int type, PushBody body);
}
