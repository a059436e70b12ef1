/*
 * Wraps an intent in a Request; a null intent gives null rather than a Request.
 */
package com.ss.union.gamecommon.activityresult.request;

import android.content.Intent;

public class RequestFactory {
    public static Request fromIntent(Intent intent) {
        return intent == null ? null : new Request(intent);
    }
}
