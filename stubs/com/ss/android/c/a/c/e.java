/* Stand-in for the ad download library (outside code): receives the library's download events. */
package com.ss.android.c.a.c;

public interface e {
    void onV3Event(com.ss.android.c.a.e.b eventModel);

    void onEvent(com.ss.android.c.a.e.b eventModel);
}
