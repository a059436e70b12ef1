package com.ss.union.gamecommon.network;

/**
 * A name and a value: a form field, a query parameter or a header.
 */
public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
