/*
 * Fetches one URL into savePath/saveName with resume support. An existing partial file adds a
 * Range header; a 206 reply appends and a 200 reply starts over. Progress, pause, stop, error and
 * completion reach DownloadEngineListener on whichever thread runs start. pause and stop only set
 * volatile flags that are checked after each chunk.
 */
package com.ixvivel.libs.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into savePath/saveName. start() blocks until the file is complete, paused,
 * stopped or failed; toBeContinue() goes on from the bytes already saved on a new thread.
 */
public class DownloadEngine {

    private final DownloadEngineListener listener;
    private final String url;
    private final File file;
    /**
     * start clears paused so a resumed run proceeds; stopped is never cleared by this code.
     */
    private volatile boolean paused;
    private volatile boolean stopped;

    public DownloadEngine(DownloadEngineListener listener, String url, String savePath, String name, String saveName) {
        this.listener = listener;
        this.url = url;
        this.file = new File(savePath, saveName);
    }

    public void start() {
        paused = false;
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            // Bytes already on disk become the resume point; for example, 4096 gives Range:
            // bytes=4096-.
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            // A server that ignores the range sends the whole file again.
            boolean append = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            // Any status other than 206 or 200, such as 416, goes to onError through the catch.
            if (!append && connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            if (!append) {
                done = 0;
            }
            // Content-Length counts only the bytes sent, so total adds done: 4096 saved plus 6000
            // sent gives 10096. An unknown length (-1) makes total one less than done.
            long total = done + connection.getContentLength();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Counts are cast to int, so sizes above Integer.MAX_VALUE bytes wrap to
                    // negative.
                    listener.onDownload((int) done, (int) total);
                    // Flags are checked only after a chunk is written, so the file ends on a whole
                    // chunk and the next start resumes from its length.
                    if (stopped) {
                        listener.onStop();
                        return;
                    }
                    if (paused) {
                        listener.onPuase();
                        return;
                    }
                }
            } finally {
                // Closes both streams on pause, stop and error alike, so the saved length is
                // settled before the next resume.
                out.close();
                in.close();
            }
            listener.downloadFinish();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Runs start on a fresh thread, so listener callbacks then arrive off the caller's thread.
     */
    public void toBeContinue() {
        new Thread() {
            public void run() {
                start();
            }
        }.start();
    }
}
