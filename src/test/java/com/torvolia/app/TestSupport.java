package com.torvolia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.events.EventDispatcherFactory;
import com.torvolia.app.helppacks.HelpFactory;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.network.DownloaderService;
import com.torvolia.app.payments.PaymentManager;
import com.torvolia.app.puzzle.PuzzleEvent;
import com.torvolia.app.webservices.AuthResponse;
import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.app.webservices.PuzzliClientFactory;
import com.torvolia.app.webservices.PuzzliResponse;
import com.torvolia.app.webservices.ResponseHandler;
import com.torvolia.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import de.greenrobot.event.EventBus;

/**
 * Test glue: the stand-in server behind the JVM's http proxy, for the app's https URLs too, a
 * fresh process state per test, and waiting for answers that come from other threads.
 */
public final class TestSupport {

    private static StandInServer server;
    private static DownloaderService downloader;
    private static int downloadStartId;

    private TestSupport() {
    }

    /**
     * Starts the stand-in once per Robolectric sandbox and points the app's http and https traffic
     * and S3 uploads at it. The stand-in speaks plain http only, so https URLs are opened as http
     * ones and go through the proxy. The JDK's server spells the ETag header "Etag", which the AWS
     * SDK does not find, so its MD5 check of uploads is off.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            try {
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                    }
                });
            } catch (Error setByAnEarlierSandbox) {
                // The factory is once per JVM, and it reads the proxy settings anew each time.
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("s3.endpoint", "http://127.0.0.1:" + server.getPort());
        System.setProperty("com.amazonaws.services.s3.disableGetObjectMD5Validation", "true");
        return server;
    }

    /**
     * Forgets the app's process-wide singletons, as a new process would, mounts the external
     * storage the app keeps its files on, lets DownloaderService bind, and starts the stand-in.
     */
    public static StandInServer freshApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clearStatic(PuzzliClientFactory.class, "defaultInstance");
        clearStatic(EpisodeFactory.class, "sharedManager");
        clearStatic(AppConfigFactory.class, "sharedManager");
        clearStatic(EventDispatcherFactory.class, "sharedInstance");
        clearStatic(HelpFactory.class, "sharedStore");
        clearStatic(PaymentManager.class, "paymentManager");
        PaymentManager.clearAll();
        EventBus.clearCaches();
        clearStatic(EventBus.class, "defaultInstance");
        // Made after the bus is cleared, so the service posts its downloads to the current bus.
        Application app = RuntimeEnvironment.getApplication();
        downloader = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloaderService.class), downloader.onBind(null));
        return server();
    }

    /** Hands each start the app asked of the given service to run, as Android would; others are dropped. */
    public static void runStarted(Class<? extends Service> service, Consumer<Intent> run) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                run.accept(started);
            }
        }
    }

    /** Runs the downloads the app started in the DownloaderService it binds. */
    public static void runStartedDownloads() {
        runStarted(DownloaderService.class, started -> downloader.onStartCommand(started, 0, ++downloadStartId));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs one call of the app's client and returns its successful answer. */
    public static <T extends PuzzliResponse> T call(Consumer<ResponseHandler<T>> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new ResponseHandler<T>() {
            @Override
            public void onSuccess(T response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Throwable error) {
                answer.set(error);
            }
        });
        waitFor(() -> answer.get() != null);
        if (answer.get() instanceof Throwable) {
            throw new AssertionError((Throwable) answer.get());
        }
        @SuppressWarnings("unchecked")
        T response = (T) answer.get();
        return response;
    }

    /** Signs a device in through the app's own client and returns the client. */
    public static PuzzliClient signIn(String deviceId) {
        PuzzliClient client = PuzzliClientFactory.obtainInstance(RuntimeEnvironment.getApplication());
        client.setCurrentUser(TestSupport.<AuthResponse>call(
                h -> client.authorizeWithDeviceId(deviceId, h)).getUser());
        return client;
    }

    /** The app's episode manager, with the bundled catalogue loaded. */
    public static EpisodeManager catalogue() {
        EpisodeManager manager = EpisodeFactory.obtainManager(RuntimeEnvironment.getApplication(),
                EventBus.getDefault());
        manager.fetchEpisodeList();
        waitFor(() -> !manager.getEpisodeList().isEmpty());
        return manager;
    }

    /** Posts the event that a solved puzzle posts, as the player does, and delivers it. */
    public static void solve() throws Exception {
        Constructor<PuzzleEvent> c = PuzzleEvent.class.getDeclaredConstructor(int.class, boolean.class);
        c.setAccessible(true);
        EventBus.getDefault().post(c.newInstance(12, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearStatic(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
