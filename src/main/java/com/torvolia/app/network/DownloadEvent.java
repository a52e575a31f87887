/*
 * Event posted on the EventBus when a download starts and when it finishes. The Started event
 * always carries a null error. A Finished event carries the IOException that ended the download,
 * or null on success.
 */
package com.torvolia.app.network;

import com.torvolia.app.episodes.EpisodeManagerEvent;

import java.io.File;
import java.net.URL;

public final class DownloadEvent extends EpisodeManagerEvent {

    public enum State {
        Started,
        Finished,
    }

    public final File outFile;
    public final URL url;
    public final Throwable error;
    public final State state;

    protected DownloadEvent(File outFile, URL url, Throwable error, State state) {
        this.outFile = outFile;
        this.url = url;
        this.error = error;
        this.state = state;
    }

}
