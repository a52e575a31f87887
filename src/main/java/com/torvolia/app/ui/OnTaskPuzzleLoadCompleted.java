/*
 * Callback with one method for a loaded puzzle and one for a cancelled load.
 */
package com.torvolia.app.ui;

import com.torvolia.app.puzzle.Puzzle;

public interface OnTaskPuzzleLoadCompleted {
    void onPuzzleLoadSuccess(Puzzle puzzle);

    void onPuzzleLoadCancel();
}
