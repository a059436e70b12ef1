/*
 * Removes a fragment through its own FragmentManager, and sets a fragment's arguments while
 * returning the same fragment for chaining.
 */
package com.ss.union.gamecommon.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Small fragment helpers.
 */
public class FragmentUtils {

    public static void remove(Fragment fragment) {
        FragmentManager manager = fragment == null ? null : fragment.getFragmentManager();
        if (manager != null) {
            // commitAllowingStateLoss lets the removal run after the activity has saved its state
            // without throwing.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static <T extends Fragment> T withArguments(T fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        return fragment;
    }
}
