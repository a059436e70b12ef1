package app.media;

import android.content.Context;

/**
 * Values of the app's environment; putValue keeps a value in the app's preferences.
 */
public final class AppEnvironment {

    static final String PREFS = "app_media_environment";

    public static boolean putValue(Context context, String key, String value) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
