package com.bytedance.push.http;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a Content-Type header such as {@code text/html; charset=UTF-8} into its media type and
 * parameters. Parameter names are matched without regard to case; quotes around values are dropped.
 */
public class ContentTypeParser {
    private final String mediaType;
    private final Map<String, String> parameters = new HashMap<>();

    public ContentTypeParser(String contentType) {
        String[] parts = contentType.split(";");
        mediaType = parts[0].trim().toLowerCase(Locale.US);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = parts[i].substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            parameters.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.US), value);
        }
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getParameter(String name) {
        return parameters.get(name.toLowerCase(Locale.US));
    }
}
