/*
 * Stand-in for the Yixia VCamera recorder's com.yixia.camera.MediaRecorderBase (not served): a plain camera. It keeps
 * the recorded parts with their times and, on encoding, writes a small MP4 file as long as the time recorded.
 */
package com.yixia.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.yixia.camera.model.MediaObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class MediaRecorderBase {

    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    /** Bytes written per recorded second. */
    private static final int BYTES_PER_SECOND = 64 * 1024;

    protected MediaObject mediaObject;
    private OnErrorListener errorListener;
    private OnEncodeListener encodeListener;
    private boolean prepared;
    private boolean frontCamera;
    private boolean flashOn;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isSupportFrontCamera() {
        // Always true, whatever cameras the device has.
        return true;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        // Stored but never called: no recording error is ever reported.
        errorListener = listener;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        encodeListener = listener;
    }

    public MediaObject setOutputDirectory(String key, String path) {
        new File(path).mkdirs();
        mediaObject = new MediaObject(key, path);
        return mediaObject;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
    }

    public void prepare() {
        prepared = true;
    }

    public MediaObject.MediaPart startRecord() {
        if (!prepared || mediaObject == null) {
            return null;
        }
        return mediaObject.buildMediaPart();
    }

    public void stopRecord() {
        if (mediaObject != null) {
            mediaObject.stopCurrentPart();
        }
    }

    public void startEncoding() {
        // Encoding runs on the main thread in one step, so progress jumps straight to 100; with no
        // encode listener set, no file is written.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (encodeListener == null) {
                    return;
                }
                encodeListener.onEncodeStart();
                try {
                    writeVideo(new File(mediaObject.getOutputTempVideoPath()), mediaObject.getDuration());
                    encodeListener.onEncodeProgress(100);
                    encodeListener.onEncodeComplete();
                } catch (IOException e) {
                    encodeListener.onEncodeError();
                }
            }
        });
    }

    /** An MP4 file: ftyp, moov with the movie header carrying the duration (ms), and mdat. */
    private static void writeVideo(File file, int durationMs) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version, flags
            out.writeInt(0); // creation time
            out.writeInt(0); // modification time
            out.writeInt(1000); // timescale
            out.writeInt(durationMs);
            out.writeInt(0x00010000); // rate 1.0
            out.writeShort(0x0100); // volume 1.0
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(2); // next track id
            int payload = (int) ((long) durationMs * BYTES_PER_SECOND / 1000);
            out.writeInt(8 + payload);
            out.writeBytes("mdat");
            out.writeLong(System.currentTimeMillis()); // the recording's time: no two recordings give the same file
            byte[] frame = new byte[1024];
            for (int written = 8; written < payload; written += frame.length) {
                for (int i = 0; i < frame.length; i++) {
                    frame[i] = (byte) (written / frame.length + i);
                }
                out.write(frame, 0, Math.min(frame.length, payload - written));
            }
        }
    }

    public void release() {
        prepared = false;
    }

    public void manualFocus(Camera.AutoFocusCallback callback, List<Camera.Area> areas) {
        if (callback != null) {
            // Reports a successful focus at once with a null camera; no lens is focused.
            callback.onAutoFocus(true, null);
        }
    }

    public boolean toggleFlashMode() {
        // Only a flag flips: no flash is lit.
        flashOn = !flashOn;
        return flashOn;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}
