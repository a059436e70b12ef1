package com.ss.union.sdk.feedback.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An uploaded picture: uri is the key sent back with a post, url is where it is shown from. */
public class FeedbackImage {
    public String uri;
    public String url;

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        uri = json.optString("uri");
        url = json.optString("url");
    }

    static List<FeedbackImage> parseList(JSONArray array) {
        List<FeedbackImage> images = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            FeedbackImage image = new FeedbackImage();
            image.parse(array.optJSONObject(i));
            images.add(image);
        }
        return images;
    }
}
