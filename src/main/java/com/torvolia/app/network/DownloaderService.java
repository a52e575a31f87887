/*
 * Runs file downloads in the background: callers start the service with downloadFile, and
 * onStartCommand registers a DownloadProgress for the URL and submits a UrlDownloadThread to a
 * pool of five threads. Each worker streams the HTTP body into the destination file and posts
 * progress and completion messages to mHandler. The handler passes progress on to the subscribed
 * listener. On completion it posts the Finished DownloadEvent and drops that URL's bookkeeping.
 * Bound clients reach the service through DownloadBinder to look up and subscribe to a
 * DownloadProgress, and the service stops itself once no downloads remain.
 */
package com.torvolia.app.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.torvolia.app.episodes.EpisodeManagerEvent;
import com.torvolia.app.util.Logger;
import com.torvolia.app.util.NumberUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class DownloaderService extends Service {

    /**
     * The URL and File travel as serializable extras and are read back in onStartCommand.
     */
    public static void downloadFile(Context context, URL url, File outFile) {
        Intent downloadIntent = new Intent(context, DownloaderService.class).setAction(ACTION_DOWNLOAD_FILE)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_DESTINATION, outFile);

        context.startService(downloadIntent);
    }

    public static final String ACTION_DOWNLOAD_FILE = "com.friskylabs.puzzli.android.ACTION_DOWNLOAD_FILE";
    public static final String EXTRA_DESTINATION = "extra_destination";
    public static final String EXTRA_URL = "extra_url";
    /**
     * Message codes that tell mHandler which payload a worker thread posted.
     */
    private static final int MSG_DOWNLOAD_COMPLETE = 67;
    private static final int MSG_UPDATE_PROGRESS = 68;

    /**
     * At most five downloads transfer at once, and further tasks wait in the pool's queue.
     */
    private final ExecutorService mThreadPool = Executors.newFixedThreadPool(5);
    /**
     * A key is present from the moment a download is accepted until its completion is handled,
     * which is how duplicate requests are detected; worker threads read it concurrently.
     */
    private final Map<URL, DownloadProgress> mProgressMap = new ConcurrentHashMap<URL, DownloadProgress>();
    private final IBinder mBinder = new DownloadBinder();
    private final EventBus mEventBus = EventBus.getDefault();

    /**
     * Bound to the looper of the thread that constructs the service, the main thread, so
     * completion bookkeeping and listener callbacks run there, one message at a time.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case MSG_DOWNLOAD_COMPLETE:
                if (null == msg.obj || !(msg.obj instanceof EpisodeManagerEvent)) {
                    break;
                }

                DownloadEvent event = (DownloadEvent) msg.obj;
                mEventBus.post(event);
                // The event is posted before the bookkeeping, so subscribers get it even when this
                // completion makes the service stop itself.
                onDownloadComplete(event.url);

                break;

            case MSG_UPDATE_PROGRESS:
                if (null == msg.obj || !(msg.obj instanceof DownloadProgress)) {
                    break;
                }

                DownloadProgress progress = (DownloadProgress) msg.obj;
                progress.notifyListener();

                break;
            }
        }

    };

    /**
     * Number of accepted downloads whose completion has not yet been handled; it is changed only
     * on the main thread.
     */
    private int mDownloadsRunning = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Already running and queued downloads may still finish, but the pool accepts no new
        // tasks.
        mThreadPool.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind will not be called when a client binds again.
        if (mDownloadsRunning <= 0) {
            stopSelf();
        }

        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (null != intent && null != intent.getAction()) {

            if (TextUtils.equals(ACTION_DOWNLOAD_FILE, intent.getAction())) {

                URL url = (URL) intent.getSerializableExtra(EXTRA_URL);
                File destination = (File) intent.getSerializableExtra(EXTRA_DESTINATION);

                // A second request for a URL already in progress is ignored; the first download
                // keeps its destination.
                if (mProgressMap.containsKey(url)) {
                    return super.onStartCommand(intent, flags, startId);
                }

                // The counter and map entry are set before submitting, so the worker's
                // mProgressMap.get finds the entry.
                mDownloadsRunning++;

                DownloadProgress progress = new DownloadProgress();
                mProgressMap.put(url, progress);

                mThreadPool.submit(new UrlDownloadThread(url, destination));

                mEventBus.post(new DownloadEvent(destination, url, null, DownloadEvent.State.Started));
                Logger.logI("Downloading " + url.toString());

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null when no download for this URL is in progress, including after its completion
     * was handled.
     */
    public DownloadProgress getDownloadProgress(URL url) {
        return mProgressMap.get(url);
    }

    private void onDownloadComplete(URL url) {
        Logger.logI("Download complete: " + url.toString());

        mDownloadsRunning--;
        DownloadProgress progress = mProgressMap.get(url);
        if (null != progress) {
            progress.unsubscribe();
        }

        // Removing the entry lets the same URL be requested again.
        mProgressMap.remove(url);

        if (mDownloadsRunning <= 0) {
            Logger.logI("All downloads finished, nothing to do here *flies away*");
            stopSelf();
        }
    }

    public final class DownloadBinder extends Binder {

        /**
         * Bound clients use this to call getDownloadProgress and subscribe to a download.
         */
        public DownloaderService getService() {
            return DownloaderService.this;
        }

    }

    private final class UrlDownloadThread implements Runnable {

        private final URL url;
        private final File destination;

        public UrlDownloadThread(URL url, File destination) {
            this.url = url;
            this.destination = destination;
        }

        @SuppressWarnings("resource")
        @Override
        public void run() {

            // The entry exists because onStartCommand stores it before submitting this task.
            DownloadProgress progress = mProgressMap.get(url);
            InputStream is = null;
            OutputStream os = null;
            HttpURLConnection conn = null;
            Throwable storedError = null;

            long bytesToDownload = 0;
            long bytesDownloaded = 0;
            byte[] buffer = new byte[1024];
            int bytesRead;

            try {

                if (!destination.exists()) {
                    destination.createNewFile();
                }

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                // The declared body length becomes the total for progress fractions.
                bytesToDownload = NumberUtil.tryParseLong(conn.getHeaderField("Content-Length"));
                is = conn.getInputStream();
                os = new FileOutputStream(destination);

                while (true) {

                    bytesRead = is.read(buffer);
                    if (-1 == bytesRead) {
                        break;
                    }

                    os.write(buffer, 0, bytesRead);

                    // Progress is tracked only when the total is positive. For example, with a
                    // total of 2048, the first 1024-byte read reports 0.5.
                    if (bytesToDownload > 0) {

                        bytesDownloaded += bytesRead;
                        progress.updateProgress(bytesToDownload, bytesDownloaded);

                        // A progress message is posted only when a listener is subscribed, so
                        // chunks nobody watches do not queue messages.
                        if (null != progress.getSubscriber()) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_PROGRESS, progress));
                        }

                    }

                }

            } catch (IOException ex) {
                // A failed download removes its partial file and reports the error on the Finished
                // event.
                storedError = ex;
                destination.delete();
            } finally {
                if (null != conn) {
                    conn.disconnect();
                }

                // closeQuietly skips null streams and ignores errors from close.
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
            }

            // Sent after every IOException or normal end of stream, so the handler always gets to
            // decrement the running count.
            DownloadEvent event = new DownloadEvent(destination, url, storedError, DownloadEvent.State.Finished);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETE, event));
        }

    }

}
