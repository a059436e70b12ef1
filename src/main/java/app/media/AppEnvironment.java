/*
 * Each provider turns a keyed request into a value taken from the shared AppContext's Context, and
 * every provide call returns a plain Object whatever the key. Version and package name fall back
 * to an empty string. The data-dir provider creates ".msdata" under the files directory on demand
 * and returns its absolute path. PutValueProvider writes through putValue into one private
 * preferences file and returns the write's Boolean outcome.
 */
package app.media;

import android.content.Context;

import java.io.File;

/**
 * Values of the app's environment, each from one of the providers below; putValue keeps a value in
 * the app's preferences.
 */
public final class AppEnvironment {

    static final String PREFS = "app_media_environment";

    public static boolean putValue(Context context, String key, String value) {
        // commit() writes synchronously and returns whether the write reached storage;
        // PutValueProvider hands that boolean back to its caller.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static final class VersionNameProvider extends ValueProviders.ValueProvider {

        @Override
        public final Object provide(String key, Object arg) {
            String versionName;
            try {
                Context context = AppContext.getInstance().context;
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Throwable e) {
                e.printStackTrace();
                versionName = "";
            }

            return versionName;
        }
    }

    public static final class PackageNameProvider extends ValueProviders.ValueProvider {

        @Override
        public final Object provide(String key, Object arg) {
            Context context = AppContext.getInstance().context;
            return context != null ? context.getPackageName() : "";
        }
    }

    public static final class DataDirProvider extends ValueProviders.ValueProvider {

        @Override
        public final Object provide(String key, Object arg) {
            Context context = AppContext.getInstance().context;
            File dataDir = new File(context.getFilesDir(), ".msdata");
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }

            return dataDir.getAbsolutePath();
        }
    }

    public static final class PutValueProvider extends ValueProviders.ValueProvider {

        @Override
        public final Object provide(String key, Object arg) {
            boolean stored;
            try {
                Context context = AppContext.getInstance().context;
                // key names the preference; a null arg throws in toString, which is caught and
                // yields false.
                stored = AppEnvironment.putValue(context, key, arg.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                stored = false;
            }

            return stored;
        }
    }
}
