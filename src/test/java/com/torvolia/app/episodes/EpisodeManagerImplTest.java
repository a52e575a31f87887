/*
 * Exercises EpisodeManagerImpl under Robolectric against the bundled catalogue, a catalogue served
 * over HTTP, saved progress and purchased bundles. Each test builds managers through loaded(),
 * which fetches the episode list and waits until the shared bus delivers one more
 * EpisodeManagerEvent to the Events recorder. Because events.got grows by one per load, tests can
 * index into it by load order. Progress and purchases are checked by building a later manager,
 * which only sees what an earlier one stored.
 */
package com.torvolia.app.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.torvolia.app.TestSupport;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.standin.StandInServer;

import de.greenrobot.event.EventBus;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpisodeManagerImplTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final EventBus bus = new EventBus();
    private final Events events = new Events();

    /**
     * Subscriber registered on the bus in setUp; the bus calls onEvent for each posted
     * EpisodeManagerEvent, and the copy-on-write list lets the test thread read entries a
     * delivering thread appended.
     */
    public static class Events {
        final List<EpisodeManagerEvent> got = new CopyOnWriteArrayList<>();
        public void onEvent(EpisodeManagerEvent event) {
            got.add(event);
        }
    }

    @Before
    public void setUp() {
        TestSupport.freshApp();
        bus.register(events);
    }

    @Test
    public void theBundledCatalogueLoads() throws Exception {
        EpisodeManagerImpl manager = loaded();
        // The first event comes from the local load, and a null error means the bundled catalogue
        // was read without failure.
        assertNull(((EpisodesFromLocalEvent) events.got.get(0)).error);
        assertEquals(List.of("nature.forest", "nature.sea", "city.lights", "city.streets"), ids(manager.getEpisodeList()));
        assertEquals(3, manager.getEpisodeAt(0).getLevels().size());
        // Walks the global level index from 0 to getNumberOfLevels() - 1; the expected order
        // interleaves episodes (forest-0, sea-0, forest-1, ...), so global order is not episode by
        // episode.
        List<String> free = IntStream.range(0, manager.getNumberOfLevels())
                .mapToObj(i -> manager.getLevelAt(i).getEplev()).collect(Collectors.toList());
        assertEquals(List.of("nature.forest-0", "nature.sea-0", "nature.forest-1", "city.lights-0", "city.streets-0"), free);
        Level first = manager.getLevelAt(0);
        // The first level's file name must be listed in the assets folder named after its episode
        // id.
        assertTrue(Arrays.asList(context.getAssets().list(first.getEpisodeId())).contains(first.getFileName()));
    }

    @Test
    public void theServerCatalogueReplacesTheBundledOne() throws Exception {
        EpisodeManagerImpl manager = loaded();
        // Writes a one-episode plist into the temp folder; the standin.assets property set next
        // points the server started after it at that folder.
        Files.writeString(tmp.getRoot().toPath().resolve("episodes.plist"), "<?xml version=\"1.0\"?><plist version=\"1.0\">"
                + "<array><dict><key>episode_id</key><string>solo.one</string><key>title</key><string>Solo</string>"
                + "<key>bundle_ids</key><array><string>solo</string></array><key>levels</key><array><dict>"
                + "<key>title</key><string>Only</string><key>global_index</key><integer>1</integer></dict></array>"
                + "</dict></array></plist>");
        System.setProperty("standin.assets", tmp.getRoot().toString());
        StandInServer own = StandInServer.start(0);
        // setProperty returns the previous port, kept so the finally block can restore it.
        String port = System.setProperty("http.proxyPort", String.valueOf(own.getPort()));
        try {
            manager.fetchEpisodeListFromServer();
            // Event 0 came from loaded(), so the second event is the result of the server fetch.
            TestSupport.waitFor(() -> events.got.size() == 2);
        } finally {
            System.setProperty("http.proxyPort", port);
            System.clearProperty("standin.assets");
            own.stop();
        }
        assertNull(((EpisodesFromServerEvent) events.got.get(1)).error);
        // The server list replaces the bundled one rather than merging with it: only solo.one
        // remains.
        assertEquals(List.of("solo.one"), ids(manager.getEpisodeList()));
        assertEquals("solo.one-0", manager.getLevelAt(0).getEplev());
    }

    @Test
    public void progressPersistsInANewManager() {
        EpisodeManagerImpl manager = loaded();
        Episode sea = manager.getEpisodeById("nature.sea");
        // Level 0 of the sea episode is completed, and the check then runs on a fresh manager, so
        // it must have been stored rather than kept in this instance.
        manager.markLevelComplete(sea, sea.getLevelAt(0));

        manager = loaded();
        sea = manager.getEpisodeById("nature.sea");
        assertTrue(manager.isLevelComplete(sea, sea.getLevelAt(0)));
        // Completing level 0 puts level 1 in progress, but not level 2.
        assertTrue(manager.isLevelInProgress(sea, sea.getLevelAt(1)));
        assertFalse(manager.isLevelInProgress(sea, sea.getLevelAt(2)));
        manager.markLevelComplete(sea, sea.getLevelAt(1));
        manager.markLevelComplete(sea, sea.getLevelAt(2));
        // A third manager reports the episode complete once all three levels are done.
        assertTrue(loaded().isEpisodeComplete(sea));
    }

    @Test
    public void aPurchasedBundleOpensItsEpisodes() {
        // Loads the bundles through the config object on the same bus before the manager is built.
        AppConfigFactory.obtainManager(context, bus).fetchBundles(context);
        EpisodeManagerImpl manager = loaded();
        Episode lights = manager.getEpisodeById("city.lights");
        assertTrue(manager.isEpisodeLocked(lights));
        manager.addPurchasedBundle("city");

        // A new manager is built so the purchase is only seen if it was stored.
        manager = loaded();
        assertTrue(manager.isBundlePurchased(manager.getBundleForEpisode(lights)));
        assertEquals(List.of("city.lights", "city.streets"), ids(manager.getEpisodes("city")));
        for (Episode episode : manager.getEpisodes("city")) {
            assertFalse(manager.isEpisodeLocked(episode));
            assertTrue(manager.isLevelInProgress(episode, episode.getLevelAt(0)));
        }
        // Buying the city bundle leaves the nature episodes locked.
        assertTrue(manager.isEpisodeLocked(manager.getEpisodeById("nature.sea")));
    }

    private EpisodeManagerImpl loaded() {
        // Each manager gets its own Volley queue; the event count is taken before
        // fetchEpisodeList, so the wait needs exactly the event this fetch posts.
        EpisodeManagerImpl manager = new EpisodeManagerImpl(context, bus, Volley.newRequestQueue(context));
        int before = events.got.size();
        manager.fetchEpisodeList();
        TestSupport.waitFor(() -> events.got.size() > before);
        return manager;
    }

    private static List<String> ids(List<Episode> episodes) {
        return episodes.stream().map(Episode::getEpisodeId).collect(Collectors.toList());
    }
}
