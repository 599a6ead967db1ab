/*
 * Callbacks from DownloadEngine.start, on whichever thread runs it; onDownload repeats once per
 * chunk.
 */
package com.ixvivel.libs.update;

/**
 * What a DownloadEngine reports to its DownloadTask.
 */
public interface DownloadEngineListener {
    void onStop();

    void onPuase();

    void onError();

    void onDownload(int downloadCount, int fileSize);

    void downloadFinish();
}
