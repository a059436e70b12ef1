package app.media;

/**
 * The providers of named environment values (see AppEnvironment).
 */
public final class ValueProviders {

    public abstract static class ValueProvider {
        public abstract Object provide(String key, Object arg);
    }
}
