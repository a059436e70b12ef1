/* Stand-in for the ad download library (outside code): answer of a network call: the body, or the failure. */
package com.ss.android.c.a.c;

public interface k {
    void a(String body);

    void a(Throwable error);
}
