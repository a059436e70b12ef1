/*
 * Covers both outcomes of AppVersionUtils.downloadOrView. An http URL served by the local server
 * returns 0 and becomes one DownloadManager request. Its file sits in the app's external Downloads
 * folder and is named after the URL's last path segment. A market: URI returns -1 and is opened
 * instead as an ACTION_VIEW intent started from the given activity.
 */
package com.ss.union.sdk.article.base.util;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.stub.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppVersionUtilsTest {

    @Test
    public void aUrlIsEnqueuedWhereItsNameSaysAndWhatCannotBeDownloadedIsViewed() {
        LocalServer server = SdkTestSupport.initSdk();
        server.route("/files/update.apk", request -> "the new version");
        Application app = RuntimeEnvironment.getApplication();
        String url = server.url() + "/files/update.apk";

        // The seven-argument form is called with the application context; the test then idles
        // until the shadow records exactly one request, since the count is read through the shadow
        // rather than at once.
        assertEquals(0, AppVersionUtils.downloadOrView(url, null, app, true, null, null, false));
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        SdkTestSupport.idleUntil(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(url, request.getUri().toString());
        // "/files/update.apk" gives the file name "update.apk" under the external Downloads
        // directory; only the path parts are compared.
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").toURI().getPath(),
                request.getDestination().getPath());
        assertEquals("no notice when done", DownloadManager.Request.VISIBILITY_VISIBLE, request.getNotificationVisibility());

        String market = "market://details?id=com.demo.game";
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The four-argument form is given an Activity; -1 marks the view route, and the started
        // intent is read back from that activity's shadow.
        assertEquals(-1, AppVersionUtils.downloadOrView(market, null, game, true));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(market, view.getDataString());
    }
}
