/*
 * Callbacks for a drag of a view of type T.
 */
package com.ss.union.vapp.buoy;

public interface BuoyDragObserver<T> {

    void onDragStart(T view);

    void onDragMove(T view);

    void onDragEnd(T view);
}
