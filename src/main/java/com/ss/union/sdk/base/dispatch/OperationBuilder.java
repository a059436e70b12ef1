package com.ss.union.sdk.base.dispatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.dialog.MainDialog;

import java.util.ArrayList;

/**
 * Collects a flow's arguments ("flow_type" and the extras) and its callback, then shows the
 * flow's page in a {@link MainDialog} (OperationDispatch.FlowFragmentFactory picks the page).
 */
public class OperationBuilder {

    public enum PopupAnimation {NONE, BOTTOM, RIGHT}

    private final Bundle arguments = new Bundle();
    private PopupAnimation animation = PopupAnimation.NONE;
    private boolean cancelable;
    private Object callback;

    public OperationBuilder(int flowType) {
        arguments.putInt("flow_type", flowType);
    }

    public OperationBuilder setAnimation(PopupAnimation animation) {
        this.animation = animation;
        return this;
    }

    /** Nothing to prepare beyond the constructor; kept for the callers' chains. */
    public OperationBuilder prepare() {
        return this;
    }

    /** The arguments are complete once put; kept for the callers' chains. */
    public OperationBuilder build() {
        return this;
    }

    public OperationBuilder putExtra(String key, int value) {
        arguments.putInt(key, value);
        return this;
    }

    public OperationBuilder putExtra(String key, String value) {
        arguments.putString(key, value);
        return this;
    }

    public OperationBuilder putExtra(String key, boolean value) {
        arguments.putBoolean(key, value);
        return this;
    }

    public OperationBuilder putExtra(String key, ArrayList<String> value) {
        arguments.putStringArrayList(key, value);
        return this;
    }

    public OperationBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OperationBuilder setCallback(Object callback) {
        this.callback = callback;
        return this;
    }

    /** Adds the given arguments to the flow's own. */
    public OperationBuilder setArguments(Bundle bundle) {
        if (bundle != null) {
            arguments.putAll(bundle);
        }
        return this;
    }

    public MainDialog show(Activity activity) {
        BaseFragment page = OperationDispatch.FlowFragmentFactory.createFragment(arguments, callback);
        if (page == null) {
            throw new IllegalArgumentException("no page for flow_type " + arguments.getInt("flow_type"));
        }
        int gravity = animation == PopupAnimation.BOTTOM ? Gravity.BOTTOM
                : animation == PopupAnimation.RIGHT ? Gravity.END : Gravity.CENTER;
        MainDialog dialog = MainDialog.newInstance(page, gravity, cancelable);
        dialog.show(activity.getFragmentManager(), "lg_main_dialog");
        return dialog;
    }
}
