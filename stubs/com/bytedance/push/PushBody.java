package com.bytedance.push;

/**
 * Stand-in for the push SDK's message body.
 */
public class PushBody {
    public long id;
    public String title;
    public String text;
    public String imageUrl;
    public String open_url;
}
