/*
 * Encodes the screen to H.264 by rendering a MediaProjection virtual display straight into the
 * encoder's input surface. The owner must set the muxer, output path and projection, then call
 * prepareEncoder and startRecording in that order. Encoded output is drained on a dedicated
 * handler thread, where each message 1 runs the inherited drainEncoder until the state leaves
 * RECORDING, so resume posts a new message to restart it. stopRecording sets the state to END,
 * quits that thread and releases the codec and the display.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

@TargetApi(19)
class VideoRecorder extends MediaRecorderBase {

    /**
     * Landscape defaults; prepareEncoder swaps them for portrait.
     */
    private int width = 1280;
    private int height = 720;
    private Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;

    VideoRecorder(Context context) {

        this.context = context;

        initHandlerThread();
    }

    void setMuxer(MuxerWrapper muxer) {

        this.muxer = muxer;
    }

    void setOutputPath(String outputPath) {

        this.filePath = outputPath;
    }

    void setProjection(MediaProjection mediaProjection) {

        this.mediaProjection = mediaProjection;
    }

    private void initHandlerThread() {
        handlerThread = new HandlerThread("tt_game_record_service_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    drainEncoder();
                }
            }
        };
    }

    /**
     * Configures AVC at 12 × 1024 × 1024 = 12 582 912 bit/s, 30 fps, a key frame every 2 seconds
     * and surface input, sized 1280×720 or 720×1280 by the current orientation. The codec is
     * configured but not started. startRecording starts it after creating its input surface, which
     * MediaCodec requires to happen between configure and start.
     */
    @TargetApi(21)
    void prepareEncoder() throws Exception {
        final String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        final int bitRate = 12 * 1024 * 1024;
        final int frameRate = 30;
        int interval = 2;

        Configuration configuration = this.context.getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.width = 720;
            this.height = 1280;
        }

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, this.width, this.height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, interval);     // seconds between key frames

        this.mediaCodec = MediaCodec.createEncoderByType(mimeType);
        this.mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

    }

    @TargetApi(21)
    void startRecording() {

        logInfo("start(), screen record");

        // Set before the drain message is posted, so the drain loop does not exit at once.
        setState(RecordManager.RecordState.RECORDING);

        Surface surface = mediaCodec.createInputSurface();

        // The display mirrors at the encoder's size with density 1 and renders into the encoder
        // surface. A null projection makes this call throw, which fails setup.
        this.virtualDisplay = this.mediaProjection.createVirtualDisplay(
                "tt_game_screen",
                this.width,
                this.height,
                1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface,
                null,
                null);

        mediaCodec.start();

        handler.sendEmptyMessage(1);
    }

    void pauseRecording() {

        logInfo("pause(), screen record, state:" + this.state);
        setState(RecordManager.RecordState.PUASED);
    }

    void resumeRecording(long time) {

        logInfo("resume(), screen record, state:" + this.state);
        setState(RecordManager.RecordState.RECORDING);

        this.pausedTime = time;

        // Restarts draining, since the earlier drainEncoder call returned when the state left
        // RECORDING.
        handler.sendEmptyMessage(1);
    }

    /**
     * The state goes to END first so a running drain loop exits. Pending drain messages are then
     * dropped and the handler thread is asked to quit, and only after that are the codec and the
     * virtual display released.
     */
    synchronized void stopRecording() {

        logInfo("stop(), screen record, state:" + this.state);

        setState(RecordManager.RecordState.END);

        handler.removeCallbacksAndMessages(null);

        if (this.handlerThread != null) {
            this.handlerThread.quit();
        }

        if (this.mediaCodec != null) {
            this.mediaCodec.stop();
            this.mediaCodec.release();
            this.mediaCodec = null;
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }
}
