/*
 * Application-wide singleton that keeps a weak handle to the current FloatBall so other code can
 * show or hide the volume-reward view on it without keeping it alive.
 */
package com.ss.union.vapp.buoy;

import android.content.Context;

import com.ss.union.sdk.ad.callback.LGAdVolumeRewardCallBack;

import java.lang.ref.WeakReference;

public class FloatViewManager {


    /**
     * Null after clearFloatView or before setFloatView; a collected ball acts the same way, and
     * both calls below then do nothing.
     */
    private WeakReference<FloatBall> floatViewRef;

    private static FloatViewManager INSTANCE=new FloatViewManager();

    public static FloatViewManager getInstance(){
        return INSTANCE;
    }


    public void setFloatView(FloatBall floatView) {
        floatViewRef = new WeakReference<>(floatView);
    }

    public void clearFloatView() {
        floatViewRef =null;
    }


    /**
     * Forwards only when a ball is still reachable; otherwise the callback is never invoked.
     */
    public void showVolumeReward(Context context, LGAdVolumeRewardCallBack callBack) {
        if (floatViewRef != null && floatViewRef.get() != null) {
            floatViewRef.get().showAdVolumeForReward(context, callBack);
        }
    }

    public void hideVolumeReward() {
        if (floatViewRef != null && floatViewRef.get() != null) {
            floatViewRef.get().hideAdVolume();
        }
    }
}
