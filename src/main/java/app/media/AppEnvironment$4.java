package app.media;

import android.content.Context;

public final class AppEnvironment$4 extends ValueProviders.ValueProvider {

    @Override
    public final Object provide(String key, Object arg) {
        boolean stored;
        try {
            Context context = AppContext.getInstance().context;
            // A null arg or context throws, which is caught here and reported as false.
            stored = AppEnvironment.putValue(context, key, arg.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            stored = false;
        }

        return stored;
    }
}
