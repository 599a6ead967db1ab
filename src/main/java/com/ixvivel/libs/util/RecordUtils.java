/*
 * Probes whether the microphone can record right now: it opens a 44.1 kHz mono 16-bit AudioRecord,
 * starts it and releases it at once.
 */
package com.ixvivel.libs.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 录音权限检测：能否打开麦克风开始录音
 */
public class RecordUtils {

    /** 1 可以录音，-1 无法录音（无权限或麦克风被占用） */
    public static int getRecordState() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            // getMinBufferSize returns a negative error code when the format is unsupported, so
            // Math.max keeps the buffer at 1024 bytes or more.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
            record.startRecording();
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? 1 : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (record != null) {
                // Release runs on every path, so the probe never leaves the microphone open.
                record.release();
            }
        }
    }
}
