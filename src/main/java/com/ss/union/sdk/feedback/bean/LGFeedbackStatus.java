package com.ss.union.sdk.feedback.bean;

/** Unread customer-service replies: the threads that have any, and the replies in all. */
public class LGFeedbackStatus {
    public final int unreadThreadCount;
    public final int unreadReplyCount;

    public LGFeedbackStatus(int unreadThreadCount, int unreadReplyCount) {
        this.unreadThreadCount = unreadThreadCount;
        this.unreadReplyCount = unreadReplyCount;
    }

    public boolean hasUnread() {
        return unreadThreadCount > 0 || unreadReplyCount > 0;
    }
}
