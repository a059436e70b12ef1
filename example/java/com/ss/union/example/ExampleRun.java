/*
 * Drives the demo end to end under Robolectric. It starts a local stub server and creates
 * DemoActivity, which calls LGSDK.init. It then plays the player's side of the two InitActivity
 * screens the SDK starts, agreeing to the privacy policy and granting every permission asked for.
 * After polling up to 10 s for isSdkInitSuccess, it clicks each button below the status text in
 * layout order, drives the guest login by hand for the login button, and prints the status after
 * each click.
 */
package com.ss.union.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.stub.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the demo game under Robolectric against the local server (README: "Run the example"):
 * the player agrees to the privacy policy and grants the permissions, the SDK starts, and each
 * button of the demo is pressed. Prints each step and writes target/example-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DemoApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start();
        System.out.println("[example] local server at " + server.url());
        // setup() runs onCreate, which calls LGSDK.init; the SDK then starts InitActivity from the
        // application context.
        DemoActivity game = Robolectric.buildActivity(DemoActivity.class).setup().get();

        // The SDK's screens are only recorded as started intents, so each is built here from the
        // intent the SDK started.
        InitActivity policy = Robolectric.buildActivity(InitActivity.class, nextStarted()).setup().get();
        screenshot(policy, "example-privacy.png");
        System.out.println("[example] privacy policy shown; the player agrees");
        // Agreeing leads the SDK to start a second InitActivity, the permission request handled
        // next.
        policy.findViewById(ResourceUtils.getInstance().getId("id", "lg_privacy_agree")).performClick();

        InitActivity permissions = Robolectric.buildActivity(InitActivity.class, nextStarted()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        System.out.println("[example] permissions asked: " + Arrays.toString(request.requestedPermissions) + "; the player grants them");
        // Grants every requested permission: an array of PERMISSION_GRANTED of the same length,
        // e.g. three entries for three permissions.
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);

        // The loop ends at success or after 10 s; a failed start is only raised at the end, after
        // the screenshot.
        long deadline = System.currentTimeMillis() + 10000;
        while (!LGSDK.isSdkInitSuccess() && System.currentTimeMillis() < deadline) {
            idle();
        }
        System.out.println("[example] init: isSdkInitSuccess=" + LGSDK.isSdkInitSuccess() + ", game shows \"" + game.status.getText() + "\"");
        for (int i = 0; i < game.buttons.getChildCount(); i++) {
            View child = game.buttons.getChildAt(i);
            // Skips the status text by identity, so only buttons are clicked.
            if (child != game.status) {
                // Snapshot of the status before the click; the wait below ends as soon as the text
                // differs.
                String before = game.status.getText().toString();
                child.performClick();
                // Login starts MobileActivity for a result, which nothing runs here, so the test
                // plays that screen itself.
                if ("login".contentEquals(((android.widget.Button) child).getText())) {
                    loginAsGuest(game);
                }
                long until = System.currentTimeMillis() + 3000;
                // Waits up to 3 s; a button that sets its text at once, like the badge button,
                // ends the wait on the first check.
                while (before.contentEquals(game.status.getText()) && System.currentTimeMillis() < until) {
                    idle();
                }
                System.out.println("[example] " + ((android.widget.Button) child).getText() + " -> " + game.status.getText());
            }
        }
        screenshot(game, "example-game.png");
        // Checked after the screenshot so the image is written even when init failed.
        if (!LGSDK.isSdkInitSuccess()) {
            throw new AssertionError("the SDK did not start");
        }
    }

    /** The player taps the guest login on the login screen; its result goes back to the game. */
    private static void loginAsGuest(DemoActivity game) throws InterruptedException {
        // One 10 s deadline covers all three waits below.
        long deadline = System.currentTimeMillis() + 10000;
        Intent login = null;
        while (login == null && System.currentTimeMillis() < deadline) {
            // Pops intents started for a result, discarding any that are not MobileActivity.
            ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
            if (next == null) {
                idle();
            } else if (next.intent.getComponent() != null
                    && MobileActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                login = next.intent;
            }
        }
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, login).setup().get();
        int guest = ResourceUtils.getInstance().getId("id", "visitor_login_btn");
        while (screen.findViewById(guest) == null && System.currentTimeMillis() < deadline) {
            idle();
        }
        screen.findViewById(guest).performClick();
        while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
            idle();
        }
        // Hands the screen's result code and data to the game's shadow with the same intent, so it
        // reaches DemoActivity.onActivityResult.
        shadowOf(game).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static Intent nextStarted() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        Intent intent;
        // Polls the application's started activities, since the SDK starts its screens from the
        // application context; null is returned after 10 s.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < deadline) {
            idle();
        }
        return intent;
    }

    private static void idle() throws InterruptedException {
        // Runs the queued main-looper tasks; the short sleep gives background threads such as the
        // SDK's config thread time to post theirs.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Forces an exact 720 by 1280 layout so the image has a fixed size whatever the emulated
        // display.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] screenshot " + file.getPath());
    }
}
