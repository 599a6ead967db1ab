/* Stand-in for ijkplayer's tv.danmaku.ijk.media.player.widget.IjkVideoView (not served): a plain player with
 * the members the app calls. It fetches the video at the given URL (or path), takes its duration from the
 * MP4 header (the mvhd box), reports prepared, a position that advances with the clock while playing, and
 * completion at the end; an unreadable video is reported as an error. It draws nothing. */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private final IMediaPlayer player = new IMediaPlayer() {
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private View bufferingIndicator;

    private int load;               // counts setVideoPath/stop calls, so a stale fetch is dropped
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean playing;
    private int duration;           // ms
    private int position;           // ms, as of playStartedAt while playing
    private long playStartedAt;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(final String path) {
        stopPlayback();
        final int thisLoad = load;
        setIndicator(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ms;
                try {
                    ms = readDuration(path);
                } catch (Exception e) {
                    ms = -1;
                }
                final int found = ms;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (thisLoad == load) {
                            onLoaded(found);
                        }
                    }
                });
            }
        }).start();
    }

    private void onLoaded(int ms) {
        setIndicator(View.GONE);
        if (ms < 0) {
            if (onErrorListener != null) {
                // This stub always reports what 1 and extra 0, while ijkplayer passes on the codes
                // its player reports.
                onErrorListener.onError(player, 1, 0);
            }
            return;
        }
        duration = ms;
        prepared = true;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(player);
        }
        if (startWhenPrepared) {
            start();
        }
    }

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (playing || position >= duration) {
            return;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, duration - position);
    }

    public void pause() {
        startWhenPrepared = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int ms) {
        boolean wasPlaying = playing;
        boolean startLater = startWhenPrepared;
        pause();
        startWhenPrepared = startLater;
        position = Math.max(0, prepared ? Math.min(ms, duration) : ms);
        if (wasPlaying) {
            start();
        }
    }

    public int getDuration() {
        return prepared ? duration : 0;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - playStartedAt);
    }

    /**
     * This is a fixed 100 once prepared, unlike ijkplayer, which reports the percentage given by
     * the player's buffering updates.
     */
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    public void stopPlayback() {
        load++;
        handler.removeCallbacks(completion);
        prepared = false;
        startWhenPrepared = false;
        playing = false;
        position = 0;
        duration = 0;
    }

    /**
     * The argument is ignored and only the playback state is reset, unlike ijkplayer's
     * IjkVideoView, which releases its native player and, when asked, also clears the target
     * state.
     */
    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    /** Nothing is drawn, so there is no render to choose. */
    public void setRender(int render) {
    }

    /**
     * This does nothing here, while ijkplayer's IjkVideoView switches to its next render view and
     * returns which one it chose.
     */
    public void toggleRender() {
    }

    /** The view shown while the video is being fetched. */
    public void setMediaBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    private void setIndicator(int visibility) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(visibility);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** The whole video is fetched before it is prepared, so there is no buffering to report. */
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
    }

    /** The duration in ms from the MP4 movie header: mvhd = version, flags, times, timescale, duration. */
    private static int readDuration(String path) throws Exception {
        URL url = path.contains("://") ? new URL(path) : new File(path).toURI().toURL();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        byte[] b = out.toByteArray();
        for (int i = 0; i + 32 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                boolean longTimes = b[i + 4] == 1;
                int at = i + 8 + (longTimes ? 16 : 8);
                long timescale = number(b, at, 4);
                long units = number(b, at + 4, longTimes ? 8 : 4);
                return (int) (units * 1000 / timescale);
            }
        }
        return -1;
    }

    private static long number(byte[] b, int at, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (b[at + i] & 0xff);
        }
        return value;
    }
}
