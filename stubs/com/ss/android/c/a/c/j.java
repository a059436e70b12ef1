/* Stand-in for the ad download library (outside code): a yes/no switch of the host. */
package com.ss.android.c.a.c;

public interface j {
    boolean a();
}
