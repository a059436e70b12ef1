/*
 * Request for anti-addiction info; the server's reply fills the public fields after the send.
 */
package com.ss.union.sdk.realname.request;

import com.ss.union.sdk.common.net.model.BaseRequest;

/**
 * 防沉迷信息请求
 */
public class AntiAddiRequest extends BaseRequest {
    /**
     * DeviceAntiAddi ignores heartbeat replies, so they never restart timers.
     */
    public boolean heartBeat;
    public String token;
    public String openId;
    public RealNameType type;
    // 剩余游戏时间，分钟；-1 表示未知
    public int remainingTime = -1;
    // 法定节假日
    public boolean canPlayIn22To8;
    public boolean antiEnabled = true;

    public boolean isAntiEnabled() {
        return antiEnabled;
    }

    public boolean isAntiAddictionEnabled() {
        return antiEnabled;
    }

    /**
     * Each constant carries the lowercase string returned by getValue.
     */
    public enum RealNameType {
        ACCOUNT("account"), DEVICE("device");

        private final String value;

        RealNameType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
