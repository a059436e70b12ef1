package com.ss.union.sdk.realname;

/**
 * Entry of real-name checks and anti-addiction (issue 7 fills it in): what init and the user
 * store call.
 */
public class RealNameManager {
    private static final RealNameManager instance = new RealNameManager();

    public static RealNameManager getInstance() {
        return instance;
    }

    /** The device id is known: the checks may start. */
    public void refresh() {
    }

    /** The signed-in user changed. */
    public void onUserUpdated() {
    }
}
