/*
 * Exercises mail fetching and acknowledgement against the local stub server. Each callback appends
 * its outcome to the shared results list: the mail array, "acked", or the failure code. next()
 * idles until an entry arrives and removes it, so each helper returns its own call's outcome. One
 * test reads two mails, acknowledges the first, and sees it gone. The other walks through failure
 * codes for no init, no user, an empty id list, a reply signed with another key, and an empty
 * token.
 */
package com.ss.union.sdk.mail;

import android.content.Context;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.mail.api.MailApi;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class MailManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Works as a queue shared by both callbacks and drained by next().
     */
    private final List<Object> results = new ArrayList<>();

    private final MailApi.LGMailFetchCallBack fetched = new MailApi.LGMailFetchCallBack() {
        @Override
        public void onSuccess(JSONArray mails) {
            results.add(mails);
        }

        @Override
        public void onFail(int code, String message) {
            results.add(code);
        }
    };

    private final MailApi.LGMailAckCallBack acked = new MailApi.LGMailAckCallBack() {
        @Override
        public void onSuccess() {
            results.add("acked");
        }

        @Override
        public void onFail(int code, String message) {
            results.add(code);
        }
    };

    /**
     * Puts a user with a fixed open_id and the given token into AppData; an empty token is used to
     * test a player the server refuses.
     */
    private static void signIn(String token) {
        User user = new User();
        user.open_id = "player1";
        user.token = token;
        AppData.getInstance().updateUser(user, true);
    }

    private Object fetch() {
        MailManager.getInstance().fetchMail(context, fetched);
        return next();
    }

    private Object ack(int... ids) {
        MailManager.getInstance().ackMail(context, ids, acked);
        return next();
    }

    /**
     * Removing the head keeps the list empty for the next call, so a leftover entry cannot be
     * mistaken for a later result.
     */
    private Object next() {
        SdkTestSupport.idleUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void signedInPlayerFetchesSignedMailAndAckedMailDoesNotComeAgain() throws Exception {
        SdkTestSupport.initSdk();
        signIn("token1");

        JSONArray mails = (JSONArray) fetch();
        assertEquals(2, mails.length());
        assertEquals("Welcome", mails.getJSONObject(0).getString("title"));
        int read = mails.getJSONObject(0).getInt("id");

        // Acknowledges the id read from the first mail, and the next fetch must no longer return
        // it.
        assertEquals("acked", ack(read));
        JSONArray left = (JSONArray) fetch();
        assertEquals(1, left.length());
        assertNotEquals(read, left.getJSONObject(0).getInt("id"));
    }

    @Test
    public void failuresAreMappedToTheirCodes() {
        // With the server up but the SDK not initialized, both calls fail with -204.
        SdkTestSupport.startServer();
        assertEquals(-204, fetch());
        assertEquals(-204, ack(1));

        // After init but before any sign-in, both calls fail with 1.
        LocalServer server = SdkTestSupport.initSdk();
        assertEquals(1, fetch());
        assertEquals(1, ack(1));

        signIn("token1");
        // Acknowledging an empty id list fails with 5.
        assertEquals(5, ack());
        // Changing mail.salt makes the server sign its replies with a different key, and the fetch
        // then fails with 3.
        server.store.put("mail.salt", "another key");
        assertEquals("a reply signed with another key", 3, fetch());

        signIn("");
        assertEquals("the server refuses a player without a token", 4, fetch());
    }
}
