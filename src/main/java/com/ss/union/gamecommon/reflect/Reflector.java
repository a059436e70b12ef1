/*
 * Creates objects reflectively: on wraps a Class, create calls its declared no-argument
 * constructor with access checks off and keeps the object, and get returns it.
 */
package com.ss.union.gamecommon.reflect;

/**
 * Creates objects of a class through its no-argument constructor, even a non-public one.
 */
public class Reflector {
    private final Class<?> type;
    private Object object;

    private Reflector(Class<?> type) {
        this.type = type;
    }

    public static Reflector on(Class<?> type) {
        return new Reflector(type);
    }

    public Reflector create() {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // Null until create has run; the cast is unchecked, so a wrong T fails only where the
        // caller uses the result.
        return (T) object;
    }
}
