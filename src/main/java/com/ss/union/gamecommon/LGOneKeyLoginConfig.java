package com.ss.union.gamecommon;

/**
 * Carrier keys for one-key login, given by the game.
 */
public class LGOneKeyLoginConfig {
    public String mCMAppId;
    public String mCMAppKey;
    public String mCUAppKey;
    public String mCUAppSecret;
    public String mCTAppKey;
    public String mCTAppSecret;
}
