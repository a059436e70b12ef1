/* Stand-in for the ad download library (outside code): asked to clear storage space. */
package com.ss.android.c.a.c;

public interface d {
    void a();
}
