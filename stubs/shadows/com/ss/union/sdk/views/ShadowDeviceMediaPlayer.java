// Stand-in for the device's media player (a Robolectric shadow, on the test class path only): stop()
// before the player is prepared, and a second prepareAsync(), throw IllegalStateException as on a device.
package com.ss.union.sdk.views;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.EnumSet;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void _stop() {
        refuseIn(EnumSet.of(State.IDLE, State.INITIALIZED, State.PREPARING), "stop()");
        super._stop();
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        refuseIn(EnumSet.complementOf(EnumSet.of(State.INITIALIZED, State.STOPPED)), "prepareAsync()");
        super.prepareAsync();
    }

    private void refuseIn(EnumSet<State> states, String method) {
        if (states.contains(getState())) {
            throw new IllegalStateException(method + " in state " + getState());
        }
    }
}
