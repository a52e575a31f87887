/*
 * Checks that AppConfiguration first serves the values loaded by fetchBundles and then swaps them
 * for ones loaded from a server. The test writes difficulty.json and bundles.json into a temp
 * folder and points a second StandInServer at it through standin.appRes. It routes HTTP to that
 * server via http.proxyPort and waits for a BundlesFromServerEvent before reading the new values.
 * The properties are restored and the server stopped in finally, so later tests see the default
 * setup.
 */
package com.torvolia.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.BundlesFromServerEvent;
import com.torvolia.standin.StandInServer;

import de.greenrobot.event.EventBus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records each BundlesFromServerEvent; the copy-on-write list is read on the test thread while
     * the bus may add to it from another.
     */
    public static class Events {
        final List<BundlesFromServerEvent> got = new CopyOnWriteArrayList<>();

        public void onEvent(BundlesFromServerEvent event) {
            got.add(event);
        }
    }

    @Test
    public void theServerConfigReplacesDifficultiesAndBundlesAndItsAdProviderTurnsBannersOn() throws Exception {
        TestSupport.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        EventBus bus = new EventBus();
        Events events = new Events();
        bus.register(events);
        AppConfiguration config = AppConfigFactory.obtainManager(context, bus);
        config.fetchBundles(context);
        // Before the server load, fetchBundles gives a max difficulty of 199 and two bundles.
        assertEquals(199, config.getMaxDifficulty());
        assertEquals(2, config.getBundles().size());

        Path res = tmp.getRoot().toPath();
        // A single difficulty entry with num_x_tiles 5; after loading, the max difficulty is 0 and
        // the current difficulty's columnCount is 5.
        Files.writeString(res.resolve("difficulty.json"), "[{\"num_x_tiles\": 5, \"knap_moves\": 1, \"counter\": 9,"
                + " \"rotated_tiles\": 1, \"flipped_tiles\": 2}]");
        Files.writeString(res.resolve("bundles.json"), "[{\"bundle_id\": \"solo\", \"num_puzzles\": 1,"
                + " \"title\": \"Solo\", \"ribbon\": \"\", \"description\": \"One.\"}]");
        System.setProperty("standin.appRes", res.toString());
        StandInServer own = StandInServer.start(0);
        // The previous proxy port is kept so the finally block can put it back.
        String port = System.setProperty("http.proxyPort", String.valueOf(own.getPort()));
        try {
            config.loadAppConfigFromServer();
            TestSupport.waitFor(() -> !events.got.isEmpty());
        } finally {
            System.setProperty("http.proxyPort", port);
            System.clearProperty("standin.appRes");
            own.stop();
        }
        assertEquals(0, config.getMaxDifficulty());
        assertEquals(5, config.getCurrentDifficulty().columnCount);
        assertEquals("solo", config.getBundles().get(0).getBundleId());
        assertEquals(1, config.getBundles().size());
        // Banner ads are on once the server config has loaded.
        assertTrue(config.isShowBannerAds());
    }
}
