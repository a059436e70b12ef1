/*
 * Turns a JSON array of strings into the list of question types; a null array gives an empty list,
 * and each call replaces the previous list.
 */
package com.ss.union.sdk.feedback.bean;

import com.ss.union.sdk.common.request.model.RequestModel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The question types a user picks from when writing feedback. */
public class FeedbackTypeList extends RequestModel {
    public List<String> types = new ArrayList<>();

    public void parse(JSONArray array) {
        types = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            types.add(array.optString(i));
        }
    }
}
