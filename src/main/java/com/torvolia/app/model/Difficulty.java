/*
 * Immutable set of numbers describing one puzzle difficulty setting; SystemConfig keeps a list of
 * them.
 */
package com.torvolia.app.model;

public class Difficulty {
    public final int columnCount;
    public final int knapMoves;
    public final int moveLimit;
    public final int numRotatedTiles;
    public final int numFlippedTiles;

    public Difficulty(int columnCount, int knapMoves, int moveLimit, int numRotatedTiles, int numFlippedTiles) {
        this.columnCount = columnCount;
        this.knapMoves = knapMoves;
        this.moveLimit = moveLimit;
        this.numRotatedTiles = numRotatedTiles;
        this.numFlippedTiles = numFlippedTiles;
    }

    /**
     * The labels differ from the field names: columnCount prints as num_x_tiles and moveLimit as
     * counter.
     */
    @Override
    public String toString() {
        return "num_x_tiles=" + columnCount
                + ", knap_moves=" + knapMoves
                + ", counter=" + moveLimit
                + ", rotated_tiles=" + numRotatedTiles
                + ", flipped_tiles=" + numFlippedTiles;
    }
}
