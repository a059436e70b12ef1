package com.ss.union.sdk.feedback.bean;

import org.json.JSONObject;

import java.util.List;

/** One message in a feedback thread, from the user (sender type 2) or from customer service. */
public class FeedbackMessage {
    public long id;
    public int senderType;
    public String senderName;
    public String content;
    public long createdAt;
    public List<FeedbackImage> images;
    public boolean selected;

    public int getSenderType() {
        return senderType;
    }

    /** created_at is in seconds. */
    public long getCreateTime() {
        return createdAt * 1000;
    }

    void parse(JSONObject json) {
        id = json.optLong("id");
        senderType = json.optInt("sender_type");
        senderName = json.optString("sender_name");
        content = json.optString("content");
        createdAt = json.optLong("created_at");
        images = FeedbackImage.parseList(json.optJSONArray("images"));
    }
}
