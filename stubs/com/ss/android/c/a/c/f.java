/* Stand-in for the ad download library (outside code): the host's network: the library fetches through it. */
package com.ss.android.c.a.c;

import java.util.Map;

public interface f {
    void execute(String method, String url, Map<String, Object> postParams, k connection);
}
