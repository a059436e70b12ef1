/*
 * Puts plain text under a label on the clipboard as its primary clip, replacing the previous one;
 * does nothing when the clipboard service is missing.
 */
package com.ss.union.gamecommon.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a text on the clipboard.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String label, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }
}
