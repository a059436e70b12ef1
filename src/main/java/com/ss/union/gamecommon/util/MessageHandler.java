package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Hands the back key to the visible fragments that want it.
 */
public class MessageHandler {

    public interface MessageCallback {
        boolean onBackPressed();
    }

    /** True when a visible fragment implementing MessageCallback took the back key. */
    public static boolean handleBackPressed(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof MessageCallback && fragment.isVisible()
                    && ((MessageCallback) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
