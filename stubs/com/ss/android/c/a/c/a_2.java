/* Stand-in for the ad download library (outside code): asks whether the app is in the background. */
package com.ss.android.c.a.c;

public interface a_2 {
    boolean isAppInBackground();
}
