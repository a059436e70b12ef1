package com.ss.union.sdk.push.config;

import android.content.Context;
import android.net.Uri;

/**
 * A push click kept until the game sets its click listener: an arrival's fields, with the clicked uri
 * (its text is the openUrl).
 */
public class ClickEntity extends ArriveEntity {
    public Uri uri;

    public ClickEntity(Context context, int type, String title, String text, String imageUrl, long id, Uri uri) {
        super(context, type, title, text, imageUrl, id, uri == null ? null : uri.toString());
        this.uri = uri;
    }

    @Override
    String target() {
        return "uri=" + uri;
    }
}
