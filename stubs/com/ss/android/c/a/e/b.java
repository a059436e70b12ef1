/* Stand-in for the ad download library (outside code): one download event: tag, label, download id, extra value and extra JSON. */
package com.ss.android.c.a.e;

import org.json.JSONObject;

public class b {
    private final String tag, label;
    private final long id, extValue;
    private final JSONObject extra;

    public b(String tag, String label, long id, long extValue, JSONObject extra) {
        this.tag = tag;
        this.label = label;
        this.id = id;
        this.extValue = extValue;
        this.extra = extra;
    }

    public String a() { return tag; }

    public String b() { return label; }

    public long d() { return id; }

    public long e() { return extValue; }

    public JSONObject f() { return extra; }

    @Override
    public String toString() {
        return tag + "/" + label + " id=" + id + " " + extra;
    }
}
