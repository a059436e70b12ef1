/*
 * Tests several SDK views under Robolectric: the splash toast window, the draggable floating
 * button, a code cell's blinking cursor and the texture-view video layout. Most timing runs on the
 * main looper's simulated clock. DragView's image loads on another thread and is awaited with
 * idleUntil. Windows come from the shadow window manager, view ids are resolved by name at run
 * time, and private players and animators are read by reflection.
 */
package com.ss.union.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void splashToastShowsTheLogoOrTheGifForThreeSeconds() {
        SdkTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashToast.showSplashAnimation(activity);
        // Showing the toast adds a window to the activity; the last window is taken as the
        // toast's.
        View toast = lastWindow(activity);
        // The slogan text and a visible common logo identify the plain splash.
        assertEquals("欢迎进入游戏世界", ((TextView) find(toast, "welcome_slogan")).getText().toString());
        assertEquals(View.VISIBLE, find(toast, "common_logo").getVisibility());
        // After three simulated seconds the toast's window is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!windows(activity).contains(toast));

        // a game that asked for the default logo gets the animated one
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.startServer();
        // Stores privacy consent in the init preferences, then runs a second init with
        // showDefaultLogo set and waits for init to report success.
        app.getSharedPreferences("lg_init_config", 0).edit().putBoolean("key_is_agree_privacy_policy", true).commit();
        LGSDK.init(app, SdkTestSupport.configBuilder().showDefaultLogo(true).build());
        SdkTestSupport.idleUntil(LGSDK::isSdkInitSuccess);
        SplashToast.showSplashAnimation(activity);
        View gifToast = lastWindow(activity);
        GifImageView gif = (GifImageView) find(gifToast, "gif_view");
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        // The GIF drawable must decode, with one frame.
        assertEquals(1, ((GifDrawable) gif.getDrawable()).getNumberOfFrames());
    }

    @Test
    public void dragViewMovesWithTheFingerAndATapGoesBack() {
        SdkTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragView view = new DragView(activity, null, "");
        final int[] backs = {0};
        view.setBackClick(() -> backs[0]++);
        view.toDelayedShow();
        // toDelayedShow makes the view visible after a delay, and one simulated second covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view.getVisibility());
        // the button's image comes in on its own thread and lays the view out again: wait for it first
        SdkTestSupport.idleUntil(() -> view.getDrawable() != null);
        // Places the view at left 100 and top 300, so a drag can be checked against those numbers.
        view.layout(100, 300, 200, 400);

        // Two pixels across and one down from the press still count as a tap, so the back action
        // runs once.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 52, 51);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backs[0]);

        // a finger that trembles by less than the drag step is still a tap
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 53, 52);
        touch(view, MotionEvent.ACTION_MOVE, 53, 52);
        touch(view, MotionEvent.ACTION_UP, 53, 52);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, backs[0]);

        // Moving by +40 and −30 drags the view: left becomes 100 + 40 = 140 and top 300 − 30 =
        // 270, and no tap is counted.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 90, 20);
        touch(view, MotionEvent.ACTION_UP, 90, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(140, view.getLeft());
        assertEquals(270, view.getTop());
        assertEquals(2, backs[0]);

        // This update call hides the view.
        view.update(100, true, false);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void codeCellCursorStopsBlinkingWhileDetached() throws Exception {
        SdkTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CodeView cell = new CodeView(activity);
        // Turns the blinking cursor on. Selecting the cell starts the animator, which is read by
        // reflection.
        cell.initCodeView(new CodeView.Parameters().setFlickerCursor(true));
        activity.setContentView(cell);
        cell.setSelected();
        Field field = CodeView.class.getDeclaredField("animator");
        field.setAccessible(true);
        ValueAnimator blink = (ValueAnimator) field.get(cell);
        assertTrue(blink.isRunning() && !blink.isPaused());

        // Replacing the content detaches the cell and pauses the animator. Putting the cell back
        // resumes it.
        activity.setContentView(new View(activity));
        assertTrue(blink.isPaused());
        activity.setContentView(cell);
        assertTrue(blink.isRunning() && !blink.isPaused());
    }

    @Test
    public void textureVideoLayoutPlaysAgainAfterANewConfig() throws Exception {
        SdkTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both files need media info so the shadow players can prepare them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        GVideoPlayLayoutTextureView layout = new GVideoPlayLayoutTextureView(activity);
        SurfaceTexture texture = new SurfaceTexture(0);

        assertTrue(layout.config("/sdcard/a.mp4"));
        // The video is configured before the texture exists, so the texture's arrival starts
        // playback.
        layout.onSurfaceTextureAvailable(texture, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(layout).isPlaying());

        assertTrue(layout.config("/sdcard/b.mp4"));
        layout.startPlay();
        shadowOf(Looper.getMainLooper()).idle();
        // After the new config and startPlay, the player found after idling plays and holds the
        // second file as its data source.
        MediaPlayer second = player(layout);
        assertTrue(second.isPlaying());
        assertEquals(DataSource.toDataSource("/sdcard/b.mp4"), ((ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(second)).getDataSource());

        // Losing the texture clears the player, and startPlay afterwards finds none.
        layout.onSurfaceTextureDestroyed(texture);
        assertNull(player(layout));
        layout.startPlay();
    }

    @Test
    @Config(shadows = ShadowDeviceMediaPlayer.class)
    public void textureVideoLayoutReleasesAPreparingPlayerAndWaitsForTheNextTexture() throws Exception {
        SdkTestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        GVideoPlayLayoutTextureView layout = new GVideoPlayLayoutTextureView(activity);
        SurfaceTexture texture = new SurfaceTexture(0);
        layout.onSurfaceTextureAvailable(texture, 100, 100);
        assertTrue(layout.config("/sdcard/a.mp4"));
        layout.startPlay();
        // No idle has run, so this player is still preparing when reset() releases it.
        MediaPlayer preparing = player(layout);

        layout.reset();
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(preparing)).getState());
        assertNull(player(layout));
        layout.onSurfaceTextureDestroyed(texture); // with no player

        // Configured and started with no texture, playback begins once a texture is available
        // again.
        assertTrue(layout.config("/sdcard/a.mp4"));
        layout.startPlay();
        layout.onSurfaceTextureAvailable(texture, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(layout).isPlaying());
    }

    private static MediaPlayer player(GVideoPlayLayoutTextureView layout) throws Exception {
        Field field = GVideoPlayLayoutTextureView.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(layout);
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are the same, and the meta state is 0.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static View find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static List<View> windows(Activity activity) {
        // The shadow lists the windows added through the activity's window manager; lastWindow
        // takes the last entry.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
    }

    private static View lastWindow(Activity activity) {
        List<View> views = windows(activity);
        return views.get(views.size() - 1);
    }
}
