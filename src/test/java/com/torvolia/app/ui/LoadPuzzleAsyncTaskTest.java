/*
 * Loads a puzzle from an image file on disk with the real LoadPuzzleAsyncTask and checks the two
 * ways a load can end. A successful load hands back a built Puzzle, and an undecodable file is
 * deleted and cancels the load. Each test writes its file into the app's cache directory and runs
 * the task through load(). The callback result then lands in results, which load() waits on before
 * the assertions read it.
 */
package com.torvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.model.Difficulty;
import com.torvolia.app.puzzle.Puzzle;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadPuzzleAsyncTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The task's callbacks write to this list while the test thread polls it, so it is a list that
     * can be read safely while another thread adds to it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Test
    public void buildsAPuzzleFromAnImageFile() throws Exception {
        // A plain blue 300 by 400 bitmap compressed at quality 90 gives a real JPEG whose size is
        // known.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "puzzle.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        load(file);
        // The first entry is the puzzle only if the success callback fired; after a cancel it
        // holds the string "cancel" and the cast throws.
        Puzzle puzzle = (Puzzle) results.get(0);
        assertEquals(3, puzzle.getColumns());
        // 12 pieces over 3 columns means the grid has 4 rows.
        assertEquals(12, puzzle.getPieces().size());
    }

    @Test
    public void aFileThatWontDecodeIsDeletedAndTheLoadCancelled() throws Exception {
        File file = new File(context.getCacheDir(), "broken.jpg");
        // Text bytes with a .jpg name, so decoding fails even though the file exists and has an
        // image extension.
        Files.write(file.toPath(), "not an image".getBytes());
        load(file);
        // Exactly one entry, the cancel marker, and no puzzle.
        assertEquals(List.of("cancel"), results);
        assertFalse(file.exists());
    }

    private void load(File file) {
        // Runs the task against the app's real episode manager and assets. Each callback adds a
        // single entry, so the type of the first entry shows which way the load ended.
        new LoadPuzzleAsyncTask(null, file, 0, 0, EpisodeFactory.obtainManager(context, EventBus.getDefault()),
                context.getAssets(), new Difficulty(3, 2, 10, 0, 0), new OnTaskPuzzleLoadCompleted() {
                    @Override
                    public void onPuzzleLoadSuccess(Puzzle puzzle) {
                        results.add(puzzle);
                    }

                    @Override
                    public void onPuzzleLoadCancel() {
                        results.add("cancel");
                    }
                }).execute();
        // Blocks until one of the two callbacks has added its entry, so the callers' assertions
        // never see an empty list.
        TestSupport.waitFor(() -> !results.isEmpty());
    }
}
