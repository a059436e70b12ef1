/* Stand-in for the ad download library (outside code): answer of a permission request: granted, or the permission denied. */
package com.ss.android.c.a.c;

public interface l {
    void a();

    void a(String deniedPermission);
}
