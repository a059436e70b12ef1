package com.bytedance.gameprotect;

/**
 * Stand-in for the outside game-protect SDK's chat checker: 1 (pass) for a chat text, 2 (blocked) when it
 * holds one of the stand-in's blocked words, 0 when there is nothing to check.
 */
public class ContentVerifier {
    private static final ContentVerifier instance = new ContentVerifier();
    private static final String[] BLOCKED = {"外挂", "代练", "cheat"};

    public static ContentVerifier getInstance() {
        return instance;
    }

    public void init() {
    }

    public int verifyChatContent(String content) {
        if (content == null || content.trim().isEmpty()) {
            return 0;
        }
        for (String word : BLOCKED) {
            if (content.contains(word)) {
                return 2;
            }
        }
        return 1;
    }
}
