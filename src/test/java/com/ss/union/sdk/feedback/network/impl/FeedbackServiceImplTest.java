/*
 * Checks that the feedback service passes server-side failures to its callback as an error code
 * and message, not as success. A signed-in user is set up first. Each request then runs
 * asynchronously, and the test idles until the Result callback has recorded an outcome before
 * comparing it with the server's code and message.
 */
package com.ss.union.sdk.feedback.network.impl;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.feedback.bean.FeedbackThread;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ss.union.game.sdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedbackServiceImplTest {

    /**
     * Records the callback as one string, either "success" or the code and message joined by a
     * space, so a single comparison covers both paths; null means no callback has arrived yet.
     */
    private static class Result<T> implements LGSimpleHttpRequestCallback<T> {
        String outcome;

        public void onSuccess(T data) {
            outcome = "success";
        }

        public void onError(int code, String message) {
            outcome = code + " " + message;
        }
    }

    @Test
    public void reportsServerErrorsToCallback() throws Exception {
        SdkTestSupport.initSdk();
        // Both requests below run under this signed-in player.
        AppData.getInstance().updateUser(User.parseUser(new JSONObject()
                .put("open_id", "player2").put("auto_login_token", "token2")), true);
        final Result<FeedbackThread> unknownThread = new Result<>();
        // The local server does not know thread 42, so it answers with error code 4 and the
        // message "no such thread".
        new FeedbackServiceImpl().getThreadDetail(42, unknownThread);
        idleUntil(() -> unknownThread.outcome != null);
        assertEquals("4 no such thread", unknownThread.outcome);

        final Result<Boolean> emptyMessage = new Result<>();
        // An empty reply body is refused with code 2, and the test expects that code rather than a
        // thread error.
        new FeedbackServiceImpl().replyToThread(42, "", null, emptyMessage);
        idleUntil(() -> emptyMessage.outcome != null);
        assertEquals("2 content is missing", emptyMessage.outcome);
    }
}
