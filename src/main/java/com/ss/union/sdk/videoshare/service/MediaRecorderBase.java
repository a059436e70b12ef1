/*
 * Holds the state shared by the audio and video encoders and the loop that moves their encoded
 * output into the common muxer. Each subclass creates mediaCodec and the owner supplies the muxer.
 * drainEncoder then pulls output buffers while the state is RECORDING: on the first format change
 * it registers the track and starts or waits for the muxer, and it writes samples through
 * writeOutput. State changes go through the synchronized setState and isRecording, and the
 * volatile field lets worker threads see them.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.ss.union.sdk.videoshare.service.RecordManager.RecordState;

import java.nio.ByteBuffer;

public class MediaRecorderBase {

    MediaCodec mediaCodec;
    MuxerWrapper muxer;
    /**
     * Worker loops also read this field directly, hence volatile.
     */
    volatile RecordState state = RecordState.END;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Accumulated pause length in microseconds, subtracted from every output timestamp.
     */
    long pausedTime;
    String filePath;
    /**
     * This encoder's muxer track, -1 until the first output format change.
     */
    private int trackIndex = -1;

    /**
     * Runs on an encoder's drain thread, and each dequeue waits up to 10 ms. It returns when the
     * state leaves RECORDING, when mediaCodec is null, or on any exception, which is logged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void drainEncoder() {

        try {
            while (isRecording()) {

                if (this.mediaCodec == null) {
                    return;
                }

                int index = mediaCodec.dequeueOutputBuffer(this.bufferInfo, 10000);

                // Output timestamps are replaced by wall-clock microseconds minus pausedTime, so
                // time spent paused is cut from the file. For example, 2 500 000 µs of pauses
                // moves later samples back by 2.5 s.
                bufferInfo.presentationTimeUs = System.currentTimeMillis() * 1000 - pausedTime;

                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    if (muxer.isStarted()) {
                        throw new IllegalStateException("game sdk error : INFO_OUTPUT_FORMAT_CHANGED");
                    }

                    MediaFormat outputFormat = this.mediaCodec.getOutputFormat();
                    trackIndex = muxer.addTrack(outputFormat);

                    // With two encoders, the first one here waits, polling every 100 ms, until the
                    // other encoder's start call starts the muxer or the recording ends.
                    if (!muxer.start()) {
                        synchronized (this.muxer) {
                            while (!this.muxer.isStarted() && state != RecordState.END) {
                                try {
                                    muxer.wait(100);
                                } catch (final InterruptedException e) {
                                    break;
                                }
                            }
                        }
                    }
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {

                    Thread.sleep(10);
                    logInfo("mux2Video INFO_TRY_AGAIN_LATER Thread.sleep");

                } else if (index >= 0) {
                    // Output cannot be written before the muxer runs, so this case is raised as an
                    // error, which ends the loop.
                    if (!muxer.isStarted()) {
                        throw new IllegalStateException("game sdk error: MediaMuxer start error");
                    }

                    writeOutput(bufferInfo, index);

                    if (this.mediaCodec != null) {
                        this.mediaCodec.releaseOutputBuffer(index, false);
                    }
                }
            }
        } catch (Exception e) {
            logError("mux2Video() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Writes one output buffer to this encoder's track while recording. Codec-config buffers get
     * size zero and are skipped, since the muxer takes that data from the track format. Other
     * buffers are limited to offset..offset+size before writing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void writeOutput(MediaCodec.BufferInfo bufferInfo, int index) {

        if (!isRecording()) {
            return;
        }

        logDebug("state:" + state + "bufferInfo size :" + bufferInfo.size + ",presentationTimeUs:" + bufferInfo.presentationTimeUs +
                ",offset" + bufferInfo.offset + ",pausingAllTime:" + pausedTime + ",:" + Thread.currentThread().getName());
        ByteBuffer encodeOutputBuffer = mediaCodec.getOutputBuffer(index);

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }

        if (bufferInfo.size != 0 && encodeOutputBuffer != null) {
            encodeOutputBuffer.position(bufferInfo.offset);
            encodeOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSample(trackIndex, encodeOutputBuffer, bufferInfo);
        }
    }

    /**
     * Logs on every call, including each pass of the drain and encode loops.
     */
    synchronized boolean isRecording() {
        boolean recording = this.state == RecordState.RECORDING;
        logInfo("is recording:" + recording);
        return recording;
    }

    synchronized void setState(RecordState state) {
        this.state = state;
    }

    protected static void logInfo(String message) {
        com.ss.union.sdk.debug.DebugLog.logInfoWithPrefix("LightGameLog", "fun_screen_record " + "屏幕录制", message);
    }

    protected static void logDebug(String message) {
        com.ss.union.sdk.debug.DebugLog.logWarnWithPrefix("LightGameLog", "fun_screen_record " + "屏幕录制", message);
    }

    protected static void logError(String message) {
        com.ss.union.sdk.debug.DebugLog.logErrorWithPrefix("LightGameLog", "fun_screen_record " + "屏幕录制", message);
    }
}
