package com.bytedance.gameprotect;

/**
 * Stand-in for the outside game-protect (anti-cheat) SDK: it keeps what the host tells it.
 */
public class GameProtect {
    private static UserConfig config;
    private static String did;
    private static String iid;
    private static String role;

    public static void init(UserConfig userConfig) {
        config = userConfig;
    }

    public static void setDeviceInfo(String deviceId, String installId) {
        did = deviceId;
        iid = installId;
    }

    public static void setUserInfo(int type, String userRole) {
        role = userRole;
    }
}
