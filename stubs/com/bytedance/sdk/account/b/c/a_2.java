// Stand-in for the Toutiao open SDK's base request.
package com.bytedance.sdk.account.b.c;

public class a_2 {
}
