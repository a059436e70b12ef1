/*
 * Receives the permissions granted and those denied from one permission request.
 */
package com.ss.union.login.sdk.callback;

import java.util.List;

public interface LGRequestPermissionCallback {
    void onRequestPermissionResult(List<String> granted, List<String> denied);
}
