/*
 * Tests the redeem-code service under Robolectric with a user written straight into AppData. Both
 * callbacks add to one shared list: the code's text or "redeemed" on success, and the error number
 * on failure. next() idles the looper until an entry exists and removes the oldest one. Each
 * request therefore gets its answer before the next one goes out.
 */
package com.ss.union.sdk.redeemcode;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedeemCodeServiceImplTest {
    private final List<Object> results = new ArrayList<>();

    private final RedemptionCodeService.LGRedemptionCodeInquireCallback inquired = new RedemptionCodeService.LGRedemptionCodeInquireCallback() {
        @Override
        public void onSuccess(String code) {
            results.add(code);
        }

        @Override
        public void onFail(int code, String message) {
            results.add(code);
        }
    };

    private final RedemptionCodeService.LGRedemptionCodeConfirmCallback confirmed = new RedemptionCodeService.LGRedemptionCodeConfirmCallback() {
        @Override
        public void onSuccess() {
            results.add("redeemed");
        }

        @Override
        public void onFail(int code, String message) {
            results.add(code);
        }
    };

    @Before
    public void signIn() {
        SdkTestSupport.initSdk();
        User user = new User();
        user.open_id = "player1";
        user.token = "token1";
        // Signs the player in by writing a user with open id and token into AppData, with no login
        // flow.
        AppData.getInstance().updateUser(user, true);
    }

    private Object inquire(String code) {
        RedeemCodeServiceImpl.getInstance().inquireRedeemCode(code, inquired);
        return next();
    }

    private Object confirm(String code) {
        RedeemCodeServiceImpl.getInstance().confirmRedeemCode(code, confirmed);
        return next();
    }

    /**
     * Waits for an entry, then removes it, so the list is empty again for the next request.
     */
    private Object next() {
        SdkTestSupport.idleUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void codeIsLookedUpAndRedeemedOnce() {
        assertEquals("100 gold", inquire("WELCOME2026"));
        assertEquals("redeemed", confirm("WELCOME2026"));
        // The stub server refuses a second confirm of a code already redeemed, with 10002.
        assertEquals("the server's refusal", 10002, confirm("WELCOME2026"));
    }

    @Test
    public void emptyCodeAndNoNetworkFailBeforeAnyRequest() {
        // Empty and null codes both fail with 3 and never reach the server.
        assertEquals(3, inquire(""));
        assertEquals(3, confirm(null));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, inquire fails with 4 and confirm with 1.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(4, inquire("VIP888"));
        assertEquals(1, confirm("VIP888"));
    }
}
