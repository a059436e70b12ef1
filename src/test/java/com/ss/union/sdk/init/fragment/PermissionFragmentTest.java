/*
 * Checks how the SDK asks for runtime permissions. When some permission is not held, it starts
 * InitActivity with flow_type 22; that activity requests the permissions, reports granted and
 * denied lists to the callback, and then finishes. When every permission is already held, the
 * callback answers at once and no screen opens. The file also checks that init from a running game
 * activity, with the policy already accepted, leads to the same permission screen.
 */
package com.ss.union.sdk.init.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.sdk.init.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String CAMERA = "android.permission.CAMERA";

    @Test
    public void theScreenDeliversTheGrantedAndTheDeniedPermissions() {
        SdkTestSupport.initSdk();
        Application app = RuntimeEnvironment.getApplication();
        // PHONE starts out denied, so this request cannot be answered without the permission
        // screen.
        shadowOf(app).denyPermissions(PHONE);
        // The request is made while a game activity has been set up.
        Robolectric.buildActivity(Activity.class).setup();
        // Collects the granted list, then the denied list, in the order the callback receives
        // them.
        final List<List<String>> result = new java.util.ArrayList<>();

        GameSdk.getInstance().requestPermissions(new String[]{PHONE, CAMERA}, new LGRequestPermissionCallback() {
            @Override
            public void onRequestPermissionResult(List<String> granted, List<String> denied) {
                result.add(granted);
                result.add(denied);
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        // flow_type 22 selects the permission screen; the privacy policy screen uses 21.
        assertEquals(22, intent.getIntExtra("flow_type", -1));
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE, CAMERA}, request.requestedPermissions);

        // The system's answer is simulated by calling onRequestPermissionsResult with the captured
        // request code, granting PHONE and denying CAMERA.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // The expected result is granted [PHONE] and denied [CAMERA], and the screen then
        // finishes.
        assertEquals(Arrays.asList(Collections.singletonList(PHONE), Collections.singletonList(CAMERA)), result);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initFromARunningActivityShowsTheScreen() {
        SdkTestSupport.startServer();
        // Storing the policy as already agreed in lg_init_config leaves the permission screen,
        // flow 22, as the expected first screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("lg_init_config", 0).edit()
                .putBoolean("key_is_agree_privacy_policy", true).commit();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // init receives the game activity itself as its context, not the Application.
        LGSDK.init(game, SdkTestSupport.configBuilder().build());

        // The screen starts asynchronously, so the test waits until an intent has been recorded
        // before reading it.
        SdkTestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(22, shadowOf(game).getNextStartedActivity().getIntExtra("flow_type", -1));
    }

    @Test
    public void heldPermissionsAreReportedWithoutAScreen() {
        SdkTestSupport.initSdk();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PHONE);
        Robolectric.buildActivity(Activity.class).setup();
        final List<List<String>> result = new java.util.ArrayList<>();

        GameSdk.getInstance().requestPermissions(new String[]{PHONE}, new LGRequestPermissionCallback() {
            @Override
            public void onRequestPermissionResult(List<String> granted, List<String> denied) {
                result.add(granted);
                result.add(denied);
            }
        });

        // No idling happens between the request and these checks, so the callback must run
        // synchronously when every permission is already held.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList(Collections.singletonList(PHONE), Collections.<String>emptyList()), result);
    }
}
