/*
 * Describes a sliced image puzzle: its pieces, grid width, tile size, vertical tile padding,
 * identity and overall bounds.
 */
package com.torvolia.app.puzzle;

import android.graphics.Rect;

import com.torvolia.app.model.Difficulty;

import java.util.List;

public interface Puzzle {

    List<PuzzlePiece> getPieces();

    void setPieces(List<PuzzlePiece> pieceList);

    int getPuzzleSize();

    int getColumns();

    void setId(long id);

    long getId();

    void setDifficulty(Difficulty difficulty);

    Rect computeBounds();

    int getVerticalOffset();

    PuzzleType getPuzzleType();
}
