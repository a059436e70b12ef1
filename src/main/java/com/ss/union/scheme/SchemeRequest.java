package com.ss.union.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.union.scheme.base.BaseSchemeIntent;

/**
 * A request that another app sends as a VIEW intent with an "lgsdk://" URI. It is handed on to the game's
 * launch activity, whose result goes straight back to the caller.
 */
public class SchemeRequest extends BaseSchemeIntent {

    static final String SCHEME = "lgsdk";

    public SchemeRequest(Intent it) {
        super(it);
    }

    @Override
    public boolean isValid(Context context) {
        return uri != null && SCHEME.equals(uri.getScheme()) && host != null;
    }

    /** Every request runs in the game, so the game must have initialised the SDK. */
    @Override
    public boolean requiresGameInit(Activity activity) {
        return true;
    }

    @Override
    public void handle(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            SchemeLogger.log("no launch activity for " + uri);
            return;
        }
        launch.setData(uri);
        launch.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(launch);
    }
}
