// Stand-in for the one-key login SDK's event hook (outside sign-in service).
package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

public interface c {
    void onEvent(String event, JSONObject params);
}
