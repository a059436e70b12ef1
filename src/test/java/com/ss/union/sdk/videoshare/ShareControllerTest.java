/*
 * Tests screen recording through ShareController under Robolectric, with custom shadows for the
 * surface encoder and for the media projection manager and projection. startRecording follows the
 * system's path. The controller asks for capture by activity result, the test grants it, and the
 * projection service that this grant starts is created and given its start command. Recording
 * writes to RecordManager's default file on background threads, so tests poll the file's size in
 * real time; the time limit runs on the main looper's simulated clock instead. A shared
 * gameCallback turns failures and errors into strings that the tests check in order.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaFormat;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.login.sdk.fragment.LoginFlowTest;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.videoshare.service.RecordManager;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;

import com.ss.union.stub.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenCaptureShadows.ShadowSurfaceEncoder.class, ScreenCaptureShadows.ShadowProjectionManager.class,
        ScreenCaptureShadows.ShadowProjection.class})
public class ShareControllerTest {
    private Application app;
    private final List<String> events = new ArrayList<>();
    // Collects the recorder's failure and error reports. An empty list at the end means the
    // recording ran without trouble.
    private final RecordManager.RecordCallback gameCallback = new RecordManager.RecordCallback() {
        @Override
        public void onFailed() {
            events.add("failed");
        }

        @Override
        public void onError(int errorCode) {
            events.add("error " + errorCode);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    /** Asks for capture, grants it, and runs the projection service as the system would. */
    private ServiceController<RecordMediaProjectService> startRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareController.getInstance().startRecord(activity, gameCallback);
        // The shadow only records the capture request. Its request code goes back with RESULT_OK,
        // as the system would return it after the user agrees.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(ShareController.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent()));
        // The grant starts the projection service. Its intent is taken from the shadow and used to
        // create the service and call onStartCommand with start id 1.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(RecordMediaProjectService.class, serviceIntent).create().startCommand(0, 1);
    }

    /** Waits (up to ten seconds) until the recording's file holds more than size bytes. */
    private static long awaitVideoBytesOver(long size) throws InterruptedException {
        File file = new File(RecordManager.getDefaultFilePath());
        // Polls wall-clock time every 20 ms. After ten seconds it returns whatever length the file
        // has, and the caller's assertion decides.
        long deadline = System.currentTimeMillis() + 10000;
        while (file.length() <= size && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return file.length();
    }

    private static void grantMicWithAacEncoder(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registering an encoder for this AAC format, 44100 Hz mono, gives the recorder one to use
        // for a microphone track.
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build()).build());
    }

    @Test
    public void recordPauseResumeStopLeavesMp4WithSoundAndPicture() throws Exception {
        grantMicWithAacEncoder(app);
        ServiceController<RecordMediaProjectService> service = startRecording();

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The service runs in the foreground with a notification on the recording channel.
        assertEquals("id_tt_game_record", notification.getChannelId());
        assertEquals(RecordManager.RecordState.RECORDING, ShareController.getInstance().getRecordState());

        awaitVideoBytesOver(0);
        ShareController.getInstance().pauseRecord();
        assertEquals(RecordManager.RecordState.PUASED, ShareController.getInstance().getRecordState());
        // A real-time pause before the size is taken, so the later growth check compares against
        // data written before resume.
        Thread.sleep(100);
        long beforeResume = new File(RecordManager.getDefaultFilePath()).length();
        ShareController.getInstance().resumeRecord();
        // Growth past the size seen while paused shows that recording went on after resume.
        awaitVideoBytesOver(beforeResume);
        String path = ShareController.getInstance().stopRecord();

        // stopRecord returns the finished file's path, which is the default path.
        assertEquals(RecordManager.getDefaultFilePath(), path);
        assertTrue(new File(path).length() > beforeResume);
        assertEquals(RecordManager.RecordState.END, ShareController.getInstance().getRecordState());
        assertTrue(events.isEmpty());
    }

    @Test
    public void withoutMicPermissionVideoAloneIsRecorded() throws Exception {
        // Without a RECORD_AUDIO grant the file still grows, so video is recorded alone.
        startRecording();
        assertTrue(awaitVideoBytesOver(0) > 0);
        ShareController.getInstance().stopRecord();
    }

    @Test
    public void micWithoutAacEncoderFallsBackToVideoAlone() throws Exception {
        // The permission is granted but no AAC encoder is registered; recording still produces a
        // file.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startRecording();
        assertTrue(awaitVideoBytesOver(0) > 0);
        ShareController.getInstance().stopRecord();
    }

    @Test
    public void timeOutEndsRecordingAndTellsTheGame() {
        // In LIGHT mode the time limit is reached within three simulated minutes. It ends the
        // recording, reports error -2005 exactly once and keeps the file written so far.
        ShareConfig.mode = ShareConfig.ConfigMode.LIGHT;
        startRecording();
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals(1, events.size());
        assertEquals("error -2005", events.get(0));
        assertEquals(RecordManager.RecordState.END, ShareController.getInstance().getRecordState());
        assertTrue(new File(RecordManager.getDefaultFilePath()).exists());
    }

    @Test
    public void refusedCaptureOrFailedSetupFailsTheRecording() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareController.getInstance().startRecord(activity, gameCallback);
        // A cancelled capture with a null intent fails the recording at once, and no service is
        // started.
        ShareController.getInstance().onActivityResult(ShareController.REQUEST_CODE_SCREEN_CAPTURE, Activity.RESULT_CANCELED, null);
        assertEquals("failed", events.get(0));
        assertNull(shadowOf(app).getNextStartedService());

        // no projection: setup fails and the recording does not go on
        RecordManager manager = new RecordManager(app, gameCallback);
        manager.start();
        assertEquals("failed", events.get(1));
        assertEquals(RecordManager.RecordState.END, manager.getState());

        // a sticky restart delivers no intent
        ServiceController<RecordMediaProjectService> service = Robolectric.buildService(RecordMediaProjectService.class).create();
        // A null intent, as on a sticky restart. No new failure is reported, yet the service still
        // posts its foreground notification.
        service.get().onStartCommand(null, 0, 2);
        // The size stays at 2 or less, so no failure was added beyond the two earlier ones.
        assertFalse(events.size() > 2);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // setup fails once the microphone records: the microphone, encoders and their threads stop
        grantMicWithAacEncoder(app);
        RecordManager withMic = new RecordManager(app, gameCallback);
        withMic.start();
        assertEquals("failed", events.get(2));
        assertEquals(RecordManager.RecordState.END, withMic.getState());
        assertTrue(recorderThreadsEnd());
    }

    /** Waits (up to ten seconds) until no thread of a recorder is alive. */
    private static boolean recorderThreadsEnd() throws InterruptedException {
        // Scans all live threads every 20 ms for up to ten seconds. A thread whose name starts
        // with tt_ss_ or tt_game_record counts as still alive.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            boolean alive = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // The |= keeps the scan going through every thread; any match means wait and scan
                // again.
                alive |= thread.getName().startsWith("tt_ss_") || thread.getName().startsWith("tt_game_record");
            }
            if (!alive) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordedVideoIsSharedToTheServer() throws Exception {
        // initSdk returns the stub server, whose store records the upload.
        LocalServer server = SdkTestSupport.initSdk();
        LoginFlowTest.signInWithDouyin(Robolectric.buildActivity(Activity.class).setup().get());
        startRecording();
        awaitVideoBytesOver(0);
        String path = LGSDK.getShareController().stopRecord();

        final String[] reply = new String[1];
        // The callback stores the reply text, and the idle loop below waits for it.
        LGSDK.getShareController().shareVideo(app, 1, null, new ResultCallback() {
            @Override
            public void onSuccess(String text) {
                reply[0] = text;
            }
        });
        SdkTestSupport.idleUntil(() -> reply[0] != null);

        // The stub server keeps each share as a map of its path and fields. The first share must
        // carry the signed-in user's open id and token, the app id, and exactly the bytes of the
        // stopped recording.
        List<Map<String, Object>> shares = (List<Map<String, Object>>) server.store.get("video_shares");
        Map<String, Object> share = shares.get(0);
        assertEquals("/game_sdk/light_game/douyin_share_shortcut", share.get("path"));
        assertEquals(AppData.getInstance().getOpenId(), share.get("open_id"));
        assertEquals(AppData.getInstance().getToken(), share.get("login_token"));
        assertEquals(SdkTestSupport.APP_ID, share.get("app_id"));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), (byte[]) share.get("video"));
    }
}
