package com.ss.union.GameSdkDemo.Reourse;

public final class R {

    private R() {
    }

}
