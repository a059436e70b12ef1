package app.media;

import android.content.Context;

import java.io.File;

public final class AppEnvironment$3 extends ValueProviders.ValueProvider {

    @Override
    public final Object provide(String key, Object arg) {
        Context context = AppContext.getInstance().context;
        // An unset context throws here, uncaught. The path is returned even if mkdirs fails.
        File dataDir = new File(context.getFilesDir(), ".msdata");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        return dataDir.getAbsolutePath();
    }
}
