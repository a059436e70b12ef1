// Stand-in for the account SDK's settings holder (outside sign-in service): keeps the JSON
// settings the host passes.
package com.bytedance.sdk.account.platform.a;

import org.json.JSONObject;

public class a_2 {
    private JSONObject settings;

    public void a(JSONObject json) {
        settings = json;
    }
}
