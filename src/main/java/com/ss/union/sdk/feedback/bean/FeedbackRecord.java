/*
 * Converts a JSON array of feedback entries into FeedbackRecord objects. parseList walks the array
 * and passes each object element to parseItem. parseItem copies the scalar fields with their
 * defaults and builds a FeedbackImage for every entry in the nested images array.
 */
package com.ss.union.sdk.feedback.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackRecord {
    public String typeName;
    public long feedbackId;
    public String content;
    public boolean hasNewReply;
    public List<FeedbackImage> images;
    public long createdAt;

    public static List<FeedbackRecord> parseList(JSONArray data) {
        List<FeedbackRecord> list = new ArrayList<>();
        // A null or empty array yields an empty, mutable list, never null.
        if (data == null || data.length() == 0) return list;
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            // Elements that are not JSON objects are skipped, so the result can be shorter than
            // the array.
            if (obj != null) {
                FeedbackRecord item = parseItem(obj);
                list.add(item);
            }
        }
        return list;
    }

    private static FeedbackRecord parseItem(@NonNull JSONObject data) {
        FeedbackRecord item = new FeedbackRecord();
        // A missing id becomes -1, while a missing created_at becomes 0 and a missing
        // has_new_reply becomes false.
        item.feedbackId = data.optLong("id", -1);
        item.typeName = data.optString("feedback_type_name");
        item.content = data.optString("content");
        item.hasNewReply = data.optBoolean("has_new_reply");
        item.images = new ArrayList<>();
        JSONArray images = data.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                FeedbackImage image = new FeedbackImage();
                // An image is added for every index, so elements that optJSONObject cannot read
                // reach parse as null.
                image.parse(images.optJSONObject(i));
                item.images.add(image);
            }
        }
        item.createdAt = data.optLong("created_at");
        return item;
    }
}
