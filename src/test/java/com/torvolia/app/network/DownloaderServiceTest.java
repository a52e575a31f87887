/*
 * Tests DownloaderService for a level that is not in the assets and for a file the server lacks.
 * download() asks the episode manager to download, builds the started service by hand, and expects
 * a Started DownloadEvent and then a second event. Events keeps every DownloadEvent, and on
 * Started it subscribes to the service's progress for that url. For that reason, its service field
 * must be set before startCommand runs.
 */
package com.torvolia.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.Level;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private EpisodeManager manager;

    /** Follows a download the way the puzzle screen does: on Started it subscribes to the progress. */
    public static class Events {
        final List<DownloadEvent> got = new CopyOnWriteArrayList<>();
        final List<Float> progress = new CopyOnWriteArrayList<>();
        /**
         * Assigned in download() before the service is started, because onEvent calls it on the
         * Started event.
         */
        DownloaderService service;

        public void onEvent(DownloadEvent event) {
            got.add(event);
            if (event.state == DownloadEvent.State.Started) {
                // Progress values are kept in arrival order, so the last one can be checked for 1.
                service.getDownloadProgress(event.url).subscribe(progress::add);
            }
        }
    }

    @Before
    public void setUp() {
        TestSupport.freshApp();
        EventBus.getDefault().register(events);
        manager = EpisodeFactory.obtainManager(app, EventBus.getDefault());
        manager.fetchEpisodeList();
        // The catalogue must be loaded before any level can be looked up.
        TestSupport.waitFor(() -> manager.getNumberOfLevels() > 0);
    }

    @Test
    public void aLevelNotInAssetsDownloadsWithProgress() throws Exception {
        // Level 0 of nature.sea is not in the assets, so it has to be downloaded.
        Level level = manager.getEpisodeById("nature.sea").getLevelAt(0);
        DownloaderService service = download(level);
        assertEquals(DownloadEvent.State.Finished, events.got.get(1).state);
        assertNull(events.got.get(1).error);
        byte[] image = Files.readAllBytes(level.getPuzzleFile().toPath());
        // Checks the first two bytes of the file written to the level's puzzle path.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        assertFalse(events.progress.isEmpty());
        assertEquals(1f, events.progress.get(events.progress.size() - 1), 0f);
        // Once the download has finished, getDownloadProgress for that url returns null.
        assertNull(service.getDownloadProgress(events.got.get(1).url));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopped by itself, the service is destroyed, and its download threads end with it.
        service.onDestroy();
        // mThreadPool is private, so reflection reads it to check that onDestroy shut it down.
        Field pool = DownloaderService.class.getDeclaredField("mThreadPool");
        pool.setAccessible(true);
        assertTrue(((ExecutorService) pool.get(service)).isShutdown());
    }

    @Test
    public void a404EndsFinishedWithAnErrorAndNoFile() throws Exception {
        // A hand-built nature.sea level whose image the server does not serve, so the request gets
        // a 404.
        Level missing = new Level(null, null, "Missing", "", 7, "image-nature.sea-7-v0.jpg", 0, "nature.sea", 1);
        download(missing);
        assertEquals(DownloadEvent.State.Finished, events.got.get(1).state);
        assertNotNull(events.got.get(1).error);
        // No file is left at the level's puzzle path after the failed download.
        assertFalse(missing.getPuzzleFile().exists());
    }

    private DownloaderService download(Level level) {
        manager.downloadPuzzle(app, level);
        ServiceController<DownloaderService> controller =
                Robolectric.buildService(DownloaderService.class, shadowOf(app).getNextStartedService());
        events.service = controller.get();
        // Started must be posted during startCommand, because the next line checks it without
        // waiting.
        controller.create().startCommand(0, 1);
        assertEquals(DownloadEvent.State.Started, events.got.get(0).state);
        // The Started event's outFile must equal the level's puzzle file.
        assertEquals(level.getPuzzleFile(), events.got.get(0).outFile);
        TestSupport.waitFor(() -> events.got.size() == 2);
        return events.service;
    }
}
