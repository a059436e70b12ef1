package app.media;

import android.content.Context;

public final class AppEnvironment$1 extends ValueProviders.ValueProvider {

    @Override
    public final Object provide(String key, Object arg) {
        // key and arg are ignored. Any failure, including an unset context, yields an empty
        // string.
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
