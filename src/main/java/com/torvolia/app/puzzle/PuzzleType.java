/*
 * Names the two puzzle orientations, portrait and landscape.
 */
package com.torvolia.app.puzzle;

public enum PuzzleType {

	Portrait, Landscape;
}
