/*
 * Holds the pieces and grid geometry that PuzzleFactory cuts from a bitmap. computeBounds
 * multiplies them back into the puzzle's full pixel size, and the Parcel constructor rebuilds an
 * instance from a fixed sequence of values. For landscape puzzles the factory passes the row count
 * as columns, so mColumns counts rows in that case.
 */
package com.torvolia.app.puzzle;

import android.graphics.Rect;
import android.os.Parcel;

import com.torvolia.app.model.Difficulty;

import java.util.ArrayList;
import java.util.List;

public class PuzzleImpl implements Puzzle {

    private final PuzzleType mPuzzleType;
    private final int mPuzzleSize;
    private final int mColumns;
    private final int mVerticalOffset;
    private List<PuzzlePiece> mPieces;

    private long mId;
    private String mSlug;

    protected PuzzleImpl(List<PuzzlePiece> pieces, int columns, PuzzleType puzzleType, int puzzleSize,
            int verticalOffset) {
        this.mVerticalOffset = verticalOffset;
        this.mPieces = pieces;
        this.mColumns = columns;
        this.mPuzzleType = puzzleType;
        this.mPuzzleSize = puzzleSize;
    }

    /**
     * Values are read in a fixed order: offset, size, columns, type ordinal, id, slug, then a
     * piece count and that many pieces. Whatever writes the parcel must use exactly this order.
     */
    private PuzzleImpl(Parcel in) {
        mVerticalOffset = in.readInt();
        mPuzzleSize = in.readInt();
        mColumns = in.readInt();
        mPuzzleType = PuzzleType.values()[in.readInt()];
        mId = in.readLong();
        mSlug = in.readString();

        mPieces = new ArrayList<PuzzlePiece>();
        int pieceCount = in.readInt();
        for (int j = 0; j < pieceCount; j++) {
            mPieces.add(PuzzleFactory.readPuzzlePiece(in));
        }
    }

    /**
     * Used for puzzles whose tiles need no extra height, so the vertical offset is zero.
     */
    protected PuzzleImpl(List<PuzzlePiece> pieces, int columns, PuzzleType puzzleType, int puzzleSize) {
        this.mVerticalOffset = 0;
        this.mPuzzleSize = puzzleSize;
        this.mPuzzleType = puzzleType;
        this.mPieces = pieces;
        this.mColumns = columns;
    }

    @Override
    public List<PuzzlePiece> getPieces() {
        return mPieces;
    }

    @Override
    public void setPieces(List<PuzzlePiece> pieceList) {
        mPieces = pieceList;
    }

    @Override
    public int getPuzzleSize() {
        return mPuzzleSize;
    }

    @Override
    public int getColumns() {
        return mColumns;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setDifficulty(Difficulty difficulty) {
    }

    @Override
    public Rect computeBounds() {

        int pieceSize = mPieces.size();
        // An empty piece list is rejected, since the piece count divides into rows or columns
        // below.
        if (pieceSize == 0) {
            throw new IllegalStateException("Can't compute bounds for empty puzzle!");
        }

        int puzzleWidth = 0;
        int puzzleHeight = 0;

        switch (mPuzzleType) {
        case Portrait:
            // Integer division counts only complete rows. For example, 3 columns, size 100, offset
            // 5 and 12 pieces give 300 by 420.
            puzzleWidth = mColumns * mPuzzleSize;
            puzzleHeight = (pieceSize / mColumns) * (mPuzzleSize + mVerticalOffset);
            break;
        case Landscape:
            // Here mColumns is the row count. For example, 4 rows, size 50 and 20 pieces give a
            // width of 250 and a height of 200.
            puzzleHeight = mColumns * mPuzzleSize;
            puzzleWidth = (pieceSize / mColumns) * mPuzzleSize;
            break;
        }

        return new Rect(0, 0, puzzleWidth, puzzleHeight);
    }

    @Override
    public int getVerticalOffset() {
        return mVerticalOffset;
    }

    @Override
    public PuzzleType getPuzzleType() {
        return mPuzzleType;
    }

}
