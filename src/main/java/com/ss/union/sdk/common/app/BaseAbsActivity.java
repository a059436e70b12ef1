package com.ss.union.sdk.common.app;

import android.app.Activity;

/**
 * The root of the SDK's own activities.
 */
public class BaseAbsActivity extends Activity {
}
