/*
 * Starts real-name verification with LGSDK.realNameAuth and fills its ID form, against a local
 * server that checks the ID and stores results. Each test picks its login mode through initSdk.
 * With LOGIN_NORMAL, signIn makes a user current and the screen opens on a chooser whose button
 * leads to the form. With NO_USE_LOGIN, the form is shown at once for the device. submit clicks
 * the form's button and waits until either the callback has written result or the card error is
 * shown.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.R;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.stub.server.LocalServer;
import com.ss.union.stub.server.LoginRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Real-name verification as the game starts it (LGSDK.realNameAuth), for a signed-in user and for
 * a device, against the local server that checks the ID number.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
    /**
     * The server accepts both IDs; in the tests below ADULT_ID yields adult=true and MINOR_ID
     * adult=false.
     */
    static final String ADULT_ID = "11010519491231002X";
    static final String MINOR_ID = "110105201501010017";

    private LocalServer server;
    private Activity game;
    /**
     * Holds "identified/adult" from onSuccess, e.g. "true/false", or "fail " plus the error code;
     * it stays null until a callback has run.
     */
    private String result;

    @Before
    public void setUp() {
        // Only the server is started here; each test initialises the SDK itself so that the login
        // mode can differ.
        server = SdkTestSupport.startServer();
        // Every test starts with the same realname.now value, taken from
        // RealNameAntiAddictionTest.at(10, 0).
        server.store.put("realname.now", com.ss.union.sdk.realname.RealNameAntiAddictionTest.at(10, 0));
    }

    @After
    public void tearDown() {
        LoginRoutes.register(server);
    }

    /** Inits the SDK as the game does, with its login mode. */
    public static Activity initSdk(LocalServer server, int loginMode) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the privacy-policy flag is stored before LGSDK.init
        // runs.
        app.getSharedPreferences("lg_init_config", 0).edit().putBoolean("key_is_agree_privacy_policy", true).commit();
        shadowOf(app).grantPermissions(SdkTestSupport.DEFAULT_PERMISSIONS);
        LGSDK.init(app, SdkTestSupport.configBuilder().loginMode(loginMode).build());
        // init is asynchronous; the game activity is built only after isSdkInitSuccess returns
        // true.
        SdkTestSupport.idleUntil(LGSDK::isSdkInitSuccess);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Makes a user current through AppData without any server request. The token is derived from
     * the id, e.g. "open_adult" gives "token_open_adult".
     */
    public static User signIn(String openId) {
        User user = new User();
        user.open_id = openId;
        user.token = "token_" + openId;
        user.login_type = "douyin";
        user.nick_name = "player";
        AppData.getInstance().updateUser(user, true);
        return user;
    }

    /** Opens the game's real-name call and returns its screen. */
    private MobileActivity openRealName() {
        LGSDK.realNameAuth(game, new LGRealNameAuthCallback() {
            @Override
            public void onSuccess(boolean identified, boolean adult) {
                result = identified + "/" + adult;
            }

            @Override
            public void onFail(LGException e) {
                result = "fail " + e.getCode();
            }
        });
        // The intent is read at once with no wait, so realNameAuth must start the screen before it
        // returns.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    static void fillForm(Activity screen, String name, String id) {
        ((EditText) screen.findViewById(R.id.lg_rl_name_et)).setText(name);
        ((EditText) screen.findViewById(R.id.lg_rl_card_et)).setText(id);
    }

    private void submit(MobileActivity screen) {
        screen.findViewById(R.id.lg_submit_fl).performClick();
        // A server refusal leaves result null and shows the card error instead, so either one ends
        // the wait.
        SdkTestSupport.idleUntil(() -> result != null || screen.findViewById(R.id.lg_card_error_tv).getVisibility() == View.VISIBLE);
    }

    private static void openFormFromChooser(MobileActivity screen) {
        // For a signed-in user the screen opens on a chooser. This button leads to the form, and
        // idling the main looper lets the switch happen.
        screen.findViewById(R.id.lg_sdk_common_weakness_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInAdultIsVerifiedAndPasses() {
        game = initSdk(server, LGConfig.LoginMode.LOGIN_NORMAL);
        signIn("open_adult");
        MobileActivity screen = openRealName();
        openFormFromChooser(screen);
        // The ID is entered with a space after its first six characters, and the form still
        // accepts it.
        fillForm(screen, "张三", ADULT_ID.substring(0, 6) + " " + ADULT_ID.substring(6));

        submit(screen);

        assertEquals("true/true", result);
        assertTrue(AppData.getInstance().getUser().is_identify_validated);
        assertTrue(AppData.getInstance().getUser().is_adult);
        assertTrue(screen.isFinishing());
        // After an adult passes, three hours of main-looper time must produce no anti-addiction
        // results.
        com.ss.union.sdk.realname.RealNameAntiAddictionTest.Recorder recorder = com.ss.union.sdk.realname.RealNameAntiAddictionTest.recordAntiAddiction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertTrue(recorder.results.isEmpty());
    }

    @Test
    public void deviceMinorIsVerifiedAndTheServerRemembersIt() {
        // In NO_USE_LOGIN mode the form is shown directly, without the chooser.
        game = initSdk(server, LGConfig.LoginMode.NO_USE_LOGIN);
        MobileActivity screen = openRealName();
        fillForm(screen, "李四", MINOR_ID);

        submit(screen);

        assertEquals("true/false", result);
        result = null;
        // A later query returns the same result, which the server stored for the device.
        LGSDK.getRealNameResult(new LGRealNameAuthCallback() {
            @Override
            public void onSuccess(boolean identified, boolean adult) {
                result = identified + "/" + adult;
            }

            @Override
            public void onFail(LGException e) {
                result = "fail " + e.getCode();
            }
        });
        SdkTestSupport.idleUntil(() -> result != null);
        assertEquals("true/false", result);
    }

    @Test
    public void malformedIdShowsTheErrorAndSendsNothing() {
        game = initSdk(server, LGConfig.LoginMode.LOGIN_NORMAL);
        signIn("open_typo");
        MobileActivity screen = openRealName();
        openFormFromChooser(screen);
        fillForm(screen, "张三", ADULT_ID);
        // A full-length valid ID enables submit, and one character short disables it.
        assertTrue(screen.findViewById(R.id.lg_submit_fl).isEnabled());
        fillForm(screen, "张三", ADULT_ID.substring(0, 17));
        assertFalse(screen.findViewById(R.id.lg_submit_fl).isEnabled());
        // A full-length value the form rejects as malformed shows the format error and keeps
        // submit disabled. Clicking submit then sends nothing: there is no result and no
        // verification stored under realname.verified.user: plus the open id.
        fillForm(screen, "张三", "1101051949123X0021");

        TextView error = screen.findViewById(R.id.lg_card_error_tv);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("填写格式不正确", error.getText().toString());
        assertFalse(screen.findViewById(R.id.lg_submit_fl).isEnabled());
        screen.findViewById(R.id.lg_submit_fl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result);
        assertFalse(server.store.containsKey("realname.verified.user:open_typo"));
    }

    @Test
    public void wrongCheckDigitIsRefusedByTheServer() {
        game = initSdk(server, LGConfig.LoginMode.LOGIN_NORMAL);
        signIn("open_check");
        MobileActivity screen = openRealName();
        openFormFromChooser(screen);
        // This ID passes the form's own check, but the server refuses it; the card error shows the
        // refusal and the user stays unverified.
        fillForm(screen, "张三", "110105194912310021");

        submit(screen);

        assertEquals("身份证号不合法", ((TextView) screen.findViewById(R.id.lg_card_error_tv)).getText().toString());
        assertNull(result);
        assertFalse(AppData.getInstance().getUser().is_identify_validated);
    }

    @Test
    public void chooserOffersTheFormWhoseBackReturnsToItAndTheLoginPages() {
        game = initSdk(server, LGConfig.LoginMode.LOGIN_NORMAL);
        signIn("open_chooser");
        MobileActivity screen = openRealName();
        // The chooser's button that opens the form reads 继续实名.
        assertEquals("继续实名", ((TextView) screen.findViewById(R.id.lg_sdk_common_weakness_btn)).getText().toString());

        openFormFromChooser(screen);
        View back = screen.findViewById(R.id.lg_real_name_iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Back on the form returns to the chooser, where the card field no longer exists. The
        // chooser's other button opens the account-binding page.
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(screen.findViewById(R.id.lg_rl_card_et));
        screen.findViewById(R.id.lg_sdk_common_enhance_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("绑定帐号", ((TextView) screen.findViewById(R.id.lg_normal_title)).getText().toString());
    }

    @Test
    public void guestRefusedWithoutRealNameGetsTheChooser() {
        game = initSdk(server, LGConfig.LoginMode.LOGIN_NORMAL);
        // A guest_login refusal with code 50000 makes the login screen show a dialog whose text is
        // the guest-create-fail real-name string.
        server.route("/game_sdk/light_game/guest_login", r -> {
            throw new LocalServer.ApiError(50000, "real name first");
        });
        // The callbacks are left empty because the test checks only the dialog.
        LGSDK.login(game, new LGLoginCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
        SdkTestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        screen.findViewById(R.id.visitor_login_btn).performClick();

        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.lg_sdk_common_dialog_tv_content) != null);
        assertEquals(screen.getString(R.string.lg_login_and_real_name_dialog_description_guest_create_fail),
                ((TextView) screen.findViewById(R.id.lg_sdk_common_dialog_tv_content)).getText().toString());
    }
}
