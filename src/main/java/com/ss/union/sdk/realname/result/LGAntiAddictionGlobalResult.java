/*
 * Notice sent to the game: errno says which limit was hit; exitApp and canPlayTime go with it.
 */
package com.ss.union.sdk.realname.result;

/**
 * 防沉迷通知：errno -5001 时间用完，-5002 22点后，-5003 游客创建失败，-5004 游客时间用完，-5005 剩余时间提醒
 */
public class LGAntiAddictionGlobalResult {
    private int errno;
    public boolean exitApp;
    public int canPlayTime;

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public int getErrno() {
        return errno;
    }
}
