// Stand-in for the Toutiao open SDK's authorisation request (a_2) and response (b, type 2).
package com.bytedance.sdk.account.b.c;

public class c {

    public static class a_2 extends com.bytedance.sdk.account.b.c.a_2 {
        /** callerLocalEntry: the activity the answer goes to. */
        public String b;
        /** state */
        public String c;
        /** scope */
        public String e;
    }

    public static class b extends com.bytedance.sdk.account.b.c.b {
        /** auth code */
        public String d;

        @Override
        public int b() {
            return 2;
        }
    }
}
