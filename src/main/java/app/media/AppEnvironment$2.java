package app.media;

import android.content.Context;

public final class AppEnvironment$2 extends ValueProviders.ValueProvider {

    @Override
    public final Object provide(String key, Object arg) {
        Context context;
        context = AppContext.getInstance().context;
        // Yields an empty string instead of throwing while the context is unset.
        String packageName = context != null ? context.getPackageName() : "";
        return packageName;
    }
}
