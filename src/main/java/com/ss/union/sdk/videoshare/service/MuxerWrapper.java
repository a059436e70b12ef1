/*
 * Wraps an MP4 MediaMuxer that is shared by one or two encoders, and starts it only once every
 * expected encoder has added its track. setRequiredStarts fixes the expected count, and each
 * encoder calls addTrack and then start. Only the call that brings the count up to the required
 * number starts the muxer, and writeSample drops samples until then. stop ends and releases the
 * muxer.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MuxerWrapper {

    private int requiredStarts = 0;
    private int startCount = 0;
    private MediaMuxer mediaMuxer;
    private boolean started;

    /**
     * If creating the file fails, the exception is only printed and mediaMuxer stays null.
     */
    MuxerWrapper(String outputFilePath) {
        try {
            this.mediaMuxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean start() {
        MediaRecorderBase.logInfo("MediaMuxer start");
        // With two required starts, the first call returns false and the second starts the muxer.
        // With one required start, the first call starts it.
        this.startCount = startCount + 1;
        if (this.startCount < this.requiredStarts) {
            return false;
        }
        this.mediaMuxer.start();
        this.started = true;
        MediaRecorderBase.logInfo("MediaMuxer start --done");
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    synchronized void setRequiredStarts(int requiredStarts) {
        this.requiredStarts = requiredStarts;
    }

    synchronized int addTrack(MediaFormat format) {
        final int trackNum = mediaMuxer.addTrack(format);
        MediaRecorderBase.logInfo("addTrack:trackNum=,trackIx=" + trackNum + ",format=" + format);

        return trackNum;
    }

    synchronized void writeSample(int trackIndex, ByteBuffer encodeOutputBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (!started) {
            return;
        }
        mediaMuxer.writeSampleData(trackIndex, encodeOutputBuffer, bufferInfo);
    }

    /**
     * Stops the muxer if started and releases it, also when not every encoder has started.
     */
    synchronized void stop() {
        if (started) {
            this.mediaMuxer.stop();
            started = false;
        }
        if (this.mediaMuxer != null) {
            this.mediaMuxer.release();
        }
    }

}
