/*
 * Tests the SDK's play-time limits against a local stub server, under Robolectric. The server's
 * store sets the server clock, which account is verified and as what, and whether a minor may play
 * at night. Each test starts the server, initialises the SDK, registers a Recorder as the global
 * anti-addiction callback and then moves the main looper's clock forward, so the SDK's timers fire
 * by simulated time. The tests compare the Recorder's strings in order. They also read the
 * countdown stored in LocalConfigStore, to know when counting has begun and how many minutes are
 * left.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.game.sdk.R;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.fragment.LoginFlowTest;
import com.ss.union.login.sdk.fragment.RealNameAuthTest;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play-time limits of a verified minor: the countdown with its reminders, time up and the
 * blocked next start, the 22:00 curfew, and pause/resume with the heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAntiAddictionTest {

    /**
     * Keeps each callback in the order it arrived. The list is never cleared, so a test sees every
     * result since its own registration.
     */
    public static class Recorder implements LGAntiAddictionGlobalCallback {
        public final List<String> results = new ArrayList<>();

        @Override
        public void onTriggerAntiAddiction(LGAntiAddictionGlobalResult result) {
            // Encodes a result as errno/minutes, with /exit added when exitApp is set. For
            // example, the reminder with 30 minutes left becomes "-5005/30".
            results.add(result.getErrno() + "/" + result.canPlayTime + (result.exitApp ? "/exit" : ""));
        }
    }

    /**
     * Builds a fresh Recorder, registers it with LGSDK as the global callback and hands it back so
     * the test can read its results.
     */
    public static Recorder recordAntiAddiction() {
        Recorder recorder = new Recorder();
        LGSDK.setAntiAddictionGlobalCallback(recorder);
        return recorder;
    }

    /** That time on a weekday that is no legal holiday, in the device's time zone. */
    public static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so the result falls
        // exactly on the given minute of a fixed day, whatever the host clock says.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, 10, hour, minute);
        return calendar.getTimeInMillis();
    }

    private LocalServer server;
    private Activity game;
    private Recorder recorder;
    private final Application app = RuntimeEnvironment.getApplication();

    /** A player the server knows as verified earlier, adult or not, signs in with Douyin. */
    private void verifiedPlayerSignsIn(long serverTime, boolean adult, boolean mayPlayAtNight) throws Exception {
        server = SdkTestSupport.startServer();
        // The stub server reports this value as its current time, so the SDK's day and hour checks
        // follow it and not the host clock.
        server.store.put("realname.now", serverTime);
        server.store.put("realname.verified.user:open_1", adult); // the first account the server makes
        // The start config decides whether a minor may play between 22:00 and 8:00. With false,
        // the 22:00 notice fires.
        server.store.put("start.config", new JSONObject().put("real_name",
                new JSONObject().put("account_real_name_can_play_in_22_to_8", mayPlayAtNight)));
        // With normal login mode, the limit follows the signed-in account.
        game = RealNameAuthTest.initSdk(server, LGConfig.LoginMode.LOGIN_NORMAL);
        recorder = recordAntiAddiction();
        LoginFlowTest.signInWithDouyin(game);
    }

    /** A minor verified earlier signs in; waits until the countdown runs. */
    private void minorSignsIn(long serverTime, boolean mayPlayAtNight) throws Exception {
        verifiedPlayerSignsIn(serverTime, false, mayPlayAtNight);
        // 90 minutes is a minor's allowance on this day. Waiting until that value is stored means
        // the countdown runs before the test moves the clock.
        SdkTestSupport.idleUntil(() -> storedMinutes() == 90);
    }

    private static int storedMinutes() throws Exception {
        String json = LocalConfigStore.getInstance().getAccountAntiAddiCountDown();
        // An empty store maps to -2, which no countdown reaches, so a wait on this value keeps
        // idling until the SDK has written its JSON.
        return json.isEmpty() ? -2 : new JSONObject(json).getInt("remaining_time");
    }

    private static void idleFor(Duration duration) {
        // Advances the simulated clock and runs every main-looper task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void setForeground(boolean foreground) {
        // Replaces the process list that ActivityManager reports with this process alone, at
        // foreground or cached importance.
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void countdownRemindsAt30And15MinutesThenTimeIsUpAndTheNextStartIsBlocked() throws Exception {
        // The minor starts at 10:00 with 90 minutes and may play at night.
        minorSignsIn(at(10, 0), true);

        // Sixty minutes leave 30, so exactly one reminder arrives. The two extra seconds let the
        // tick that falls due at the 60-minute mark run.
        idleFor(Duration.ofMinutes(60).plusSeconds(2));
        assertEquals(Collections.singletonList("-5005/30"), recorder.results);
        // Another 15 minutes leave 15 and bring the second reminder. A further 15 reach 0, and
        // -5001/0 marks time up.
        idleFor(Duration.ofMinutes(15));
        assertEquals(Arrays.asList("-5005/30", "-5005/15"), recorder.results);
        idleFor(Duration.ofMinutes(15));
        assertEquals(Arrays.asList("-5005/30", "-5005/15", "-5001/0"), recorder.results);

        // A later start on the same day, with the allowance spent, so this sign-in is refused.
        server.store.put("realname.now", at(11, 31));
        LoginFlowTest.signInWithDouyin(game);
        // The refusal starts a MobileActivity. The shadow only records its intent, so the test
        // builds that activity itself from the intent.
        SdkTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent blocked = shadowOf(app).getNextStartedActivity();
        MobileActivity dialog = Robolectric.buildActivity(MobileActivity.class, blocked).setup().get();
        assertEquals(app.getString(R.string.lg_tt_ss_anti_addi_un_holiday),
                ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        // Confirming the dialog sends a fourth result that asks the game to exit, and finishes the
        // dialog.
        assertEquals("-5001/0/exit", recorder.results.get(3));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void adultVerifiedEarlierPlaysFreely() throws Exception {
        // Starts at 21:00 with night play off. A minor would get the 22:00 notice within the three
        // hours idled below; an adult gets no callback at all.
        verifiedPlayerSignsIn(at(21, 0), true, false);

        assertTrue(AppData.getInstance().getUser().is_adult);
        idleFor(Duration.ofHours(3));
        assertTrue(recorder.results.isEmpty());
    }

    @Test
    public void unverifiedDeviceCountsItsHourFromInit() throws Exception {
        server = SdkTestSupport.startServer();
        server.store.put("realname.now", at(10, 0));
        // NO_USE_LOGIN means no account signs in, so the countdown is kept for the device and
        // starts at init. The wait is for its JSON to appear.
        RealNameAuthTest.initSdk(server, LGConfig.LoginMode.NO_USE_LOGIN);
        recorder = recordAntiAddiction();
        SdkTestSupport.idleUntil(() -> !LocalConfigStore.getInstance().getDeviceAntiAddiCountDown().isEmpty());

        // The device allowance is 60 minutes: after 30 minutes, 30 remain and the first reminder
        // fires.
        idleFor(Duration.ofMinutes(30).plusSeconds(2));
        assertEquals(Collections.singletonList("-5005/30"), recorder.results);
        // The last 30 minutes bring the 15-minute reminder and then time up, in that order.
        idleFor(Duration.ofMinutes(30));
        assertEquals(Arrays.asList("-5005/30", "-5005/15", "-5001/0"), recorder.results);
    }

    @Test
    public void minorWhoMayNotPlayAtNightIsToldAt22() throws Exception {
        // Starts one minute before 22:00, with night play off.
        minorSignsIn(at(21, 59), false);

        // 58 seconds keep the clock before 22:00. Three more cross it, and -5002/0 arrives exactly
        // once.
        idleFor(Duration.ofSeconds(58));
        assertFalse(recorder.results.contains("-5002/0"));
        idleFor(Duration.ofSeconds(3));
        assertEquals(Collections.singletonList("-5002/0"), recorder.results);
    }

    @Test
    public void pausedCountdownKeepsItsMinutesAndResumeSendsTheHeartbeat() throws Exception {
        minorSignsIn(at(10, 0), false);
        // A second running activity whose pause and stop send the app to the background.
        ActivityController<Activity> running = Robolectric.buildActivity(Activity.class).setup();
        idleFor(Duration.ofMinutes(10));

        // The process is marked cached before the activity stops, so the importance the shadow
        // reports and the lifecycle events agree.
        setForeground(false);
        running.pause().stop();
        // Ten minutes played out of 90 leave 80, which stay in storage while paused.
        assertEquals(80, storedMinutes());
        // Two hours in the background bring no callback, because the countdown does not run.
        idleFor(Duration.ofHours(2));
        assertTrue(recorder.results.isEmpty());

        // On resume the server reports 21:59:30, a jump from the old clock that only the resume
        // heartbeat can carry into the SDK.
        server.store.put("realname.now", at(21, 59) + 30000);
        Thread.sleep(5);
        setForeground(true);
        running.restart().resume();
        // Each check idles one simulated second, so the wait runs the heartbeat's reply and also
        // lets the clock cross 22:00.
        SdkTestSupport.idleUntil(() -> {
            idleFor(Duration.ofSeconds(1));
            return !recorder.results.isEmpty();
        });
        assertEquals(Collections.singletonList("-5002/0"), recorder.results);
        // The 30-minute reminder falls due 80 − 30 = 50 minutes after resume. So after 48 minutes
        // there is still only the curfew notice, and 3 more minutes bring -5005/30.
        idleFor(Duration.ofMinutes(48));
        assertEquals(1, recorder.results.size());
        idleFor(Duration.ofMinutes(3));
        assertEquals("-5005/30", recorder.results.get(1));
    }
}
