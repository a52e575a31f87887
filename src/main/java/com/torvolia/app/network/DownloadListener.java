package com.torvolia.app.network;

/**
 * Called through the service's main-thread handler, and only when the server sent a positive
 * Content-Length.
 */
public interface DownloadListener {
    /**
     * @param progress
     *            a number from 0 to 1, giving the fraction of the download that is complete.
     */
    void onProgress(float progress);
}
