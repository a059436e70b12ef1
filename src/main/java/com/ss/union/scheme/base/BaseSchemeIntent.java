/*
 * Base for scheme handlers that parses the intent's data Uri once, in the constructor, into host,
 * authority and path; these stay null when the intent has no data, and isValid accepts every
 * intent unless a subclass overrides it.
 */
package com.ss.union.scheme.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class BaseSchemeIntent implements SchemeHandler {
    protected Intent intent;
    protected String host;
    protected String authority;
    protected String path;
    protected Uri uri;

    public BaseSchemeIntent(Intent it) {
        // The intent must be non-null, since getData is called on it directly.
        intent = it;
        uri = intent.getData();
        if (uri != null) {
            host = uri.getHost();
            authority = uri.getAuthority();
            path = uri.getPath();
        }
    }

    @Override
    public boolean isValid(Context context) {
        return true;
    }
}
