package com.ss.union.sdk.promotion.download;

/**
 * A download started from a promotion or a notice, saved per download id so its events can name
 * where it came from. recId and noticeId use -1 for absent.
 */
public class DownloadEvent {
    public long id;
    public long recId;
    public long gameId;
    public long noticeId;
    public String position;
    public String packageName;
}
