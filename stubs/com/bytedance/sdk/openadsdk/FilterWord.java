package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ad network SDK's dislike reason (outside code): a name with optional sub-reasons. */
public class FilterWord {
    private final String id;
    private final String name;
    private final List<FilterWord> options = new ArrayList<>();

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    void addOption(FilterWord option) {
        options.add(option);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelected() {
        return false;
    }

    public List<FilterWord> getOptions() {
        return options;
    }
}
