/*
 * Defines what a node needs from a piece: its bitmap, four orientation orders, and togglable
 * rotated and flipped flags.
 */
package com.torvolia.app.puzzle;

import android.graphics.Bitmap;

/**
 * The basic functionality that the PuzzleNode needs
 */
public interface PuzzlePiece {
	public int getOrder();
	
	public int getOrderRotated();
	
	public int getOrderFlipped();
	
	public int getOrderRotatedAndFlipped();
	
	public Bitmap getBitmap();
	
	public boolean isRotated();
	
	public void rotate();
	
	public boolean isFlipped();
	
	public void flip();
	
}
