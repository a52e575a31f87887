/*
 * Holds a piece's bitmap, four orders for its plain, rotated, flipped and rotated-plus-flipped
 * orientations, and two flags that rotate and flip toggle. The orders are fixed at construction,
 * and their getters return them unchanged whatever the flags say. A copy made from another
 * PuzzlePiece takes its bitmap and orders but starts unrotated and unflipped.
 */
package com.torvolia.app.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;

/**
 * This is the implementation of the puzzle piece. It holds the bitmap, the orders and the rotated and flipped state.
 */
public class PuzzlePieceImpl implements PuzzlePiece {
	Bitmap mBitmap;
	int mOrder;
	int mOrderRotated;
	int mOrderFlipped;
	int mOrderRotatedAndFlipped;
	boolean mRotated;
	boolean mFlipped;

	protected PuzzlePieceImpl(Bitmap bitmap, int order, int orderRotated, int orderFlipped, int orderRotatedAndFlipped) {
		this.mBitmap = bitmap;
		this.mOrder = order;
		this.mOrderRotated = orderRotated;
		this.mOrderFlipped = orderFlipped;
		this.mOrderRotatedAndFlipped = orderRotatedAndFlipped;
		this.mRotated = false;
		this.mFlipped = false;
		
	}
	
	/**
	 * Reads the four orders, the two flags as ints (non-zero means true), then a byte length and
	 * that many image bytes decoded with BitmapFactory; reads must follow the order in which the
	 * values were written.
	 */
	private PuzzlePieceImpl(Parcel source) {
		mOrder = source.readInt();
		mOrderRotated = source.readInt();
		mOrderFlipped = source.readInt();
		mOrderRotatedAndFlipped = source.readInt();
		mRotated = source.readInt() == 0 ? false : true;
		mFlipped = source.readInt() == 0 ? false : true;
		int byteLength = source.readInt();
		byte[] buffer = new byte[byteLength];
		source.readByteArray(buffer);
		mBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
	}
	
	/**
	 * Stores the source's bitmap reference and orders; its rotated and flipped state is not
	 * carried over.
	 */
	protected PuzzlePieceImpl(PuzzlePiece puzzlePiece) {
		this(puzzlePiece.getBitmap(), puzzlePiece.getOrder(), puzzlePiece.getOrderRotated(), puzzlePiece.getOrderFlipped(), puzzlePiece.getOrderRotatedAndFlipped());
	}

	@Override
	public int getOrder() {
		return mOrder;
	}

	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public boolean isRotated() {
		return mRotated;
	}

	@Override
	public void rotate() {
		this.mRotated = !this.mRotated;
	}

	@Override
	public boolean isFlipped() {
		return this.mFlipped;
	}

	@Override
	public void flip() {
		this.mFlipped = !this.mFlipped;
	}

	@Override
	public int getOrderRotated() {
		return mOrderRotated;
	}

	@Override
	public int getOrderFlipped() {
		return mOrderFlipped;
	}

	@Override
	public int getOrderRotatedAndFlipped() {
		return mOrderRotatedAndFlipped;
	}

	@Override
	public String toString() {
		return "PuzzlePieceImpl{" +
				"mOrder=" + mOrder +
				", mOrderRotated=" + mOrderRotated +
				", mOrderFlipped=" + mOrderFlipped +
				", mOrderRotatedAndFlipped=" + mOrderRotatedAndFlipped +
				", mRotated=" + mRotated +
				", mFlipped=" + mFlipped +
				'}';
	}
}
