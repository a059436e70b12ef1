package com.ss.union.vapp.buoy;

/**
 * A floating view on the game's window: show, hide and destroy reach its onShow, onHide and onDestroy.
 */
public interface BuoyHandle {

    default void show() {
        onShow();
    }

    default void hide() {
        onHide();
    }

    default void destroy() {
        onDestroy();
    }

    default void onShow() {
    }

    default void onHide() {
    }

    default void onDestroy() {
    }
}
