/*
 * Runs the login screen that LGSDK.login opens, against a local server, for each way of signing
 * in: guest, saved token, the two entry-activity logins, SMS with area code and captcha, plus the
 * agreement link. openLogin starts the login and builds the screen from the intent the game
 * started for a result. The test then clicks through the screen, and finishLogin waits for it to
 * finish and passes its result back to the game, after which the callback registered by openLogin
 * is expected to run. user and failure are shared fields that those callbacks fill, and each
 * openLogin resets them. tearDown registers the login routes on the test's server again.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.R;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.model.UserLoginInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;
import com.ss.union.stub.server.LocalServer;
import com.ss.union.stub.server.LoginRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as a game opens it with LGSDK.login: each way of signing in ends with the user
 * handed to the game's callback and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private LocalServer server;
    private Activity game;
    /**
     * The intent the login screen was started with; finishLogin hands the result back against this
     * same intent.
     */
    private Intent loginIntent;
    /**
     * Set by the callback's onSuccess. failure holds onFail's code and message joined by a space,
     * e.g. code 1 and message "x" give "1 x".
     */
    private User user;
    private String failure;

    @Before
    public void setUp() {
        // External storage reports mounted; the tests below read the user back from SD storage
        // with readUserFromSd.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = SdkTestSupport.initSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        LoginRoutes.register(server);
    }

    private MobileActivity openLogin() {
        // Both results are cleared so that finishLogin's wait sees only this login's callback.
        user = null;
        failure = null;
        LGSDK.login(game, new LGLoginCallback() {
            @Override
            public void onSuccess(User u) {
                user = u;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                failure = errorCode + " " + errorMsg;
            }
        });
        // The screen is started for a result and asynchronously; the test takes the intent from
        // the game and builds the activity itself.
        SdkTestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        loginIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MobileActivity.class, loginIntent).setup().get();
    }

    /** Waits for the login screen to close and hands its result back to the game. */
    private User finishLogin(final MobileActivity screen) {
        // Once the screen finishes, receiveResult delivers its result code and data to the game
        // for the same intent, and the callback is then expected to fill user or failure.
        SdkTestSupport.idleUntil(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(game).receiveResult(loginIntent, shadow.getResultCode(), shadow.getResultIntent());
        SdkTestSupport.idleUntil(() -> user != null || failure != null);
        // The failure text serves as the assertion message, so a failed login shows its code and
        // message; the method returns only a non-null user.
        assertNotNull(failure, user);
        return user;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void guestLoginReturnsTheUserAndSavesIt() {
        // A guest login has login_type "guest", AppData holds the same open_id and token, and a
        // backup with autoLogin set is written.
        User guest = finishLoginBy(R.id.visitor_login_btn);

        assertEquals("guest", guest.login_type);
        assertEquals(guest.open_id, AppData.getInstance().getOpenId());
        assertEquals(guest.token, AppData.getInstance().getToken());
        UserLoginInfo backup = AppData.getInstance().readUserFromSd(RuntimeEnvironment.getApplication());
        assertTrue(backup.autoLogin);
        assertEquals(guest.token, backup.user.token);
    }

    /**
     * Opens a fresh login screen, clicks the given button and waits for the result.
     */
    private User finishLoginBy(int button) {
        MobileActivity screen = openLogin();
        click(screen, button);
        return finishLogin(screen);
    }

    @Test
    public void nextLoginUsesTheSavedTokenOnThisDevice() {
        User first = finishLoginBy(R.id.visitor_login_btn);
        // Every guest_login request now fails with 500, so the second login must succeed without
        // it, using what the first login saved. It keeps the same open_id, and isFirstLogin is
        // false.
        server.route("/game_sdk/light_game/guest_login", r -> {
            throw new LocalServer.ApiError(500, "guest login not expected");
        });

        User again = finishLoginBy(R.id.visitor_login_btn);

        assertEquals(first.open_id, again.open_id);
        assertFalse(again.isFirstLogin);
    }

    @Test
    public void rejectedSavedTokenFallsBackToGuestLogin() {
        // A backup user with a made-up token and autoLogin on is saved before login. The guest
        // login must still produce a different token and replace the backup with it.
        User stale = new User();
        stale.token = "stale-token";
        stale.open_id = "open_stale";
        stale.login_type = "guest";
        Application app = RuntimeEnvironment.getApplication();
        AppData.getInstance().saveUserToSd(app, new UserLoginInfo(stale, true));

        User guest = finishLoginBy(R.id.visitor_login_btn);

        assertNotEquals("stale-token", guest.token);
        assertEquals("guest", guest.login_type);
        assertEquals(guest.token, AppData.getInstance().readUserFromSd(app).user.token);
    }

    @Test
    public void toutiaoLoginCompletesThroughItsEntryActivity() {
        // The button starts the entry activity named by entryClass; loginThroughEntry checks that
        // class and lets the activity complete the login.
        assertEquals("toutiao", loginThroughEntry(R.id.tt_login_btn, TTLoginEntryActivity.class).login_type);
    }

    @Test
    public void douyinLoginCompletesThroughItsEntryActivity() {
        assertEquals("douyin", loginThroughEntry(R.id.dy_login_btn, TikTokLoginEntryActivity.class).login_type);
    }

    /** A player signs in with Douyin on the login screen that LGSDK.login opens over the game; returns once it closes. */
    public static void signInWithDouyin(Activity game) {
        // With no callback, the started screen is read with peekNextStartedActivity. Only create
        // is needed on the entry activity for the login to complete and the screen to finish.
        LGSDK.login(game, null);
        SdkTestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        click(screen, R.id.dy_login_btn);
        Robolectric.buildActivity(TikTokLoginEntryActivity.class, shadowOf(screen).getNextStartedActivity()).create();
        SdkTestSupport.idleUntil(screen::isFinishing);
    }

    private User loginThroughEntry(int button, Class<? extends Activity> entryClass) {
        MobileActivity screen = openLogin();
        click(screen, button);
        // The login button itself starts the entry activity; the test checks its class and builds
        // it from that intent.
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(entryClass.getName(), answer.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(entryClass, answer).create().get();
        // Creating the entry activity is enough for it to finish, handing the login back to the
        // screen.
        assertTrue(entry.isFinishing());
        return finishLogin(screen);
    }

    @Test
    public void smsLoginWithAreaCodeSignsInAndAWrongCodeShowsTheError() {
        final MobileActivity screen = openLogin();
        click(screen, R.id.sms_login_btn);
        // The SMS page and the area list appear asynchronously, so their views are waited for
        // before use.
        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.lg_sms_area_code) != null);
        click(screen, R.id.lg_sms_area_code);
        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.lg_ll_area_select_root) != null);
        ViewGroup areas = screen.findViewById(R.id.lg_ll_area_select_root);
        // Clicks the row whose number text is +852; the list then closes and the area field shows
        // it.
        for (int i = 0; i < areas.getChildCount(); i++) {
            View item = areas.getChildAt(i);
            if ("+852".equals(((TextView) item.findViewById(R.id.lg_area_tv_number)).getText().toString())) {
                item.performClick();
            }
        }
        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.lg_ll_area_select_root) == null);
        assertEquals("+852", ((TextView) screen.findViewById(R.id.lg_sms_area_code)).getText().toString());

        ((EditText) screen.findViewById(R.id.lg_sms_phone)).setText("91234567");
        click(screen, R.id.lg_sms_send_code);
        final LoginRoutes routes = LoginRoutes.of(server);
        // The server stores the sent code under area code plus number, +85291234567. The send
        // button is disabled once the request has gone out.
        SdkTestSupport.idleUntil(() -> routes.smsCode("+85291234567") != null
                && !screen.findViewById(R.id.lg_sms_send_code).isEnabled());
        String code = routes.smsCode("+85291234567");

        EditText codeInput = screen.findViewById(R.id.lg_input_verify_code_edit_text);
        // A wrong code that cannot equal the real one: 1111 if the real code is 0000, otherwise
        // 0000. The error appears once the code is entered, with no button pressed.
        codeInput.setText("0000".equals(code) ? "1111" : "0000");
        final TextView error = screen.findViewById(R.id.lg_sms_error);
        SdkTestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", error.getText().toString());

        // Entering the right code completes the login with no further click. The user is a
        // cloud_phone login whose mobile includes the area code.
        codeInput.setText(code);
        User phoneUser = finishLogin(screen);
        assertEquals("cloud_phone", phoneUser.login_type);
        assertEquals("+85291234567", phoneUser.mobile);
    }

    @Test
    public void aThirdCodeRequestAsksForTheCaptcha() {
        final MobileActivity screen = openLogin();
        click(screen, R.id.sms_login_btn);
        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.lg_sms_phone) != null);
        ((EditText) screen.findViewById(R.id.lg_sms_phone)).setText("13800138000");
        final TextView send = screen.findViewById(R.id.lg_sms_send_code);
        // Two sends, each clearing the button text and waiting for it to be set again as the sign
        // that the request came back; the third send brings up the captcha.
        for (int i = 0; i < 2; i++) {
            send.setText("");
            send.performClick();
            SdkTestSupport.idleUntil(() -> send.getText().length() > 0);
        }
        final View captchaLayout = screen.findViewById(R.id.lg_sms_captcha_layout);
        send.performClick();
        SdkTestSupport.idleUntil(() -> captchaLayout.getVisibility() == View.VISIBLE);

        final TextView captcha = screen.findViewById(R.id.lg_sms_captcha);
        final String first = captcha.getText().toString();
        // Clicking the captcha fetches a new one, and the wait ends once its text changes.
        captcha.performClick();
        SdkTestSupport.idleUntil(() -> !first.equals(captcha.getText().toString()));
        ((EditText) screen.findViewById(R.id.lg_sms_captcha_input)).setText(captcha.getText());
        // Sending again with the shown captcha typed in hides the captcha layout.
        send.performClick();
        SdkTestSupport.idleUntil(() -> captchaLayout.getVisibility() == View.GONE);
    }

    @Test
    public void agreementLinkOpensTheBrowser() {
        MobileActivity screen = openLogin();
        click(screen, R.id.btn_user_agreement);
        // The link is started from the application context, not the login screen. It opens
        // InitActivity with an extra_url under the server's dealNew page.
        SdkTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("extra_url").startsWith(server.url() + "/game_sdk/fe/dealNew?"));
    }
}
