/* Stand-in for the ad download library (outside code): whether the host has configured the
 * downloader yet (null: not yet). */
package com.ss.android.downloadlib.b;

import com.ss.android.downloadlib.b_2;

public class a_2 {
    public static Object b() {
        return b_2.configured();
    }
}
