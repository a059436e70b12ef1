/*
 * Defines the message types for the sender queue: a flush carrying its immediate flag, an OAID
 * value, and an object to send as is. Each type carries one final field, set by its constructor.
 */
package com.ss.union.gamecommon.db;

/**
 * What the app-log engine puts on its sender's queue.
 */
public class LogEvents {
    /**
     * Common base type of every queue item; it has no fields.
     */
    public static class LogEvent {
    }

    public static class FlushEvent extends LogEvent {
        public final boolean immediate;

        public FlushEvent(boolean immediate) {
            this.immediate = immediate;
        }
    }

    public static class OaidEvent extends LogEvent {
        public final String oaid;

        public OaidEvent(String oaid) {
            this.oaid = oaid;
        }
    }

    public static class SendEvent extends LogEvent {
        public final Object event;

        public SendEvent(Object event) {
            this.event = event;
        }
    }
}
