package com.ss.union.vapp.model;

import org.json.JSONObject;

/**
 * The player's tool account: the ad-coupon tool, how many coupons are left, the H5 page and the ball icon.
 */
public class ToolAccountInfo {
    public String toolId;
    public int adVolumeCount;
    public String h5Url;
    public String ballIconUrl;

    public static ToolAccountInfo parse(JSONObject json) {
        ToolAccountInfo info = new ToolAccountInfo();
        if (json != null) {
            info.toolId = json.optString("tool_id");
            info.adVolumeCount = json.optInt("ad_volume_count");
            info.h5Url = json.optString("h5_url");
            info.ballIconUrl = json.optString("ball_icon_url");
        }
        return info;
    }
}
