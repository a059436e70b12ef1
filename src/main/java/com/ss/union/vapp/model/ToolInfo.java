package com.ss.union.vapp.model;

import org.json.JSONObject;

/**
 * A consumed tool: which, and how many are left.
 */
public class ToolInfo {
    public String toolId;
    public int remaining;

    public static ToolInfo parse(JSONObject json) {
        ToolInfo info = new ToolInfo();
        if (json != null) {
            info.toolId = json.optString("tool_id");
            info.remaining = json.optInt("remaining");
        }
        return info;
    }
}
