/*
 * Callback with one no-argument method for a completed download.
 */
package com.ixvivel.libs.update;

/**
 * Told when a DownloadTask has the whole file.
 */
public interface DownFinishedListener {
    void onDownFinished();
}
