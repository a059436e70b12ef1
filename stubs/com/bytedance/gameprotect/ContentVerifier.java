package com.bytedance.gameprotect;

/**
 * Stand-in for the outside game-protect SDK's chat checker; with no rules here every text passes (0).
 */
public class ContentVerifier {
    private static final ContentVerifier instance = new ContentVerifier();

    public static ContentVerifier getInstance() {
        return instance;
    }

    public void init() {
    }

    public int verifyChatContent(String content) {
        return 0;
    }
}
