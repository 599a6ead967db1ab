/*
 * Callback with one no-argument method for a failed download.
 */
package com.ixvivel.libs.update;

/**
 * Told when a DownloadTask fails.
 */
public interface DownErrorListener {
    void onDownError();
}
