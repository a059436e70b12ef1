package com.ss.union.scheme.base;

import android.app.Activity;
import android.content.Context;

/**
 * A request that reaches the game through its scheme entry.
 */
public interface SchemeHandler {

    boolean isValid(Context context);

    boolean requiresGameInit(Activity activity);

    void handle(Activity activity);
}
