package com.ss.union.gamecommon.data;

/**
 * Hands the device id, once known, to its receivers.
 */
public class DataProvider {
    public interface DataCallback {
        void onDataReceived(String did);
    }
}
