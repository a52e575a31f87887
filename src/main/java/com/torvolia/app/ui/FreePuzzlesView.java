/*
 * Lays out a horizontal row of puzzle pieces: a big center piece flanked by small pieces, one per
 * side on phones and two per side on tablets. The chosen add method creates the children and
 * places each one with an explicit layout call based on screenWidth. onLayout does nothing, so
 * positions come only from those calls. onMeasure takes the full width and derives the height from
 * mHighestBlock and mTopMargin, which only the add methods set, so the height is 0 before an add
 * method runs.
 */
package com.torvolia.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.torvolia.app.R;

public class FreePuzzlesView extends ViewGroup {

	public static final String TAG = FreePuzzlesView.class.toString();
	
	private FreePuzzleImageView mLeftLeftPuzzle;
	private FreePuzzleImageView mLeftPuzzle;
	private FreePuzzleCenterPieceView mCenterPiece;
	private FreePuzzleImageView mRightRightPuzzle;
	private FreePuzzleImageView mRightPuzzle;
	private int mTopMargin;
	/**
	 * Size of the big center block, the tallest child, which sets the view height together with
	 * mTopMargin.
	 */
	private int mHighestBlock;

	public FreePuzzlesView(Context context) {
		super(context);
	}

	public FreePuzzlesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FreePuzzlesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// children are laid out explicitly when they are added
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For example, bigBlockSize 200 and topMargin 20 give a height of 240, leaving the margin
		// both above and below the center piece.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHighestBlock + mTopMargin * 2);
	}

	public void addPhoneFreePuzzles(int bigBlockSize, int smallBlockSize,
			int screenWidth, int topMargin) {

		mHighestBlock = bigBlockSize;
		mTopMargin = topMargin;

		mCenterPiece = new FreePuzzleCenterPieceView(getContext(), bigBlockSize);
		mCenterPiece.setId(R.id.center_piece_id);
		// left, top, right, bottom
		int leftMiddle = screenWidth / 2;
		// Centers the big block horizontally: screenWidth 720 and bigBlockSize 200 give a left
		// edge of 260 and a right edge of 460.
		int leftMargin = leftMiddle - bigBlockSize / 2;
		// Vertical middle of the big block; the small pieces are centered on this line.
		int topMiddle = topMargin + bigBlockSize / 2;
		mCenterPiece.layout(leftMargin, topMargin, leftMiddle + bigBlockSize / 2, topMargin
				+ bigBlockSize);
		addView(mCenterPiece);

		// Each small piece is centered halfway across its side gap. With leftMargin 260 the center
		// is at x 130, so a 100-pixel piece spans 80 to 180. The right piece mirrors this around
		// 720 - 130 = 590 and spans 540 to 640.
		int marginPuzzleFromCenter = leftMargin / 2;
		mLeftPuzzle = new FreePuzzleImageView(getContext(), smallBlockSize);
		mLeftPuzzle.layout(marginPuzzleFromCenter - smallBlockSize / 2, topMiddle
				- (smallBlockSize / 2), marginPuzzleFromCenter + smallBlockSize / 2, topMiddle
				+ (smallBlockSize / 2));
		addView(mLeftPuzzle);
		int rightMiddle = screenWidth - marginPuzzleFromCenter;
		mRightPuzzle = new FreePuzzleImageView(getContext(), smallBlockSize);
		mRightPuzzle.layout(rightMiddle - smallBlockSize / 2, topMiddle - (smallBlockSize / 2),
				rightMiddle + smallBlockSize / 2, topMiddle + (smallBlockSize / 2));
		addView(mRightPuzzle);
		// Triggers a new measure pass so the height picks up the newly stored block size and
		// margin.
		requestLayout();

	}

	public void addTabletFreePuzzles(int bigBlockSize, int smallBlockSize,
			int screenWidth, int topMargin) {

		mHighestBlock = bigBlockSize;
		mTopMargin = topMargin;

		mCenterPiece = new FreePuzzleCenterPieceView(getContext(), bigBlockSize);
		mCenterPiece.setId(R.id.center_piece_id);
		// left, top, right, bottom
		int leftMiddle = screenWidth / 2;
		int leftMargin = leftMiddle - bigBlockSize / 2;
		int topMiddle = topMargin + bigBlockSize / 2;
		mCenterPiece.layout(leftMargin, topMargin, leftMiddle + bigBlockSize / 2, topMargin
				+ bigBlockSize);
		addView(mCenterPiece);

		// left, top, right, bottom
		int marginPuzzleVertical = topMiddle - smallBlockSize / 2;
		int bottomPuzzleVertical = topMiddle + smallBlockSize / 2;
		// Divides the side gap into three equal spaces around two small pieces. With screenWidth
		// 1280 and bigBlockSize 400, leftMargin is 440, and small pieces of 100 give (440 - 200) /
		// 3 = 80. The pieces then sit at 80 to 180 and 260 to 360.
		int presumedInnerMargin = (leftMargin - (smallBlockSize * 2)) / 3;
		mLeftLeftPuzzle = new FreePuzzleImageView(getContext(), smallBlockSize);
		mLeftLeftPuzzle
				.layout(presumedInnerMargin, marginPuzzleVertical,
						presumedInnerMargin + smallBlockSize, bottomPuzzleVertical);
		addView(mLeftLeftPuzzle);

		mLeftPuzzle = new FreePuzzleImageView(getContext(), smallBlockSize);
		mLeftPuzzle.layout(presumedInnerMargin * 2 + smallBlockSize, marginPuzzleVertical,
				presumedInnerMargin * 2 + smallBlockSize * 2, bottomPuzzleVertical);
		addView(mLeftPuzzle);

		// The right side repeats the same spacing, measured from the big block's right edge. In
		// the example that edge is at 840, which puts the pieces at 920 to 1020 and 1100 to 1200.
		int rightMargin = leftMargin + bigBlockSize;
		int presumedRightMargin = rightMargin + presumedInnerMargin;
		mRightPuzzle = new FreePuzzleImageView(getContext(), smallBlockSize);
		mRightPuzzle.layout(presumedRightMargin, marginPuzzleVertical, presumedRightMargin
				+ smallBlockSize, bottomPuzzleVertical);
		addView(mRightPuzzle);

		mRightRightPuzzle = new FreePuzzleImageView(getContext(), smallBlockSize);
		mRightRightPuzzle.layout(presumedInnerMargin * 2 + smallBlockSize + rightMargin,
				marginPuzzleVertical, presumedInnerMargin * 2 + smallBlockSize * 2 + rightMargin,
				bottomPuzzleVertical);
		addView(mRightRightPuzzle);

		requestLayout();

	}

	public FreePuzzleCenterPieceView getCenterPiece() {
		return mCenterPiece;
	}

	/**
	 * Returns null unless addTabletFreePuzzles has run; getRightRightPuzzle behaves the same way.
	 */
	public FreePuzzleImageView getLeftLeftPuzzle() {
		return mLeftLeftPuzzle;
	}

	public FreePuzzleImageView getLeftPuzzle() {
		return mLeftPuzzle;
	}

	public FreePuzzleImageView getRightPuzzle() {
		return mRightPuzzle;
	}

	public FreePuzzleImageView getRightRightPuzzle() {
		return mRightRightPuzzle;
	}

}
