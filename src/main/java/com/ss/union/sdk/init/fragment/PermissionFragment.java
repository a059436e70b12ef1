/*
 * shouldShowRequest decides whether a request is needed at all. Once created, the fragment stamps
 * the time and asks the system. onRequestPermissionsResult then splits the answer, finishes the
 * host activity and calls dispatchResult. The callback lives in a static field that dispatchResult
 * clears before calling, so each callback that is set hears at most one result.
 */
package com.ss.union.sdk.init.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ss.union.game.sdk.GameSdkInitializer;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow 22: asks the system for the permissions in key_target_permission and hands the granted
 * and the denied ones to permissionCallback. Unless key_skip_time_space is set, the system is
 * asked at most once in TIME_SPACE.
 */
public class PermissionFragment extends Fragment {
    public static LGRequestPermissionCallback permissionCallback;

    private static final String TIME_KEY = "key_request_permission";
    /**
     * 48 hours in milliseconds: 48*60*60*1000 = 172,800,000.
     */
    private static final long TIME_SPACE = 48 * 60 * 60 * 1000L;
    private static final int REQUEST_CODE = 1;

    public static boolean shouldShowRequest(Activity activity, String[] permissions, boolean skipTimeSpace) {
        if (activity == null || permissions == null) {
            return false;
        }
        // If every permission is already held, there is no request, whatever the time.
        if (PermissionChecker.INSTANCE.hasPermissions(activity, permissions)) {
            return false;
        }
        long last = GameSdkInitializer.getInstance().getTimestamp(TIME_KEY);
        // A negative stored time also allows the request. For example, with the last ask 47 hours
        // ago this returns false, and at 48 hours or more it returns true.
        return skipTimeSpace || last < 0 || System.currentTimeMillis() - last >= TIME_SPACE;
    }

    public static void dispatchResult(List<String> granted, List<String> denied) {
        // The field is cleared before the call, so a second dispatch doesn't repeat the call, and
        // a callback that sets a new permissionCallback keeps it.
        LGRequestPermissionCallback callback = permissionCallback;
        permissionCallback = null;
        if (callback != null) {
            callback.onRequestPermissionResult(granted, denied);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the fragment is recreated from saved state, so a recreated fragment neither
        // stamps nor asks a second time.
        if (savedInstanceState == null) {
            GameSdkInitializer.getInstance().saveTimestamp(TIME_KEY, System.currentTimeMillis());
            requestPermissions(getArguments().getStringArray("key_target_permission"), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults[i] answers permissions[i]. An empty pair of arrays, which the system gives
        // for an interrupted request, yields two empty lists.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // The host activity is finished before the callback runs.
        if (getActivity() != null) {
            getActivity().finish();
        }
        dispatchResult(granted, denied);
    }
}
