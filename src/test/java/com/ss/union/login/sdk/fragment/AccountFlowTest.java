/*
 * Drives the account screens the way a game does, through LGSDK.login, switchAccount and
 * bindVisitor. open calls the entry point with the game activity and a callback that records user
 * or failure. It then takes the intent the game was asked to start for a result and builds that
 * MobileActivity under Robolectric. Tests click the screen's views until it finishes, and finish
 * passes the screen's result code and intent back to the game so the callback fires. Third-party
 * ways are completed by building the entry activity the screen starts. SMS ways type the code
 * LoginRoutes recorded for the number. The carrier tests re-init the SDK with a SIM set on the
 * TelephonyManager shadow, and two tests drive the nickname dialog.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.R;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.LGOneKeyLoginConfig;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.dispatch.DialogPages;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Switching and binding accounts as a game starts them (LGSDK.switchAccount / bindVisitor): the
 * guest warning, each way of the switch screen, the remembered phone, binding a guest, and the
 * one-key pages with the carrier stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    private LocalServer server;
    private Activity game;
    /**
     * The intent of the screen most recently opened; finish hands it back so the game can match
     * the result to its request.
     */
    private Intent screenIntent;
    /**
     * Set by the login callback and cleared by open; finish waits until user or failure is
     * non-null.
     */
    private User user;
    private String failure;

    @Before
    public void setUp() {
        com.bytedance.sdk.account.platform.b.c.a(RuntimeEnvironment.getApplication(), null);
        server = SdkTestSupport.initSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        com.bytedance.sdk.account.platform.b.c.a(RuntimeEnvironment.getApplication(), null);
    }

    /** Starts the SDK again, as a game that gives carrier keys for China Mobile, with a SIM inserted. */
    private void initWithCarrier(String simOperator, String number) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The operator and line number are read when the SDK inits. The test using "46000" expects
        // the one-key pages with the number masked as "139****4444", while the one using "46001"
        // gets the normal pages.
        shadowOf(telephony).setSimOperator(simOperator);
        shadowOf(telephony).setLine1Number(number);
        LGOneKeyLoginConfig keys = new LGOneKeyLoginConfig();
        keys.mCMAppId = "cm_id";
        keys.mCMAppKey = "cm_key";
        SdkTestSupport.startServer();
        // Re-inits with one-key keys on the usual test config, then waits for init to report
        // success before any screen opens.
        LGSDK.init(RuntimeEnvironment.getApplication(), SdkTestSupport.configBuilder().oneKeyLogin(keys).build());
        SdkTestSupport.idleUntil(LGSDK::isSdkInitSuccess);
    }

    /**
     * Matches the shape of the LGSDK entry points, so LGSDK::login, ::switchAccount and
     * ::bindVisitor can be passed straight in.
     */
    private interface Opening {
        void open(Activity game, LGLoginCallback callback);
    }

    private MobileActivity open(Opening opening) {
        // Cleared before each open so finish waits for this screen's outcome, not one left from an
        // earlier screen.
        user = null;
        failure = null;
        opening.open(game, new LGLoginCallback() {
            @Override
            public void onSuccess(User u) {
                user = u;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                failure = errorCode + " " + errorMsg;
            }
        });
        // peek leaves the intent queued, and the get on the next line consumes it, so a later open
        // cannot pick up a stale one.
        SdkTestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        screenIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MobileActivity.class, screenIntent).setup().get();
    }

    /** Waits for the screen to close and hands its result to the game; the user, or null. */
    private User finish(final MobileActivity screen) {
        // Waits until the screen calls finish, so its result code and result intent are set before
        // they are read.
        SdkTestSupport.idleUntil(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(game).receiveResult(screenIntent, shadow.getResultCode(), shadow.getResultIntent());
        // Waits for the callback, which runs after the game receives the result. It returns null
        // when the outcome was a failure.
        SdkTestSupport.idleUntil(() -> user != null || failure != null);
        return user;
    }

    private static void click(final Activity activity, final int id) {
        // Pages appear after asynchronous steps, so the click waits until the view exists and is
        // shown.
        SdkTestSupport.idleUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
    }

    private User loginAsGuest() {
        MobileActivity screen = open(LGSDK::login);
        click(screen, R.id.visitor_login_btn);
        return finish(screen);
    }

    /** The switch screen with every way, reached as a user gets there without a carrier. */
    private MobileActivity openSwitchScreen() {
        MobileActivity screen = open(LGSDK::switchAccount);
        // A signed-in guest first sees a warning page, and btn_switch continues past it. Other
        // users go straight to the next page.
        if (AppData.getInstance().isGuestLogin()) {
            click(screen, R.id.btn_switch);
        }
        // lg_normal_other moves from the short page to the one listing every way.
        click(screen, R.id.lg_normal_other);
        return screen;
    }

    private User completeThroughEntry(MobileActivity screen, int button, Class<? extends Activity> entry) {
        click(screen, button);
        // The entry activity is started with a plain start, not for a result, so it is read with
        // getNextStartedActivity. Its class must match the expected entry.
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(entry.getName(), answer.getComponent().getClassName());
        // Creating the entry activity with the screen's intent completes the third-party login,
        // after which the screen closes.
        Robolectric.buildActivity(entry, answer).create();
        return finish(screen);
    }

    private User completeSms(final MobileActivity screen, String phone) {
        // Waits for the phone field, types the number, asks for a code, and waits until
        // LoginRoutes has one for "+86" plus the number.
        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.lg_sms_phone) != null);
        ((EditText) screen.findViewById(R.id.lg_sms_phone)).setText(phone);
        click(screen, R.id.lg_sms_send_code);
        final LoginRoutes routes = LoginRoutes.of(server);
        SdkTestSupport.idleUntil(() -> routes.smsCode("+86" + phone) != null);
        ((EditText) screen.findViewById(R.id.lg_input_verify_code_edit_text)).setText(routes.smsCode("+86" + phone));
        return finish(screen);
    }

    @Test
    public void aGuestIsWarnedBeforeSwitching() {
        User guest = loginAsGuest();

        MobileActivity screen = open(LGSDK::switchAccount);
        // Declining at the guest warning cancels with -1004, and the guest stays the current user.
        click(screen, R.id.btn_un_switch);
        assertNull(finish(screen));
        assertEquals("-1004 取消切换帐号", failure);
        assertEquals(guest.open_id, AppData.getInstance().getOpenId());

        screen = open(LGSDK::switchAccount);
        click(screen, R.id.btn_switch);
        // Closing the switch page after passing the warning also ends with no user.
        click(screen, R.id.lg_normal_close);
        assertNull(finish(screen));
    }

    @Test
    public void switchesByEachWayOfTheSwitchScreen() {
        User guest = loginAsGuest();

        // A Toutiao login gives a different open id from the guest, with login_type "toutiao".
        User toutiao = completeThroughEntry(openSwitchScreen(), R.id.tt_login_btn, TTLoginEntryActivity.class);
        assertEquals("toutiao", toutiao.login_type);
        assertNotEquals(guest.open_id, toutiao.open_id);

        User douyin = completeThroughEntry(openSwitchScreen(), R.id.dy_login_btn, TikTokLoginEntryActivity.class);
        assertEquals("douyin", douyin.login_type);

        MobileActivity screen = openSwitchScreen();
        click(screen, R.id.sms_login_btn);
        User phone = completeSms(screen, "13800001111");
        assertEquals("+8613800001111", phone.mobile);
        // The SMS account becomes the current user in AppData.
        assertEquals(phone.open_id, AppData.getInstance().getOpenId());
    }

    @Test
    public void quickLoginOnTheRememberedPhone() {
        MobileActivity screen = openSwitchScreen();
        click(screen, R.id.sms_login_btn);
        User phone = completeSms(screen, "13800002222");
        // Switching to Douyin after the SMS login leaves the phone remembered for the next switch.
        completeThroughEntry(openSwitchScreen(), R.id.dy_login_btn, TikTokLoginEntryActivity.class);

        // No guest is signed in here, so openSwitchScreen skips the warning click.
        MobileActivity quick = openSwitchScreen();
        click(quick, R.id.sms_login_btn);
        // btn_login on the quick page signs back in to the remembered phone without a code.
        click(quick, R.id.btn_login);
        assertEquals("+8613800002222", ((TextView) quick.findViewById(R.id.phone)).getText().toString());
        User again = finish(quick);

        assertEquals(phone.open_id, again.open_id);
        // A switch by this way reports "switch_account" as the result_code extra.
        assertEquals("switch_account", shadowOf(quick).getResultIntent().getStringExtra("result_code"));
    }

    @Test
    public void bindingAGuestKeepsItsOpenId() {
        User guest = loginAsGuest();

        MobileActivity screen = open(LGSDK::bindVisitor);
        click(screen, R.id.lg_normal_other);
        // Binding through Toutiao keeps the guest's open id and reports "visitor_bind".
        User bound = completeThroughEntry(screen, R.id.tt_bind_btn, TTLoginEntryActivity.class);
        assertEquals(guest.open_id, bound.open_id);
        assertEquals("toutiao", bound.login_type);
        assertEquals("visitor_bind", shadowOf(screen).getResultIntent().getStringExtra("result_code"));

        screen = open(LGSDK::bindVisitor);
        click(screen, R.id.lg_normal_sms);
        User phone = completeSms(screen, "13800003333");
        assertEquals(guest.open_id, phone.open_id);
        // Binding by SMS also keeps the guest's open id, and the login type becomes "cloud_phone".
        assertEquals("cloud_phone", phone.login_type);
    }

    @Test
    public void oneKeyLoginBindAndSwitchWithTheCarrier() {
        initWithCarrier("46000", "13900004444");
        MobileActivity screen = open(LGSDK::login);
        // With a carrier, login opens on the one-key page. Other account, then the normal guest
        // button, gives a guest.
        click(screen, R.id.lg_onekey_other_account);
        click(screen, R.id.lg_normal_guest);
        User guest = finish(screen);

        screen = open(LGSDK::bindVisitor);
        // The one-key bind page shows the masked line number and the carrier's text, and binds
        // that number to the guest.
        click(screen, R.id.lg_onekey_login_btn);
        assertEquals("139****4444", ((TextView) screen.findViewById(R.id.lg_onekey_phone)).getText().toString());
        assertEquals("中国移动提供认证服务", ((TextView) screen.findViewById(R.id.lg_onekey_carrier)).getText().toString());
        User bound = finish(screen);
        assertEquals(guest.open_id, bound.open_id);
        assertEquals("+8613900004444", bound.mobile);

        // Switches away to Douyin, so the one-key switch that follows has to return to the bound
        // phone account.
        completeThroughEntry(openSwitchScreenFromOneKey(), R.id.dy_login_btn, TikTokLoginEntryActivity.class);
        screen = open(LGSDK::switchAccount);
        click(screen, R.id.lg_onekey_login_btn);
        // The one-key switch and a later one-key login both land on the open id that was bound to
        // the phone.
        assertEquals(guest.open_id, finish(screen).open_id);

        screen = open(LGSDK::login);
        click(screen, R.id.lg_onekey_login_btn);
        assertEquals(guest.open_id, finish(screen).open_id);
    }

    /**
     * Starting from the one-key page, lg_onekey_other_account leads to the normal pages, then
     * lg_normal_other lists every way.
     */
    private MobileActivity openSwitchScreenFromOneKey() {
        MobileActivity screen = open(LGSDK::switchAccount);
        click(screen, R.id.lg_onekey_other_account);
        click(screen, R.id.lg_normal_other);
        return screen;
    }

    @Test
    public void withoutACarrierAnswerTheNormalPagesShow() {
        // The test expects this operator to yield the normal pages, so the guest button is on the
        // first page shown.
        initWithCarrier("46001", "13000005555");
        MobileActivity screen = open(LGSDK::login);
        click(screen, R.id.lg_normal_guest);
        assertEquals("guest", finish(screen).login_type);
    }

    private String toastText() {
        // Reads the latest toast through the SDK's own toast layout, whose text view is
        // lg_common_toast_content.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.lg_common_toast_content)).getText().toString();
    }

    @Test
    public void nicknameIsFilledCheckedAndSaved() throws Exception {
        User guest = loginAsGuest();
        final boolean[] completed = {false};
        // Opens the nickname dialog on the game activity, and the callback marks completion.
        // DialogPages finds the dialog's views by name.
        OperationDispatch.DispatchActions.showUpdateNickName(game, "nick_name_login", () -> completed[0] = true);
        SdkTestSupport.idleUntil(() -> DialogPages.page(game) != null);
        final EditText input = (EditText) DialogPages.view(game, "lg_input_nick_et");
        // The field starts filled with the guest's current nickname.
        assertEquals(guest.nick_name, input.getText().toString());

        input.setText("");
        DialogPages.view(game, "lg_nick_name_confirm").performClick();
        assertEquals("昵称不能为空", toastText());
        input.setText("ab c!");
        DialogPages.view(game, "lg_nick_name_confirm").performClick();
        assertEquals("昵称只能由中文、字母和数字组成", toastText());
        input.setText("一二三四五六七八");
        // The input keeps at most seven characters: eight were typed and only seven remain.
        assertEquals("一二三四五六七", input.getText().toString());

        DialogPages.view(game, "lg_nick_name_random_btn").performClick();
        // The random button fills a name beginning with "玩家", once the reply has arrived.
        SdkTestSupport.idleUntil(() -> input.getText().toString().startsWith("玩家"));
        String nickname = input.getText().toString();
        DialogPages.view(game, "lg_nick_name_confirm").performClick();
        SdkTestSupport.idleUntil(() -> completed[0]);

        assertEquals("修改成功", toastText());
        assertEquals(nickname, AppData.getInstance().getUser().nick_name);
        // Loading the user again by open id still gives the new nickname, and the server account
        // holds it too.
        AppData.getInstance().loadUser(guest.open_id);
        assertEquals(nickname, AppData.getInstance().getUser().nick_name);
        assertEquals(nickname, LoginRoutes.of(server).account(guest.token, guest.open_id).getString("nickname"));
    }

    @Test
    public void aNicknameTheServerRefusesLeavesTheDialogOpenWithItsMessage() {
        loginAsGuest();
        final boolean[] completed = {false};
        OperationDispatch.DispatchActions.showUpdateNickName(game, "nick_name_login", () -> completed[0] = true);
        SdkTestSupport.idleUntil(() -> DialogPages.page(game) != null);
        // After the reset, the confirm fails. The test expects the server's message "login token
        // invalid" as the toast.
        server.reset();

        DialogPages.view(game, "lg_nick_name_confirm").performClick();
        SdkTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null && "login token invalid".equals(toastText()));
        assertFalse(completed[0]);
        // On that failure the completion callback does not run, and the dialog stays open.
        assertNotNull(DialogPages.page(game));
    }

    @Test
    public void closingTheBindPageTellsTheGameItWasCancelled() {
        User guest = loginAsGuest();
        MobileActivity screen = open(LGSDK::bindVisitor);
        click(screen, R.id.lg_normal_other);
        // btn_close on the bind page cancels the bind.
        click(screen, R.id.btn_close);

        assertNull(finish(screen));
        // The game gets -1004 with the cancel-bind message, while the guest stays signed in with
        // its open id and guest login type.
        assertEquals("-1004 取消绑定", failure);
        assertEquals("guest", AppData.getInstance().getLoginType());
        assertEquals(guest.open_id, AppData.getInstance().getOpenId());
    }
}
