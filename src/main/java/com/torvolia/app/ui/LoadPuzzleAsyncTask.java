package com.torvolia.app.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.model.Difficulty;
import com.torvolia.app.puzzle.Puzzle;
import com.torvolia.app.puzzle.PuzzleFactory;
import com.torvolia.app.util.BitmapUtil;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a puzzle image off the main thread and cuts it into a puzzle for the given difficulty.
 * The asset path wins over the file when both are given. A downloaded file that will not decode is
 * deleted and the task cancelled, so that the caller downloads it again.
 */
public class LoadPuzzleAsyncTask extends AsyncTask<Void, Void, Puzzle> {

    private final String mAssetPath;
    private final File mFile;
    private final int mWidth;
    private final int mHeight;
    private final EpisodeManager mEpisodeManager;
    private final AssetManager mAssetManager;
    private final Difficulty mDifficulty;
    private final OnTaskPuzzleLoadCompleted mListener;

    public LoadPuzzleAsyncTask(String assetPath, File file, int width, int height,
                               EpisodeManager episodeManager, AssetManager assetManager,
                               Difficulty difficulty, OnTaskPuzzleLoadCompleted listener) {
        mAssetPath = assetPath;
        mFile = file;
        mWidth = width;
        mHeight = height;
        mEpisodeManager = episodeManager;
        mAssetManager = assetManager;
        mDifficulty = difficulty;
        mListener = listener;
    }

    @Override
    protected Puzzle doInBackground(Void... params) {
        Bitmap bitmap = null;
        if (mAssetPath != null) {
            InputStream is = null;
            try {
                is = mAssetManager.open(mAssetPath);
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                return null;
            } finally {
                IOUtils.closeQuietly(is);
            }
        } else if (mFile != null && mFile.exists()) {
            bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
            if (bitmap == null) {
                mEpisodeManager.deletePuzzleFile(mFile);
                cancel(false);
                return null;
            }
        }
        if (bitmap == null) {
            return null;
        }
        // An unmeasured layout gives 0 x 0; the image is then used at its own size.
        if (mWidth > 0 && mHeight > 0) {
            bitmap = BitmapUtil.aspectFit(bitmap, mWidth, mHeight);
        }
        return PuzzleFactory.fromBitmap(bitmap, mDifficulty);
    }

    @Override
    protected void onPostExecute(Puzzle puzzle) {
        mListener.onPuzzleLoadSuccess(puzzle);
    }

    @Override
    protected void onCancelled(Puzzle puzzle) {
        mListener.onPuzzleLoadCancel();
    }
}
