/*
 * Checks what happens when the login entry activity is created from an intent that carries no
 * login answer. The pending login started through loginWithToutiao must fail with code -202 and
 * the fixed message, the activity must finish, and LoginManager must drop its stored callback.
 * Only create() runs on the activity, so all of this has to happen during onCreate.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.content.Intent;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.sdk.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TTLoginEntryActivityTest {

    /**
     * Holds "code msg" on failure, or "success" followed by the auth code, so one comparison shows
     * which path ran.
     */
    private String failure;

    @Test
    public void anIntentWithoutAnAnswerFailsThePendingLogin() {
        SdkTestSupport.initSdk();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().loginWithToutiao(game, new LoginManager.LoginCallback() {
            @Override
            public void onFail(int code, String msg) {
                failure = code + " " + msg;
            }

            @Override
            public void onSuccess(String authCode) {
                failure = "success " + authCode;
            }
        });

        // The intent names only the activity class and has no extras.
        Activity entry = Robolectric.buildActivity(TTLoginEntryActivity.class,
                new Intent(game, TTLoginEntryActivity.class)).create().get();

        assertEquals("-202 系统错误，请稍后再试", failure);
        assertTrue(entry.isFinishing());
        assertNull(LoginManager.getInstance().getTtCallback());
    }
}
