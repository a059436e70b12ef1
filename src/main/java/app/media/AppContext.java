/*
 * Holds one eagerly created shared instance whose Context field stays null until assigned.
 */
package app.media;

import android.content.Context;

public final class AppContext {

    public Context context;

    private static AppContext instance = new AppContext();

    public static AppContext getInstance() {
        return instance;
    }
}
