/*
 * Holds the byte counts for one download and the single listener that is told about them. The
 * worker thread writes the counts with updateProgress, and notifyListener later turns them into a
 * fraction for the listener. The listener and both counts are read and written only under lock.
 */
package com.torvolia.app.network;

public final class DownloadProgress {

    private final Object lock = new Object();

    private DownloadListener mListener;
    private long bytesToDownload;
    private long bytesDownloaded;

    protected DownloadProgress() {
        // Prevent classes outside this package from instantiating us.
    }

    public void subscribe(DownloadListener subscriber) {
        synchronized (lock) {
            mListener = subscriber;
        }
    }

    public DownloadListener getSubscriber() {
        synchronized (lock) {
            return mListener;
        }
    }

    public void unsubscribe() {
        synchronized (lock) {
            mListener = null;
        }
    }

    protected void updateProgress(long bytesToDownload, long bytesDownloaded) {
        synchronized (lock) {
            this.bytesToDownload = bytesToDownload;
            this.bytesDownloaded = bytesDownloaded;
        }
    }

    protected void notifyListener() {
        float progress;
        synchronized(lock) {
            if (null == mListener) {
                return;
            }

            // For example, 512 of 2048 bytes gives 0.25; DownloaderService only stores counts
            // whose total is positive.
            progress = (float) bytesDownloaded / (float) bytesToDownload;
        }

        // The callback runs outside the lock, so a slow listener does not block the worker
        // thread's next updateProgress.
        mListener.onProgress(progress);
    }

}
