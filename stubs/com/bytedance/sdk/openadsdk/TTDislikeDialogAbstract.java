package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

/** Stand-in for the ad network SDK's base of a custom dislike dialog (outside code). */
public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
