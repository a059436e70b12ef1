/* Stand-in for the ad download library (outside code): the state of one download as its listener sees it. */
package com.ss.android.download.api.info;

public class DownloadShortInfo {
    public long id;
    public int status;
    public long currentBytes;
    public long totalBytes;
    public String fileName;
}
