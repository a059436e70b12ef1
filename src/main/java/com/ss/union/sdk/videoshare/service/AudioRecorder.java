/*
 * Captures microphone PCM and encodes it to AAC-LC for the shared muxer. prepareEncoder must run
 * first to create and start the codec. startRecording then opens the first usable audio source,
 * sets the state to RECORDING and launches two threads: one reads PCM and feeds it to the encoder
 * through encodeAudio, and the other keeps calling the inherited drainEncoder to pass encoded
 * output to the muxer. Both threads run until stopRecording sets the state to END. pauseRecording
 * and resumeRecording only switch the shared state that the loops poll, and resume also stores the
 * pause offset used for output timestamps.
 */
package com.ss.union.sdk.videoshare.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioRecorder extends MediaRecorderBase {

    public static String TAG = "AutoRecordService";

    private AudioRecord audioRecord = null;

    /**
     * The muxer is shared with the video recorder, so the owner must set its required start count
     * to match the number of encoders that feed it.
     */
    AudioRecorder(MuxerWrapper muxer) {
        this.muxer = muxer;
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Configures 44.1 kHz mono AAC-LC at 64 kbps, the same rate and channel layout that
     * startRecording uses for capture. If no encoder claims the AAC MIME type it only logs and
     * leaves mediaCodec null, which makes startRecording return false.
     */
    void prepareEncoder() throws Exception {
        final String mimeType = "audio/mp4a-latm";
        final MediaCodecInfo audioCodecInfo = findEncoder(mimeType);
        if (audioCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + mimeType);
            return;
        }

        MediaFormat audioFormat = MediaFormat.createAudioFormat(mimeType, 44100, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);

        this.mediaCodec = MediaCodec.createEncoderByType(mimeType);
        this.mediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.mediaCodec.start();

    }

    protected boolean startRecording() {

        logInfo("start(), audio record, state:" + this.state);
        // Without an AAC encoder there is nothing to record audio into.
        if (this.mediaCodec == null) {
            return false;
        }

        int channels = AudioFormat.CHANNEL_IN_MONO;
        int format = AudioFormat.ENCODING_PCM_16BIT;
        int sample_rate = 44100;

        int min_buffer_size = AudioRecord.getMinBufferSize(sample_rate, channels, format);

        // Uses 25 600 bytes unless the device minimum is larger. In that case the minimum is
        // rounded up to the next whole KiB and doubled: a minimum of 30 000 gives (29 + 1) × 1024
        // × 2 = 61 440 bytes.
        int buffer_size = 1024 * 25;
        if (buffer_size < min_buffer_size) {
            buffer_size = ((min_buffer_size / 1024) + 1) * 1024 * 2;
        }

        // Tries the sources in AUDIO_SOURCES order and keeps the first AudioRecord that
        // initializes. A constructor failure and an uninitialized instance both move on to the
        // next source.
        for (int audio_source : AUDIO_SOURCES) {
            try {
                audioRecord = new AudioRecord(audio_source, sample_rate, channels, format, buffer_size);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord = null;
                }
            } catch (Exception e) {
                audioRecord = null;
            }
            if (audioRecord != null) {
                logInfo("recordAudio(), source :" + audio_source);
                break;
            }
        }

        if (audioRecord == null) {
            logError("recordAudio() no audio source");
            return false;
        }
        audioRecord.startRecording();

        // A started recorder that is not in the recording state is treated as denied capture, and
        // the call fails. The caller then stops and drops this recorder.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            logError("recordAudio() no permission : state:" + audioRecord.getRecordingState());
            return false;
        }

        // The state must be RECORDING before the threads start, because both loops exit or idle on
        // any other state.
        setState(RecordManager.RecordState.RECORDING);

        new Thread(new Runnable() {
            @Override
            public void run() {

                recordLoop();
            }
        }, "tt_ss_record_audio").start();

        // This loop keeps re-entering drainEncoder, which returns as soon as the state leaves
        // RECORDING. Draining therefore picks up again after a resume and ends only at END.
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (state != RecordManager.RecordState.END) {
                    drainEncoder();
                }
            }
        }, "tt_ss_audio_muxer").start();


        return true;
    }

    /**
     * Acts only while the AudioRecord is capturing. Capture keeps running; only the state changes,
     * so recordLoop stops reading and encodeAudio stops queuing.
     */
    public void pauseRecording() {

        logInfo("pause(), audio record, state:" + this.state);

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return;
        }
        setState(RecordManager.RecordState.PUASED);
    }

    public void resumeRecording(long pauseTime) {
        logInfo("resume(), audio record, state:" + this.state);
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return;
        }
        // pausedTime is set before the state returns to RECORDING, so the first buffer drained
        // after resume already has the pause offset subtracted.
        pausedTime = pauseTime;
        setState(RecordManager.RecordState.RECORDING);

    }

    void stopRecording() {

        logInfo("stopRecord(), audio record, state:" + this.state);

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }

        // Setting END ends both worker loops. The codec is then stopped and released, and any
        // failure there is only logged.
        setState(RecordManager.RecordState.END);

        if (this.mediaCodec != null) {
            try {
                this.mediaCodec.stop();
                this.mediaCodec.release();
                this.mediaCodec = null;
            } catch (Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
        }

        this.bufferInfo = null;

    }

    /**
     * Probe order for capture sources, from the plain microphone to the voice-oriented sources.
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    /**
     * Runs on the capture thread at urgent audio priority. Each read takes up to 1024 bytes, which
     * is 512 mono 16-bit samples or about 11.6 ms at 44.1 kHz. Setting the position and then
     * flipping leaves the buffer holding exactly readBytes bytes from index 0, and the timestamp
     * is wall-clock microseconds. Any exception ends capture and is logged.
     */
    private void recordLoop() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        final int buffer_size = 1024;
        try {
            ByteBuffer buf = ByteBuffer.allocateDirect(buffer_size);
            int readBytes;
            while (state != RecordManager.RecordState.END) {
                while (state == RecordManager.RecordState.RECORDING) {
                    buf.clear();
                    readBytes = audioRecord.read(buf, buffer_size);
                    if (readBytes > 0) {
                        buf.position(readBytes);
                        buf.flip();
                        long presentationTimeUs = System.currentTimeMillis() * 1000;
                        encodeAudio(buf, readBytes, presentationTimeUs);
                    }
                }
            }
        } catch (Exception e) {
            logError("recordAudio() Exception:" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Copies one PCM chunk into a codec input buffer, waiting 10 ms per attempt and retrying while
     * recording. It returns after queuing one buffer or once the state leaves RECORDING. A length
     * of zero or less queues an empty end-of-stream buffer instead of data.
     */
    protected void encodeAudio(ByteBuffer buffer, int length, long presentationTimeUs) {

        if (!isRecording()) {
            return;
        }
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();

        for (; isRecording(); ) {

            int inputBufferIndex = mediaCodec.dequeueInputBuffer(10000);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                if (buffer != null) {
                    inputBuffer.put(buffer);
                }

                if (length <= 0) {
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
                }
                break;
            } else if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                logInfo("encode() INFO_TRY_AGAIN_LATER");
            }
        }
    }

    /**
     * Walks the platform codec list in order and returns the first encoder whose supported types
     * match the MIME type, ignoring case, and logs every type it inspects. Returns null when none
     * matches.
     */
    private static MediaCodecInfo findEncoder(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String supportedType : types) {

                logInfo("supportedType:" + codecInfo.getName() + ",MIME=" + supportedType);

                if (supportedType.equalsIgnoreCase(mime)) {

                    return codecInfo;
                }
            }
        }
        return null;
    }

}
