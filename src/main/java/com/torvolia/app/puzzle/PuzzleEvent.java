/*
 * Immutable report of a puzzle's move count and whether it is complete.
 */
package com.torvolia.app.puzzle;

public final class PuzzleEvent {

    public final int moves;
    public final boolean isComplete;

    protected PuzzleEvent(int moves, boolean isComplete) {
        this.moves = moves;
        this.isComplete = isComplete;
    }

}
