/*
 * Plays a muted, looping video from a path or URL inside a SurfaceView that the layout inflates
 * into itself. config() builds a fresh MediaPlayer for the source, and preparation waits for a
 * surface: surfaceCreated() prepares on its own, or startPlay() does it when the surface already
 * exists. One State field, shared by the caller-facing calls and the MediaPlayer and SurfaceHolder
 * callbacks, gates pause(), resume() and preparation. When the surface is destroyed, the position
 * and paused flag are kept so that the next surface rebuilds the player and continues from where
 * it stopped.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.debug.DebugLog;

public class GVideoPlayLayout extends FrameLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,SurfaceHolder.Callback{
    private MediaPlayer player;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    public static final String TAG = "GVideoPlayLayout";
    private String videoPath;
    /**
     * Saved in surfaceDestroyed(), in milliseconds, and applied with seekTo() in onPrepared();
     * zero skips the seek.
     */
    private int videoPosition;
    /**
     * Lets onPrepared() leave a rebuilt player paused when the surface went away during a pause.
     */
    private boolean pausedWhenDestroyed;
    /**
     * Cleared by the first surfaceCreated(); from then on config() releases the previous player
     * before loading a new source.
     */
    private boolean isFirstPlay = true;
    private State state = State.INIT;

    /**
     * 初始化MediaPlayer状态:
     * INIT->SURFACE_CREATED->PREPARED->PLAYING
     *                         初始可以直接播放/暂停
     *                         暂停后可以resume/stop
     */
    enum State {
        INIT(0),
        SURFACE_CREATED(1),
        PREPARED(2),
        PLAYING(3),
        PAUSED(4);
        /**
         * prepareMediaPlayer() compares this, treating every state above INIT as having a surface.
         */
        int index;

        State(int code) {
            this.index = code;
        }

    }
    public GVideoPlayLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GVideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GVideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = ResourceUtils.getInstance().getIdentifier("layout", "lg_tt_ss_video_play_layout");
        View view = inflater.inflate(layoutId, this);
        int  surfaceId = ResourceUtils.getInstance().getIdentifier("id", "surface_view");
        surfaceView = (SurfaceView) view.findViewById(surfaceId);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Returns false for an empty URL or a rejected data source; true only means the source was
     * set, since preparation runs later.
     */
    public boolean config(String videoUrl){
        DebugLog.logInfoWithPrefix("LightGameLog", "GVideoPlayLayout", "config() videoPath:" + videoUrl);
        if (!isFirstPlay) {
            reset();
        }
        if(!StringUtils.isNotEmpty(videoUrl)){
            return false;
        }
        return initMediaPlayer(videoUrl);
    }

    /**
     * Does nothing before a surface exists, in which case surfaceCreated() prepares on its own.
     */
    public void startPlay(){
        prepareMediaPlayer();
    }

    public void pause(){
        DebugLog.logInfoWithPrefix("LightGameLog",  "GVideoPlayLayout", "pause()");
        if (state == State.PLAYING && player != null) {
            player.pause();
            state = State.PAUSED;
        }
    }

    /**
     * PREPARED lasts only inside onPrepared(), so in practice this resumes from PAUSED.
     */
    public void resume(){
        DebugLog.logInfoWithPrefix("LightGameLog",  "GVideoPlayLayout", "resume(), state:" + state);
        if ((state == State.PREPARED || state == State.PAUSED) && player != null) {
            player.start();
            state = State.PLAYING;
        }
    }

    /**
     * 清空当前状态，释放mediaPlay资源
     */
    public void reset() {
        release();
        // Unlike surfaceDestroyed(), drops the saved position and paused flag, so the next source
        // plays from zero.
        videoPosition = 0;
        pausedWhenDestroyed = false;
    }

    /**
     * Playback is muted. On failure the new player is released and left null, so prepare calls do
     * nothing, while videoPath stays set for surfaceCreated() to retry.
     */
    private boolean initMediaPlayer(String videoPath) {
        try {
            this.videoPath = videoPath;
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.reset();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnPreparedListener(this);
            player.setVolume(0f, 0f);
            player.setOnSeekCompleteListener(this);
            player.setDataSource(videoPath);
            return true;
        } catch (Exception e) {
            DebugLog.logInfoWithPrefix("LightGameLog", "GVideoPlayLayout", "Exception:" + e.getMessage());
            if (player != null) {
                player.release();
                player = null;
            }
            return false;
        }
    }

    /**
     * prepareAsync() answers through onPrepared(), which sets the state and starts playback.
     */
    public void prepareMediaPlayer() {
        DebugLog.logInfoWithPrefix("LightGameLog", "GVideoPlayLayout", "prepareMediaPlayer() state:" + state);
        if (state.index < State.SURFACE_CREATED.index || player == null) {
            return;
        }
        player.setDisplay(holder);
        player.prepareAsync();//异步
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Logger.d("GVideoPlayLayout", "onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.d("GVideoPlayLayout", "onCompletion" + player.isPlaying());
        // Restarting on completion loops the video.
        player.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.d("GVideoPlayLayout", "onError what:" + what + ",extra:" + extra);
        // False marks the error as unhandled, after which MediaPlayer calls onCompletion().
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.i("GVideoPlayLayout", "onInfo");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        DebugLog.logInfoWithPrefix("LightGameLog", "GVideoPlayLayout", "onPrepared" + videoPosition);
        // Example: the surface was destroyed while paused at 5000 ms, so the rebuilt player
        // arrives here with pausedWhenDestroyed true; the state becomes PAUSED without start(),
        // seekTo(5000) restores the frame, and resume() continues from there.
        state = State.PREPARED;
        if (pausedWhenDestroyed) {
            state = State.PAUSED;
        } else {
            player.start();
            state = State.PLAYING;
        }
        if (videoPosition != 0) {
            player.seekTo(videoPosition);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        state = State.SURFACE_CREATED;
        isFirstPlay = false;
        Logger.i("GVideoPlayLayout", "surfaceCreated");
        // A player released in surfaceDestroyed() is rebuilt here from the kept videoPath.
        if(player == null && videoPath != null){
            initMediaPlayer(videoPath);
        }
        prepareMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.d("GVideoPlayLayout", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.d("GVideoPlayLayout", "surfaceDestroyed");
        // Read before release(), which rewrites the state; the position is saved only if the
        // player was playing or paused.
        pausedWhenDestroyed = state == State.PAUSED;
        if (player != null && (player.isPlaying() || pausedWhenDestroyed)) {
            videoPosition = player.getCurrentPosition();
            Logger.d("GVideoPlayLayout", "surfaceDestroyed videoPosition:" + videoPosition);
            player.stop();
        }
        release();
        // Set after release(), which would leave SURFACE_CREATED, so preparation stays blocked
        // until a new surface arrives.
        state = State.INIT;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.i("GVideoPlayLayout", "onWindowVisibilityChanged visibility:" + visibility+",getVisibility :"+getVisibility());
    }

    public void release() {
        try {
            // INIT stays: there is no surface yet, or it was destroyed
            if (state != State.INIT) {
                state = State.SURFACE_CREATED;
            }
            if (null != player) {
                // stop() sits in try so that an exception from it is logged and the finally block
                // still releases and nulls the player.
                player.stop();
            }
        } catch (Exception e) {
            Logger.e(TAG, "release() Exception:" + e.getMessage());
        } finally {
            if (null != player) {
                player.release();
                player = null;
            }
        }
    }
}
