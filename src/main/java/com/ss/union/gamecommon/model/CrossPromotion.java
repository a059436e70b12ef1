/*
 * Holds one recommended game's details as plain fields with getters and no setters. Values are set
 * only through the nested CrossPromotionBuilder, which fills one instance field by field and hands
 * it out from build. A field the builder never sets keeps its Java default: 0, false or null.
 */
package com.ss.union.gamecommon.model;

/**
 * A game recommended to the player, as stored in the cross_promotion table.
 */
public class CrossPromotion {
    private int recId;
    private String appId;
    private String downloadUrl;
    private String videoUrl;
    private int startDownload;
    private String gameName;
    private String pkgName;
    private String title;
    private int showCount;
    private int gameId;
    private boolean videoDownload;
    private String videoLocalPath;
    private String btnBackgroundColor;
    private String btnText;
    private String btnTextColor;

    public int getRecId() {
        return recId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getStartDownload() {
        return startDownload;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTitle() {
        return title;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getGameId() {
        return gameId;
    }

    public boolean isVideoDownload() {
        return videoDownload;
    }

    public String getBtnBackgroundColor() {
        return btnBackgroundColor;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getBtnTextColor() {
        return btnTextColor;
    }

    public static class CrossPromotionBuilder {
        /**
         * The builder writes into this single instance from the start, rather than copying values
         * at build time.
         */
        private final CrossPromotion p = new CrossPromotion();

        /**
         * Each setter returns the builder for chaining, e.g. new
         * CrossPromotionBuilder().appId(a).gameId(3).build(). Calling the same setter twice keeps
         * the last value.
         */
        public CrossPromotionBuilder recId(int recId) {
            p.recId = recId;
            return this;
        }

        public CrossPromotionBuilder appId(String appId) {
            p.appId = appId;
            return this;
        }

        public CrossPromotionBuilder downloadUrl(String downloadUrl) {
            p.downloadUrl = downloadUrl;
            return this;
        }

        public CrossPromotionBuilder videoUrl(String videoUrl) {
            p.videoUrl = videoUrl;
            return this;
        }

        public CrossPromotionBuilder startDownload(int startDownload) {
            p.startDownload = startDownload;
            return this;
        }

        public CrossPromotionBuilder gameName(String gameName) {
            p.gameName = gameName;
            return this;
        }

        public CrossPromotionBuilder pkgName(String pkgName) {
            p.pkgName = pkgName;
            return this;
        }

        public CrossPromotionBuilder title(String title) {
            p.title = title;
            return this;
        }

        public CrossPromotionBuilder showCount(int showCount) {
            p.showCount = showCount;
            return this;
        }

        public CrossPromotionBuilder gameId(int gameId) {
            p.gameId = gameId;
            return this;
        }

        public CrossPromotionBuilder videoDownload(boolean videoDownload) {
            p.videoDownload = videoDownload;
            return this;
        }

        public CrossPromotionBuilder videoLocalPath(String videoLocalPath) {
            p.videoLocalPath = videoLocalPath;
            return this;
        }

        public CrossPromotionBuilder btnBackgroundColor(String color) {
            p.btnBackgroundColor = color;
            return this;
        }

        public CrossPromotionBuilder btnText(String text) {
            p.btnText = text;
            return this;
        }

        public CrossPromotionBuilder btnTextColor(String color) {
            p.btnTextColor = color;
            return this;
        }

        /**
         * Returns the same instance on every call, with no copy and no checks. Setter calls after
         * build still change the object already returned, so use one builder per CrossPromotion.
         * Fields such as appId or downloadUrl may be null if they were never set.
         */
        public CrossPromotion build() {
            return p;
        }
    }
}
