package com.ss.union.gamecommon.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that may be added while they are being told.
 */
public class ListenerContainer<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
