/* Stand-in for the ad download library (outside code): asked with whether the device is on mobile data; true blocks the download. */
package com.ss.android.c.a.c;

public interface c {
    boolean a(boolean onMobile);
}
