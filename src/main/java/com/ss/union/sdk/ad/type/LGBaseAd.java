/*
 * Maps the integer interaction codes of an ad to InteractionType values.
 */
package com.ss.union.sdk.ad.type;

/** What an ad does when it is clicked. */
public interface LGBaseAd {
    enum InteractionType {
        UNKNOWN(-1), BROWSER(2), LANDING_PAGE(3), DOWNLOAD(4), DIAL(5);

        private final int type;

        InteractionType(int type) {
            this.type = type;
        }

        /**
         * Scans every value for a matching code, so an unmatched code such as 1 or 6 gives UNKNOWN
         * and never null.
         */
        public static InteractionType getType(int type) {
            for (InteractionType value : values()) {
                if (value.type == type) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
