/* Stand-in for the ad download library (outside code): the host's download settings. */
package com.ss.android.c.a.c;

import org.json.JSONObject;

public interface h {
    JSONObject get();
}
