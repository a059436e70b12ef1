package com.ss.union.sdk.common.dialog.callback;

/**
 * Clicks in the common two-button dialog (SDKCommonFragment). Return true when the click is
 * handled; false lets the dialog close.
 */
public interface DialogCallback {
    boolean onBackClick();

    boolean onCloseClick();

    boolean onWeaknessClick();

    boolean onEnhanceClick();
}
