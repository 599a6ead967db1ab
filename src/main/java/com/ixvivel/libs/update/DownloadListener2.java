package com.ixvivel.libs.update;

/**
 * What a DownloadEngine reports to its DownloadTask.
 */
public interface DownloadListener2 {
    void onStop();

    void onPuase();

    void onError();

    void onDownload(int downloadCount, int fileSize);

    void downloadFinish();
}
