package com.bytedance.push;

import android.content.Context;

/**
 * Stand-in for the push SDK's click callback.
 */
public interface OnPushClickListener {
    void onPushClick(Context context, int type, PushBody body);
}
