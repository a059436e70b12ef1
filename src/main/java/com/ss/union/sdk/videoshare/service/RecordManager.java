/*
 * Coordinates one screen recording. It creates the shared muxer at a fixed output path, an audio
 * recorder when the app holds the microphone permission, and the video recorder, then starts,
 * pauses, resumes and stops them together. A projection must be supplied through setProjection
 * before start, because the video recorder builds its virtual display from it. start arms a
 * handler timeout set to the mode's maximum duration; pause spends part of that budget and resume
 * reschedules the rest, and the timeout reports error -2005 to the callback. Pause length is
 * accumulated in microseconds and passed to both recorders to shift output timestamps.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.ActivityUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.videoshare.ShareConfig;
import com.ss.union.sdk.videoshare.storage.StorageDir;

public class RecordManager {

    private MuxerWrapper muxer;
    private String filePath;
    private AudioRecorder audioRecorder;
    private VideoRecorder videoRecorder;
    /**
     * Total paused time in microseconds; pauseTimePoint uses the same unit.
     */
    private long pausedAllTime;
    private long pauseTimePoint;
    /**
     * Remaining recording budget in milliseconds, reduced on each pause.
     */
    private long maxDuration = 3 * 60 * 1000;
    private RecordCallback callback;
    private Context context;
    private Handler handler; // 通知停止录制
    /**
     * Wall-clock milliseconds at start or at the last resume, used to charge elapsed time against
     * maxDuration.
     */
    private long startTime;
    private RecordState state = RecordState.END;

    public interface RecordCallback {

        void onFailed();

        void onError(int errorCode);
    }

    /**
     * 录制状态。
     */
    public enum RecordState {
        RECORDING, PUASED, END,
    }

    public RecordManager(Context context, RecordCallback callback) {
        this.context = context;
        this.callback = callback;
        this.videoRecorder = new VideoRecorder(context);
    }

    @TargetApi(17)
    private void initRecord() {
        // The handler uses the caller's looper, so the timeout arrives on the thread that called
        // start.
        handler = new Handler(Looper.myLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2) {
                    handleTimeout();
                }
            }
        };

        // Any setup failure reports onFailed, stops the recorders and releases the muxer.
        try {
            maxDuration = getMaxDuration();

            // The path is fixed, so an existing file from an earlier recording is deleted before
            // the muxer opens it.
            filePath = generateFilePath();

            if (StringUtils.fileExists(filePath)) {
                StringUtils.deleteFile(filePath);
            }
            this.muxer = new MuxerWrapper(filePath);

            if (ActivityUtils.hasPermission(context, "android.permission.RECORD_AUDIO")) {
                this.audioRecorder = new AudioRecorder(this.muxer);
                MediaRecorderBase.logInfo("has RECORD_AUDIO permission");
            }
            startEncoders();
        } catch (Exception e) {
            handleFailure();
        }
    }

    /**
     * The muxer is told to wait for two starts when an audio recorder exists. If audio fails to
     * start, the count drops back to 1 before the video encoder runs, so the muxer does not wait
     * for a track that never arrives.
     */
    @TargetApi(21)
    private void startEncoders() throws Exception {
        if (this.audioRecorder == null) {
            this.muxer.setRequiredStarts(1);
        } else {
            this.muxer.setRequiredStarts(2);
        }

        //init audioRecorder when it is not null
        if (this.audioRecorder != null) {
            this.audioRecorder.prepareEncoder();
            boolean recordAudio = this.audioRecorder.startRecording();
            if (!recordAudio) {
                this.muxer.setRequiredStarts(1);
                this.audioRecorder.stopRecording();
                this.audioRecorder = null;
            }
        }

        this.videoRecorder.setMuxer(this.muxer);
        this.videoRecorder.setOutputPath(this.filePath);
        this.videoRecorder.prepareEncoder();
        this.videoRecorder.startRecording();
    }

    public void setProjection(MediaProjection projection) {
        this.videoRecorder.setProjection(projection);
    }

    @TargetApi(21)
    public void start() {
        MediaRecorderBase.logInfo("start");
        initRecord();
        // A failed setup ends in release, which nulls the muxer, so this returns without entering
        // RECORDING or arming the timeout.
        if (this.muxer == null) {
            return;
        }
        this.state = RecordState.RECORDING;
        this.startTime = System.currentTimeMillis();
        this.pausedAllTime = 0;

        handler.sendEmptyMessageDelayed(2, maxDuration);
    }

    public void pause() {

        MediaRecorderBase.logInfo("pause:" + state);
        if (state != RecordState.RECORDING) {
            return;
        }

        // Recorded in microseconds, the same unit as pausedAllTime and the encoders' timestamps.
        this.pauseTimePoint = System.currentTimeMillis() * 1000;
        this.state = RecordState.PUASED;

        handler.removeMessages(2);

        // Charges the time recorded since start or the last resume. For example, a 180 000 ms
        // budget after 60 000 ms of recording leaves 120 000 ms for resume to schedule.
        maxDuration = maxDuration - (System.currentTimeMillis() - startTime);

        MediaRecorderBase.logInfo("pause: pauseTimePoint:" + pauseTimePoint);

        this.videoRecorder.pauseRecording();
        if (this.audioRecorder != null) {
            this.audioRecorder.pauseRecording();
        }
    }

    public void resume() {

        MediaRecorderBase.logInfo("resume:" + state);
        if (state != RecordState.PUASED) {
            return;
        }

        this.state = RecordState.RECORDING;
        // Adds this pause in microseconds: pausing at 10 000 ms and resuming at 12 500 ms adds 12
        // 500 000 − 10 000 000 = 2 500 000 µs.
        this.pausedAllTime = pausedAllTime + System.currentTimeMillis() * 1000 - pauseTimePoint;
        this.startTime = System.currentTimeMillis();

        handler.sendEmptyMessageDelayed(2, maxDuration);

        this.videoRecorder.resumeRecording(this.pausedAllTime);
        if (this.audioRecorder != null) {
            this.audioRecorder.resumeRecording(this.pausedAllTime);
        }

        MediaRecorderBase.logInfo("resume:paused All Time: " + this.pausedAllTime);

    }

    /**
     * The recorders are stopped first, which sets them to END and releases their codecs, and
     * release then stops and releases the muxer. Once the state is END, repeated calls return
     * early.
     */
    public void stop() {

        MediaRecorderBase.logInfo("stop:" + state);

        if (state == RecordState.END) {
            return;
        }

        this.state = RecordState.END;

        if (this.audioRecorder != null) {
            this.audioRecorder.stopRecording();
        }
        this.videoRecorder.stopRecording();

        release();
    }

    /**
     * Only reports through the callback; stopping is left to whoever receives it.
     */
    private void handleTimeout() {

        MediaRecorderBase.logInfo("handleTimeOut()");
        callback.onError(-2005);
    }

    /**
     * Clears the pending timeout, then stops and drops the muxer. Exceptions are logged, not
     * thrown.
     */
    @TargetApi(19)
    public synchronized void release() {

        try {
            this.state = RecordState.END;
            this.pauseTimePoint = 0;
            this.handler.removeCallbacksAndMessages(null);

            if (this.muxer != null) {
                this.muxer.stop();
                this.muxer = null;
            }

        } catch (Exception e) {
            MediaRecorderBase.logInfo("release() Exception:" + android.util.Log.getStackTraceString(e));
        }
    }

    private void handleFailure() {
        if (callback != null) {
            callback.onFailed();
        }
        // Setup may have failed after an encoder or the microphone started; they stop with it.
        if (this.audioRecorder != null) {
            this.audioRecorder.stopRecording();
        }
        this.videoRecorder.stopRecording();
        release();
    }

    public RecordState getState() {
        return this.state;
    }

    public String getOutputPath() {

        return this.filePath;
    }


    /**
     * The name is fixed, so each recording overwrites the previous file. An empty root is only
     * logged, and the name is still appended to it.
     */
    private static String generateFilePath() {

        String rootDir = StorageDir.getRootDir();
        if (TextUtils.isEmpty(rootDir)) {
            MediaRecorderBase.logInfo("geneRecordFilePath() rootDir empty");
        }
        return rootDir + "screen_record_video.mp4";
    }

    public static String getDefaultFilePath() {

        return generateFilePath();
    }

    /**
     * Builds a distinct file name on each call by appending the current time in milliseconds.
     */
    public static String generateTimestampedPath() {
        return StorageDir.getRootDir() + "screen_record_video_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Three minutes (180 000 ms) in LIGHT mode, otherwise 45 minutes (2 700 000 ms).
     */
    private long getMaxDuration() {

        if (ShareConfig.mode == ShareConfig.ConfigMode.LIGHT) {

            return 3 * 60 * 1000;
        } else {

            return 45 * 60 * 1000;
        }

    }
}
