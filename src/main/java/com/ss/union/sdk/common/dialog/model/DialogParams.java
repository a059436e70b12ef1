/*
 * Plain mutable holder: callers assign the public fields directly, with no constructor or checks,
 * so any field left unset stays null or false.
 */
package com.ss.union.sdk.common.dialog.model;

import com.ss.union.sdk.common.dialog.callback.DialogCallback;

/** What OperationDispatch.DispatchActions.showCommonDialog shows. */
public class DialogParams {
    public String title;
    public String description;
    public String enhanceBtnText;
    public String weaknessBtnText;
    public boolean weaknessBtnBackState;
    public boolean weaknessBtnCloseState;
    public boolean weaknessBtnState;
    public DialogCallback callback;
}
