package com.ss.union.sdk.push.config;

import android.content.Context;
import android.net.Uri;

/**
 * A push click kept until the game sets its click listener.
 */
public class ClickEntity {
    public Context context;
    public int type;
    public String title;
    public String text;
    public String imageUrl;
    public long id;
    public Uri uri;

    public ClickEntity(Context context, int type, String title, String text, String imageUrl, long id, Uri uri) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.id = id;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "ClickEntity{type=" + type + ", title='" + title + "', text='" + text + "', imageUrl='" + imageUrl
                + "', id=" + id + ", uri=" + uri + '}';
    }
}
