/* Stand-in for the ad download library (outside code): the download model: id, URL, extra value, save path (app and package are accepted, not kept). */
package com.ss.android.c.a.d;

public class f implements c {
    public long id, extValue;
    public String url, savePath;

    @Override
    public String a() {
        return url;
    }

    public static class a_2 {
        private final f model = new f();

        public a_2 a(long id) { model.id = id; return this; }

        public a_2 a(String url) { model.url = url; return this; }

        public a_2 b(String appName) { return this; }

        public a_2 b(long extValue) { model.extValue = extValue; return this; }

        public a_2 c(String packageName) { return this; }

        public a_2 d(String savePath) { model.savePath = savePath; return this; }

        public f a() { return model; }
    }
}
