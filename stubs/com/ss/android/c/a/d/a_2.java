/* Stand-in for the ad download library (outside code): ad info of a download (type only). */
package com.ss.android.c.a.d;

public class a_2 {
}
