/*
 * Holds one feedback thread built from a JSON response string: the thread's type name, text,
 * creation time and pictures, plus its messages, each filled in by FeedbackMessage.parse.
 */
package com.ss.union.sdk.feedback.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A feedback thread with its messages, as the thread detail request returns it. */
public class FeedbackThread {
    public long id;
    public String typeName;
    public String content;
    public long createdAt;
    /**
     * Both lists start empty, so a thread that was never parsed, or whose JSON failed early, still
     * gives non-null lists.
     */
    public List<FeedbackImage> images = new ArrayList<>();
    public List<FeedbackMessage> messages = new ArrayList<>();

    /** created_at is in seconds. */
    public long getCreateTime() {
        return createdAt * 1000;
    }

    /**
     * Fields are assigned in order; if the string is not valid JSON or a messages entry is not an
     * object, the JSONException is caught and printed, and whatever was set or added before it
     * stays.
     */
    public void parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            id = object.optLong("id");
            typeName = object.optString("feedback_type_name");
            content = object.optString("content");
            createdAt = object.optLong("created_at");
            images = FeedbackImage.parseList(object.optJSONArray("images"));
            // The list is replaced, not appended to, so parsing into the same object again does
            // not duplicate messages.
            messages = new ArrayList<>();
            JSONArray array = object.optJSONArray("messages");
            for (int i = 0; array != null && i < array.length(); i++) {
                FeedbackMessage message = new FeedbackMessage();
                message.parse(array.getJSONObject(i));
                messages.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
