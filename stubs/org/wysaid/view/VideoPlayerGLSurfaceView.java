/*
 * Stand-in for android-gpuimage-plus' org.wysaid.view.VideoPlayerGLSurfaceView (not served): a plain renderer that
 * draws nothing; it plays the video with a MediaPlayer and reports it prepared, complete or failed.
 */
package org.wysaid.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoPlayerGLSurfaceView extends SurfaceView {

    public interface PlayPreparedCallback {
        void playPrepared(MediaPlayer player);
    }

    public interface PlayCompletionCallback {
        void playComplete(MediaPlayer player);

        boolean playFailed(MediaPlayer player, int what, int extra);
    }

    private MediaPlayer player;

    public VideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoUri(Uri uri, final PlayPreparedCallback preparedCallback, final PlayCompletionCallback completionCallback) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(getContext(), uri);
            player.prepare();
        } catch (Exception e) {
            completionCallback.playFailed(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completionCallback.playComplete(mp);
            }
        });
        final MediaPlayer prepared = player;
        post(new Runnable() {
            @Override
            public void run() {
                if (player == prepared && preparedCallback != null) {
                    preparedCallback.playPrepared(prepared);
                }
            }
        });
    }

    /**
     * The config is ignored here, so frames show no filter, whereas the library applies it to the
     * video it draws.
     */
    public void setFilterWithConfig(String config) {
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Does nothing here, so a started MediaPlayer keeps playing, unlike the library's view, a
     * GLSurfaceView whose onPause stops its render thread.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
