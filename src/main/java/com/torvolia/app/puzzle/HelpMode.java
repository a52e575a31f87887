package com.torvolia.app.puzzle;

/**
 * Enum used to describe the help modes available when solving a puzzle. Each mode
 * determines if the pieces are
 * displayed normally, rotated or flipped.
 * ROTATED means the snapshot is rotated 180 degrees.
 * FLIPPED means the snapshot is flipped horizontally to display the mirror image of the snapshot.
 * ROTATEDANDFLIPPED means the snapshot is both rotated and flipped.
 */
public enum HelpMode {
    /**
     * The factory gives each portrait piece one index for each of these modes.
     */
    NORMAL, ROTATED, FLIPPED, ROTATEDANDFLIPPED
}
