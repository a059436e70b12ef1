/*
 * Holds one push arrival's fields in public, mutable fields so it can be kept and handed over
 * later; toString prints every field and ends with whatever target() supplies.
 */
package com.ss.union.sdk.push.config;

import android.content.Context;

/**
 * A push arrival kept until the game sets its arrival listener.
 */
public class ArriveEntity {
    public Context context;
    public int type;
    public String title;
    public String text;
    public String imageUrl;
    public long id;
    public String openUrl;

    public ArriveEntity(Context context, int type, String title, String text, String imageUrl, long id, String openUrl) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.id = id;
        this.openUrl = openUrl;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", title='" + title + "', text='" + text + "', imageUrl='"
                + imageUrl + "', id=" + id + ", " + target() + '}';
    }

    /**
     * Package-private hook so a subclass can swap the last part of toString for its own field;
     * here that part is openUrl.
     */
    String target() {
        return "openUrl='" + openUrl + "'";
    }
}
