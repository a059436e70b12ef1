/*
 * Tests GVideoPlayLayout against Robolectric's MediaPlayer shadow. Playback starts only once both
 * a surface and a configured video exist, and losing the surface or calling reset releases the
 * player. The private player field is read by reflection, to see whether a player is held and what
 * state it is in. The test file's media info is registered first, so preparing it can succeed. The
 * second test adds ShadowDeviceMediaPlayer for its preparing case.
 */
package com.ss.union.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ss.union.sdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GVideoPlayLayoutTest {

    private static final String VIDEO = "/sdcard/promo.mp4";

    @Test
    public void playsALocalFileMutedAndLoopingThenReleases() throws Exception {
        GVideoPlayLayout layout = newLayout();
        SurfaceHolder holder = holder(layout);

        // the surface appears before a video is configured: nothing to play yet
        layout.surfaceCreated(holder);
        // The surface comes first with no video configured, so no player is created.
        assertNull(player(layout));

        assertTrue(layout.config(VIDEO));
        layout.startPlay();
        // Idling runs the prepare completion, so playback starts.
        ShadowLooper.idleMainLooper();
        MediaPlayer player = player(layout);
        assertTrue(player.isPlaying());
        ShadowMediaPlayer shadow = Shadow.extract(player);
        // A left volume of 0 shows the player is muted.
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        assertEquals(DataSource.toDataSource(VIDEO), shadow.getDataSource());

        // The completion callback sets the same player playing again.
        layout.onCompletion(player);
        assertTrue(player.isPlaying());

        // Destroying the surface releases the player and clears the field.
        layout.surfaceDestroyed(holder);
        assertNull(player(layout));
        layout.startPlay(); // after release: no player, nothing happens
    }

    @Test
    @Config(shadows = ShadowDeviceMediaPlayer.class)
    public void aResetWhilePreparingReleasesThePlayerAndANewVideoWaitsForTheNextSurface() throws Exception {
        GVideoPlayLayout layout = newLayout();
        SurfaceHolder holder = holder(layout);
        layout.surfaceCreated(holder);
        assertTrue(layout.config(VIDEO));
        layout.startPlay();
        // No idle has run, so the player is still preparing when reset() arrives.
        MediaPlayer preparing = player(layout);

        layout.reset();
        // END is the shadow's state for a released player.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(preparing)).getState());
        assertNull(player(layout));
        layout.surfaceDestroyed(holder); // with no player

        // configured and started while there is no surface: it plays once the surface is back
        assertTrue(layout.config(VIDEO));
        layout.startPlay();
        layout.surfaceCreated(holder);
        ShadowLooper.idleMainLooper();
        assertTrue(player(layout).isPlaying());
    }

    /** A layout in a running activity, with the test video known to the media player. */
    private static GVideoPlayLayout newLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        // Media info with a duration of 1000 ms and a preparation delay of 0 lets the shadow
        // player accept this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new GVideoPlayLayout(activity);
    }

    private static SurfaceHolder holder(GVideoPlayLayout layout) {
        Activity activity = (Activity) layout.getContext();
        // The surface view sits inside the layout's first child. Its id is resolved by resource
        // name at run time.
        return ((SurfaceView) layout.getChildAt(0).findViewById(
                activity.getResources().getIdentifier("surface_view", "id", activity.getPackageName()))).getHolder();
    }

    private static MediaPlayer player(GVideoPlayLayout layout) throws Exception {
        // Reads the private player field; null means the layout holds no player.
        Field field = GVideoPlayLayout.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(layout);
    }
}
