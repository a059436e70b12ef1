/* Stand-in for the ad download library (outside code): the event labels of a download: a tag, then
 * the labels of start, pause, continue, install, open and failure; only tag, start and failure are kept. */
package com.ss.android.c.a.d;

public class e {
    public String tag, start, failed;

    public static class a_2 {
        private final e config = new e();

        public a_2 a(String tag) { config.tag = tag; return this; }

        public a_2 b(String start) { config.start = start; return this; }

        public a_2 c(String pause) { return this; }

        public a_2 d(String resume) { return this; }

        public a_2 e(String install) { return this; }

        public a_2 f(String open) { return this; }

        public a_2 g(String failed) { config.failed = failed; return this; }

        public a_2 a(boolean value) { return this; }

        public a_2 b(boolean value) { return this; }

        public a_2 c(boolean value) { return this; }

        public e a() { return config; }
    }
}
