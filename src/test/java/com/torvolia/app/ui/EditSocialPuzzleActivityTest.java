/*
 * Runs EditSocialPuzzleActivity against a fresh server with a signed-in client and checks what the
 * editor produces. The tests cover the uploaded photo and thumbnail, a difficulty change from the
 * slider, the first preview's size and the dialog shown when submitting fails. setUp resets
 * server, app and client before each test. The open helper must come before myPuzzle, which waits
 * for the invite buttons to get listeners before it reads the player's puzzle from the server.
 * transfers and startId live for one test and are filled lazily by runStartedTransfers.
 */
package com.torvolia.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.torvolia.app.R;
import com.torvolia.app.TestSupport;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.SocialPuzzle;
import com.torvolia.app.model.User;
import com.torvolia.app.puzzle.Puzzle;
import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.app.webservices.SocialPuzzlesResponse;
import com.torvolia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSocialPuzzleActivityTest {

    private StandInServer server;
    private Application app;
    private PuzzliClient client;
    /**
     * Built on the first started TransferService intent and reused, so every later start command
     * reaches the same service instance.
     */
    private ServiceController<TransferService> transfers;
    /**
     * Incremented before each onStartCommand, so the commands get distinct start ids 1, 2, 3 and
     * so on.
     */
    private int startId;

    @Before
    public void setUp() {
        server = TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        client = TestSupport.signIn("photo-device");
    }

    @Test
    public void photoChainEndsWithReadyPuzzleAndBothImagesStored() throws IOException {
        // The photo (320x240) and thumbnail (64x64) differ in size, so the byte comparisons below
        // can tell which stored object came from which file.
        File photo = jpeg(320, 240);
        File thumb = jpeg(64, 64);
        EditSocialPuzzleActivity activity = open(photo, thumb);
        SocialPuzzle puzzle = myPuzzle(activity);
        // Each poll first feeds any newly requested transfers to the service and then checks the
        // flag; Boolean.TRUE.equals treats a missing "ready" (null) as not ready yet.
        TestSupport.waitFor(() -> {
            runStartedTransfers();
            return Boolean.TRUE.equals(server.socialPuzzle(puzzle.getId()).get("ready"));
        });
        // The object key is the bucket name and path joined by a slash, so the source upload is
        // found under "bucket/srcPath".
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                server.storedObject(puzzle.getBucketName() + "/" + puzzle.getBucketPathSrc()));
        assertArrayEquals(Files.readAllBytes(thumb.toPath()),
                server.storedObject(puzzle.getBucketName() + "/" + puzzle.getBucketPathThumb()));
    }

    @Test
    public void sliderChangeReachesTheServer() throws IOException {
        EditSocialPuzzleActivity activity = open(jpeg(320, 240), jpeg(64, 64));
        SocialPuzzle puzzle = myPuzzle(activity);
        SeekBar slider = (SeekBar) activity.findViewById(R.id.difficulty_slider);
        // setProgress alone never fires onStopTrackingTouch, so the listener is called directly,
        // as a finished drag would call it.
        slider.setProgress(3);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Integer.valueOf(3).equals stays null-safe while the server still lacks the field or
        // holds the old value.
        TestSupport.waitFor(() -> Integer.valueOf(3).equals(server.socialPuzzle(puzzle.getId()).get("difficulty")));
    }

    @Test
    public void theFirstPreviewUsesDifficultyTen() throws IOException {
        EditSocialPuzzleActivity activity = open(jpeg(320, 240), jpeg(64, 64));
        // mPuzzle is filled asynchronously, so the test polls the private field through reflection
        // before reading it.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "mPuzzle") != null);
        Puzzle preview = ReflectionHelpers.getField(activity, "mPuzzle");
        // The expected column count is the one the config manager gives for difficulty index 10.
        assertEquals(AppConfigFactory.obtainManager(app, EventBus.getDefault()).getDifficultyAt(10).columnCount,
                preview.getColumns());
    }

    @Test
    public void failingSubmitShowsTheRetryDialog() throws IOException {
        // Replacing the signed-in user before the editor opens makes its submit fail, which must
        // surface as the retry dialog.
        client.setCurrentUser(new User(1, "not-a-session"));
        open(jpeg(320, 240), jpeg(64, 64));
        // The dialog appears only after the failed call returns, hence the wait.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** Opens the editor as the home does for a picked photo. */
    private EditSocialPuzzleActivity open(File photo, File thumb) {
        // setup() takes the activity through create, start and resume, so the editor begins its
        // work at once.
        return Robolectric.buildActivity(EditSocialPuzzleActivity.class,
                EditSocialPuzzleActivity.obtainIntent(app, new SocialPuzzle("library", photo, thumb))).setup().get();
    }

    /** The player's puzzle at the server, once the editor has turned its invite buttons on. */
    private SocialPuzzle myPuzzle(EditSocialPuzzleActivity activity) {
        // Listeners on the invite button mark the point where the puzzle exists; the first listed
        // puzzle is taken because the fresh server holds only this one.
        TestSupport.waitFor(() -> activity.findViewById(R.id.email_invite).hasOnClickListeners());
        return TestSupport.<SocialPuzzlesResponse>call(h -> client.getMyPuzzles(h))
                .getSocialPuzzles().get(0);
    }

    /** Runs the transfers the AWS SDK started, in its TransferService, as Android would. */
    private void runStartedTransfers() {
        TestSupport.runStarted(TransferService.class, started -> {
            if (transfers == null) {
                // The first intent seen is the one the service is built with; later intents only
                // go through onStartCommand.
                transfers = Robolectric.buildService(TransferService.class, started).create();
            }
            // Flags are 0, as for a plain startService call.
            transfers.get().onStartCommand(started, 0, ++startId);
        });
    }

    private static File jpeg(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour keeps the picture valid without depending on any content.
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 is the compression level; the tests compare the file bytes, never the
            // pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
