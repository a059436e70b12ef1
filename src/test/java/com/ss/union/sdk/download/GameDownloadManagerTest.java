/*
 * Exercises the game download flow end to end on a local server. AppDownloadHelper binds one
 * download id to a served URL, a package, a name and a target file together with a status
 * listener. startDownload then runs it while the listener appends each state as a tag to a shared
 * list that the tests wait on. The checks cover the saved file and stored event row, events
 * reported to the server, cancellation, and the storage-permission screen, an InitActivity started
 * with flow_type 22. They also cover the toast, dialog, permission and network hooks on the config
 * returned by b_2.a(app).a().
 */
package com.ss.union.sdk.download;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ss.android.c.a.c.k;
import com.ss.android.c.a.c.l;
import com.ss.android.download.api.core.DownloadController;
import com.ss.android.download.api.core.DownloadModel;
import com.ss.android.download.api.core.DownloadStatusListener;
import com.ss.android.download.api.info.DownloadShortInfo;
import com.ss.android.downloadlib.b_2;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.sdk.common.applog.AppLogConfigProvider;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.stub.server.LocalServer;
import com.ss.union.stub.server.StartRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameDownloadManagerTest {
    /**
     * One id shared by bind, startDownload, getEvent and cancelDownload; they must all use the
     * same value to refer to the same download.
     */
    private static final long ID = 42;
    /**
     * The two storage permissions are always granted or denied together on the application shadow.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks append to this list while idleUntil conditions read it, so it is a
     * synchronized list.
     */
    private final List<String> status = Collections.synchronizedList(new ArrayList<String>());
    private LocalServer server;
    private Activity activity;
    private File saved;

    /**
     * Maps each callback to a short tag; onDownloadActive adds its percent, so halfway reads
     * "active 50".
     */
    private final DownloadStatusListener listener = new DownloadStatusListener() {
        @Override
        public void onIdle() {
            status.add("idle");
        }

        @Override
        public void onDownloadStart(DownloadModel model, DownloadController controller) {
            status.add("start");
        }

        @Override
        public void onDownloadActive(DownloadShortInfo info, int percent) {
            status.add("active " + percent);
        }

        @Override
        public void onDownloadPaused(DownloadShortInfo info, int percent) {
            status.add("paused");
        }

        @Override
        public void onDownloadFailed(DownloadShortInfo info) {
            status.add("failed");
        }

        @Override
        public void onInstalled(DownloadShortInfo info) {
            status.add("installed");
        }

        @Override
        public void onDownloadFinished(DownloadShortInfo info) {
            status.add("finished");
        }
    };

    @Before
    public void bind() {
        server = SdkTestSupport.initSdk();
        server.route("/files/game.apk", request -> "the game's bytes");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        saved = new File(activity.getFilesDir(), "downloads/game.apk");
        AppDownloadHelper.getInstance().bind(activity, ID, server.url() + "/files/game.apk", "com.demo.game", "Demo Game",
                saved.getPath(), listener);
        AppDownloadHelper.getInstance().setActive(activity, true);
    }

    private void startDownload() {
        // Starts download ID. In the first test, 7, 3 and 5 come back in the finish event as
        // value, rec_id and notice_id, "update_window" as position and "com.demo.game" as
        // rec_package_name.
        AppDownloadHelper.getInstance().startDownload(activity, ID, 7, 3, 5, "update_window", "com.demo.game");
    }

    /**
     * Polls the server's recorded events until one carries the label, keeping the last such event;
     * the one-slot array carries it out of the lambda.
     */
    private JSONObject reported(final String label) {
        final JSONObject[] found = new JSONObject[1];
        SdkTestSupport.idleUntil(() -> {
            for (JSONObject event : StartRoutes.events(server)) {
                if (label.equals(event.optString("label"))) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The permission request shows up as an activity started on the application. Its intent must
     * carry flow_type 22, and the same intent then builds the InitActivity that asks for the
     * permissions.
     */
    private InitActivity permissionScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(22, intent.getIntExtra("flow_type", -1));
        return Robolectric.buildActivity(InitActivity.class, intent).setup().get();
    }

    /**
     * Answers the screen's last permission request with the same result for every permission it
     * asked for.
     */
    private static void answer(InitActivity screen, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void boundDownloadLandsInItsFileWithItsEventRowSavedAndItsEventsReported() throws Exception {
        startDownload();
        SdkTestSupport.idleUntil(() -> status.contains("finished"));

        // The route returns a plain string, but the saved bytes are the server's JSON envelope
        // with that string under "data".
        assertEquals("{\"message\":\"success\",\"data\":\"the game's bytes\"}",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // The event row stored for ID keeps the position and game id passed to startDownload.
        GameDownloadManager.DownloadEvent row = AppLogConfigProvider.getInstance(app).getEvent(ID);
        assertEquals("update_window", row.position);
        assertEquals(7, row.gameId);
        JSONObject finish = reported("download_finish");
        assertEquals(7, finish.optLong("value"));
        assertEquals(3, finish.optLong("rec_id"));
        assertEquals(5, finish.optLong("notice_id"));
        assertEquals("update_window", finish.optString("position"));
        assertEquals("com.demo.game", finish.optString("rec_package_name"));
        // These two events only need to exist, and reported waits until each has arrived.
        reported("click_start");
        reported("click_item");
    }

    @Test
    public void cancelRemovesTheFileAndIsReportedAsADelete() throws Exception {
        startDownload();
        SdkTestSupport.idleUntil(() -> status.contains("finished"));

        GameDownloadManager.getInstance().cancelDownload(ID);
        // Reads the newest tag, because earlier tags such as "finished" remain in the list.
        SdkTestSupport.idleUntil(() -> status.get(status.size() - 1).equals("idle"));
        assertFalse(saved.exists());
        JSONObject delete = reported("click_delete");
        // The delete is reported with position "download_notification", not the "update_window"
        // given at start.
        assertEquals("download_notification", delete.optString("position"));
    }

    @Test
    public void storagePermissionIsAskedAndTheDownloadGoesOnOnlyWhenGranted() {
        // With storage denied, startDownload opens the permission screen instead of starting the
        // download.
        shadowOf(app).denyPermissions(STORAGE);
        startDownload();
        answer(permissionScreen(), PackageManager.PERMISSION_DENIED);
        SdkTestSupport.idleUntil(() -> true);
        // After a denial, no "start" tag may have been recorded.
        assertFalse(status.contains("start"));

        startDownload();
        // The grant is applied to the app shadow before the screen is answered, so any later
        // permission check sees it as granted.
        InitActivity screen = permissionScreen();
        shadowOf(app).grantPermissions(STORAGE);
        answer(screen, PackageManager.PERMISSION_GRANTED);
        SdkTestSupport.idleUntil(() -> status.contains("finished"));

        // the library's own request goes the same way
        shadowOf(app).denyPermissions(STORAGE);
        final List<String> answers = new ArrayList<>();
        // The anonymous callback records a grant from its no-argument method and a denial, with
        // the permission it names, from its String method.
        b_2.a(app).a().permission.requestPermission(activity, STORAGE, new l() {
            @Override
            public void a() {
                answers.add("granted");
            }

            @Override
            public void a(String denied) {
                answers.add("denied " + denied);
            }
        });
        answer(permissionScreen(), PackageManager.PERMISSION_DENIED);
        // Exactly one callback is expected, naming only the first of the two storage permissions.
        assertEquals(Collections.singletonList("denied " + STORAGE[0]), answers);
    }

    @Test
    public void theLibrarysToastDialogAndNetworkCallbacksAreAnswered() {
        startDownload();
        b_2.Config config = b_2.a(app).a();

        config.ui.showToastWithDuration(0, activity, null, "Download started", null, 0);
        SdkTestSupport.idleUntil(() -> true);
        // The toast's root view is expected to be the TextView holding the text.
        assertEquals("Download started", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        final List<String> clicks = new ArrayList<>();
        com.ss.android.c.a.e.a_2 params = new com.ss.android.c.a.e.a_2();
        params.a = activity;
        params.b = "Install Demo Game?";
        params.d = "Install";
        params.e = "Later";
        params.h = new com.ss.android.c.a.e.a_2.OnClick() {
            @Override
            public void a(DialogInterface dialog) {
                clicks.add("positive");
            }

            @Override
            public void b(DialogInterface dialog) {
                clicks.add("negative");
            }

            @Override
            public void c(DialogInterface dialog) {
                clicks.add("cancel");
            }
        };
        // The returned object is cast to AlertDialog, and its title must match params.b.
        AlertDialog dialog = (AlertDialog) config.ui.showAlertDialog(params);
        assertTrue(dialog.isShowing());
        assertEquals("Install Demo Game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A positive click must reach only the first OnClick method, recorded as "positive".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.idleUntil(() -> true);
        assertEquals(Collections.singletonList("positive"), clicks);

        final List<String> bodies = new ArrayList<>();
        HashMap<String, Object> form = new HashMap<>();
        form.put("code", "VIP888");
        k answer = new k() {
            @Override
            public void a(String body) {
                bodies.add(body);
            }

            @Override
            public void a(Throwable error) {
                bodies.add("error");
            }
        };
        // The answer must already hold the server's JSON envelope when execute returns, since the
        // assert follows with no idle in between.
        config.network.execute("POST", server.url() + "/files/game.apk", form, answer);
        assertEquals(Collections.singletonList("{\"message\":\"success\",\"data\":\"the game's bytes\"}"), bodies);

        // an error status is a failure, not a body
        bodies.clear();
        // The test expects both the POST and the GET with a null form to end in the Throwable
        // method, recorded as "error", rather than delivering a body.
        config.network.execute("POST", server.url() + "/files/missing.apk", form, answer);
        config.network.execute("GET", server.url() + "/files/missing.apk", null, answer);
        assertEquals(Arrays.asList("error", "error"), bodies);
    }
}
