/*
 * Drives the feedback screen's photo card from start to finish. The test opens feedback, taps the
 * add tile to reach the picture picker, and answers the gallery request with a real PNG file. It
 * then waits for the card to show a second tile and compress the picture, opens the picture wall,
 * and deletes the image. The page, view and click helpers move between pages, and every step waits
 * with idleUntil because page changes and compression happen asynchronously.
 */
package com.ss.union.sdk.feedback.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragment;
import com.ss.union.sdk.feedback.picture.select.PicturePickerFragment;
import com.ss.union.sdk.feedback.picture.wall.PictureWallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.ss.union.game.sdk.SdkTestSupport.idleUntil;
import static com.ss.union.sdk.base.dispatch.DialogPages.click;
import static com.ss.union.sdk.base.dispatch.DialogPages.page;
import static com.ss.union.sdk.base.dispatch.DialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPhotoCardTest {

    @Test
    public void picksPictureFromGalleryShowsItOnWallAndDeletesIt() throws Exception {
        SdkTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperationDispatch.DispatchActions.openFeedback(activity, null);
        idleUntil(() -> page(activity) instanceof LGUserFeedbackFragment);
        AddPhotoCard card = (AddPhotoCard) view(activity, "lg_user_feedback_add_photo_card");
        LinearLayout tiles = (LinearLayout) card.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_feedback_photo_container"));
        // With no pictures, the container holds a single tile, and the test uses it as the add
        // button.
        assertEquals(1, tiles.getChildCount());

        tiles.getChildAt(0).performClick();
        idleUntil(() -> page(activity) instanceof PicturePickerFragment);
        click(activity, "lg_picture_picker_album");
        // The album button must start a GET_CONTENT request for a result; the test captures that
        // request so it can answer it the way the gallery would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // A real 20x20 PNG is written so the card gets a decodable file to load and compress.
        File picture = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file URI comes back as the picked picture, sent to the same intent that was started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Both conditions are needed: the card is back on the feedback page, and it shows the
        // picture tile plus the add tile.
        idleUntil(() -> page(activity) instanceof LGUserFeedbackFragment && tiles.getChildCount() == 2);
        assertTrue(card.containsPicture());

        final List<File> compressed = new ArrayList<>();
        // Failures are ignored here, so a failed compression leaves the list empty and the wait
        // below never sees one file.
        card.asyncWaitCompressResult(new AddPhotoCard.PhotoCompressListener() {
            @Override
            public void onCompressed(List<File> files) {
                compressed.addAll(files);
            }

            @Override
            public void onCompressFailed(List<Throwable> throwables) {
            }
        });
        idleUntil(() -> compressed.size() == 1);
        assertTrue(compressed.get(0).length() > 0);

        // The picture's tile now sits at index 0, so the same click opens the picture wall instead
        // of the picker.
        tiles.getChildAt(0).performClick();
        idleUntil(() -> page(activity) instanceof PictureWallFragment);
        // The indicator reads position over count, which is "1/1" for the single picture.
        assertEquals("1/1", ((TextView) view(activity, "lg_picture_wall_indicator")).getText().toString());
        click(activity, "lg_picture_wall_delete");
        idleUntil(() -> page(activity) instanceof LGUserFeedbackFragment);
        // Deleting the last picture returns the card to its lone add tile.
        assertFalse(card.containsPicture());
        assertEquals(1, tiles.getChildCount());
    }
}
