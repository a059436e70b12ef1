package com.ss.union.sdk.base.dispatch;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.dialog.MainDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the page shown in the topmost MainDialog of an activity, and its views by id name. */
public class DialogPages {

    public static MainDialog topDialog(Activity activity) {
        MainDialog top = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof MainDialog && fragment.isAdded()) {
                top = (MainDialog) fragment;
            }
        }
        return top;
    }

    public static Fragment page(Activity activity) {
        MainDialog dialog = topDialog(activity);
        return dialog == null ? null : dialog.getChildFragmentManager()
                .findFragmentById(ResourceUtils.getInstance().getResourceId("id", "lg_main_dialog_container"));
    }

    public static View view(Activity activity, String idName) {
        return page(activity).getView().findViewById(ResourceUtils.getInstance().getResourceId("id", idName));
    }

    /** Clicks a view; the clock moves on first, past the double-tap guard. */
    public static void click(Activity activity, String idName) {
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(activity, idName).performClick();
    }
}
