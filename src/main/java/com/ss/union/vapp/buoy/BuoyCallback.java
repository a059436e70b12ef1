package com.ss.union.vapp.buoy;

/**
 * Told when the screen turns.
 */
public interface BuoyCallback {

    void onAutoRotate(int orientation);

    default void onOrientationChanged(int orientation) {
        onAutoRotate(orientation);
    }
}
