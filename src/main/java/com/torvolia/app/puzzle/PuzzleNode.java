/*
 * Shows one puzzle piece's bitmap as an ImageView and keeps its own copy of the piece, toggling
 * that copy's rotated and flipped flags alongside the view's rotation and mirror state. Three
 * square borders are painted over the image on each draw, and the border methods only set their
 * alphas and invalidate, so onDraw uses whatever they last set. Rotate and flip animate through
 * the view's ViewPropertyAnimator. A slot position in mXPos and mYPos is stored apart from the
 * view's on-screen x and y, and moveSmoothly animates the view to a given point.
 */
package com.torvolia.app.puzzle;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.torvolia.app.util.EnvironmentUtil;

public class PuzzleNode extends ImageView {

	/**
	 * Thin black border, drawn with mAlpha: 255 when borders show, 0 while dragging or hinting.
	 */
	private final Paint mBorderPaint = new Paint();
	private final Paint mBorderPaintWhenDragging = new Paint();
	private final Paint mBorderPaintWhenHint = new Paint();
	private int mAlpha = 255;
	/**
	 * Alpha of the thick black border, 204 (80% opaque) only while showMoreBorder(true) runs with
	 * borders visible, otherwise 0.
	 */
	private int mAlphaWhenDragging = 0;
	/**
	 * Alpha of the thick white hint border: 255 while a hint shows, else 0.
	 */
	private int mAlphaWhenHint = 0;
	/**
	 * Always 1 or -1; flip negates it so the rotation animation's X scale keeps the mirrored sign.
	 */
	private int mScaleFactor = 1;
	
	private PuzzlePiece mPiece;
	private int mOrder;
	/**
	 * Grows by 180 on each rotate and is never wrapped, so two rotations give 360, not 0; it is
	 * the absolute target for setRotation or the animator.
	 */
	private long mRotationDegree = 0;
	/**
	 * Slot coordinates, separate from getX and getY; they change only through the setters and
	 * swapCoordinates.
	 */
	private float mXPos;
	private float mYPos;
	private boolean mRotated;
	private boolean mFlipped;
	private boolean mShowBorders = true;
	/**
	 * Widths in pixels, converted from 1.5, 6 and 10 dp by the piece constructor; they stay zero
	 * after the inflation constructors.
	 */
	private float mBorderWidth;
	private float mBorderWidthWhenDragging;
	private float mBorderWidthWhenHint;

	/**
	 * Inflation constructors set no piece, so getPiece returns null and rotate or flip would throw
	 * NullPointerException; only the piece constructor makes a usable node.
	 */
	public PuzzleNode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PuzzleNode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PuzzleNode(Context context, PuzzlePiece piece) {
		super(context);
		// Wraps the given piece in a new PuzzlePieceImpl whose rotated and flipped flags start
		// false, whatever the source's state.
		this.mPiece = new PuzzlePieceImpl(piece);
		mOrder = mPiece.getOrder();
		mBorderWidth = EnvironmentUtil.dpToPx(context, 1.5f);
		mBorderWidthWhenDragging = EnvironmentUtil.dpToPx(context, 6.0f);
		mBorderWidthWhenHint = EnvironmentUtil.dpToPx(context, 10.00f);
		setImageBitmap(mPiece.getBitmap());
	}
	
	public int getOrder() {
		return mOrder;
	}
	
	public PuzzlePiece getPiece() {
		return mPiece;
	}
	
	/**
	 * Moves only the on-screen position over 150 ms; mXPos and mYPos are not updated.
	 */
	public void moveSmoothly(float xPos, float yPos) {
		animate().x(xPos).y(yPos).setDuration(150).start();
	}
	
	public void setBorderVisible(boolean visible, boolean animated) {
		mShowBorders = visible;
		if (animated) {
			// Steps of 5 divide 255 evenly, so the loop stops exactly at 0 or 255 after at most 51
			// steps.
			int diff = visible ? 5 : -5;
			// step the border alpha towards fully shown or fully hidden
			while (visible ? mAlpha < 255 : mAlpha > 0) {
				mAlpha += diff;
				invalidate();
			}
			return;
		}
		mAlpha = visible ? 255 : 0;
		invalidate();
	}
	
	@Override
	public String toString() {
		return "Puzzle node order "+mOrder+" X coordinate: "+getX()+" Y coordinate: "+getY();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// draw the dragging, normal and hint border lines around the edges
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		
		mBorderPaintWhenDragging.setColor(Color.argb(mAlphaWhenDragging, 0, 0, 0));
		mBorderPaintWhenDragging.setStyle(Paint.Style.STROKE);
		mBorderPaintWhenDragging.setStrokeWidth(mBorderWidthWhenDragging);
		canvas.drawLine(0, 0, width, 0, mBorderPaintWhenDragging);
		canvas.drawLine(0, height, width, height, mBorderPaintWhenDragging);
		canvas.drawLine(0, 0, 0, height, mBorderPaintWhenDragging);
		canvas.drawLine(width, 0, width, height, mBorderPaintWhenDragging);
		
		mBorderPaint.setColor(Color.argb(mAlpha, 0, 0, 0));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		canvas.drawLine(0, 0, width, 0, mBorderPaint);
		canvas.drawLine(0, height, width, height, mBorderPaint);
		canvas.drawLine(0, 0, 0, height, mBorderPaint);
		canvas.drawLine(width, 0, width, height, mBorderPaint);
		
		mBorderPaintWhenHint.setColor(Color.argb(mAlphaWhenHint, 255, 255, 255));
		mBorderPaintWhenHint.setStyle(Paint.Style.STROKE);
		mBorderPaintWhenHint.setStrokeWidth(mBorderWidthWhenHint);
		canvas.drawLine(0, 0, width, 0, mBorderPaintWhenHint);
		canvas.drawLine(0, height, width, height, mBorderPaintWhenHint);
		canvas.drawLine(0, 0, 0, height, mBorderPaintWhenHint);
		canvas.drawLine(width, 0, width, height, mBorderPaintWhenHint);
	}
	
	/**
	 * Chooses which black border shows: while an animation runs the thick 80% one replaces the
	 * thin one, and when borders are hidden both go to 0 whatever the argument. The hint alpha is
	 * left alone.
	 */
	public void showMoreBorder(boolean isAnimationRunning) {
		if (!mShowBorders) {
			mAlphaWhenDragging = 0;
			mAlpha = 0;			
		} else  {
			if (isAnimationRunning) {
				mAlphaWhenDragging = 204;
				mAlpha = 0;
			} else {
				mAlphaWhenDragging = 0;
				mAlpha = 255;
			}
		}
		
		invalidate();
	}
	
	/**
	 * The normal border is hidden while the hint border shows and restored to full alpha when it
	 * is cleared, unless borders are hidden.
	 */
	public void showHintBorder(boolean showHint) {
		if (showHint) {
			mAlphaWhenHint = 255;
			mAlpha = 0;
		} else {
			mAlphaWhenHint = 0;
			mAlpha = mShowBorders ? 255 : 0;
		}
		
		invalidate();
	}
	
	public float getXPos() {
		return mXPos;
	}
	
	public float getYPos() {
		return mYPos;
	}
	
	public void setXPos(float xPos) {
		mXPos = xPos;
	}
	public void setYPos(float yPos) {
		mYPos = yPos;
	}
	
	/**
	 * Exchanges only the two nodes' stored slot coordinates; neither view moves on screen here.
	 */
	public void swapCoordinates(PuzzleNode node) {
		float x = getXPos();
		float y = getYPos();
		setXPos(node.getXPos());
		setYPos(node.getYPos());
		node.setXPos(x);
		node.setYPos(y);
	}
	
	public void rotate(boolean animated) {
		mPiece.rotate();
		mRotated = !mRotated;
		mRotationDegree += 180;
		if (animated) {
			showMoreBorder(true);
			
			// One animator runs a chain: the scale-up started below comes first, and each
			// onAnimationEnd starts the next step, a 180 ms rotation to the new angle, then a 30
			// ms scale back to 1.0, then a last end that restores the thin border.
			final ViewPropertyAnimator animator = animate();
			// Records which chain steps are done, so each end event advances one step and end
			// events after finished change nothing.
			final AnimationProgress animProgress = new AnimationProgress(mRotationDegree);
			animator.setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (!animProgress.isRotated()) {
						showMoreBorder(true);
						animator.rotation(animProgress.getRotationDegree()).setDuration(180);
						animProgress.setRotated(true);
					} else {
						if (!animProgress.isDiminished()) {
							showMoreBorder(true);
							animator.scaleX(mScaleFactor*1.0f).scaleY(1.0f).setDuration(30);
							animProgress.setDiminished(true);
						} else if (!animProgress.isFinished()) {
							showMoreBorder(false);
							animProgress.setFinished(true);
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// A cancel at any step drops back to the thin border without completing the
					// chain.
					showMoreBorder(false);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {}
			});
			// Starts the chain; with mScaleFactor -1 the X scale goes to -1.2 and later back to
			// -1.0, so a flipped image stays mirrored throughout.
			animator.scaleX(mScaleFactor*1.2f).scaleY(1.2f).setDuration(30);
		} else {
			// Jumps straight to the accumulated angle, e.g. 540 after three rotations.
			setRotation(mRotationDegree);
		}
	}

	public void flip(boolean animated) {
		mPiece.flip();
		mFlipped = !mFlipped;
		mScaleFactor *= -1;
		// Taken from the piece's flag, which toggles in step with mFlipped: the first flip gives
		// -1.0, the second 1.0 again.
		final float scaleX = mPiece.isFlipped() ? -1.0f : 1.0f;
		if (animated) {
			showMoreBorder(true);
			ViewPropertyAnimator animator = animate();
			animator.setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					showMoreBorder(false);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					showMoreBorder(false);
				}
			});
			
			// Animating the X scale between 1 and -1 over 300 ms squeezes the image through zero
			// width before the listener restores the thin border.
			animator.scaleX(scaleX).setDuration(300);
		} else {
			setScaleX(scaleX);
		}
	}
	
	/**
	 * Per-call state of the rotation chain; rotationDegree is captured when rotate starts it.
	 */
	private class AnimationProgress {
		private float rotationDegree = 0.0f;
		private boolean rotated = false;
		private boolean diminished = false;
		private boolean finished = false;
		
		public AnimationProgress(float rotationDegree) {
			super();
			this.rotationDegree = rotationDegree;
		}

		public float getRotationDegree() {
			return rotationDegree;
		}

		public boolean isRotated() {
			return rotated;
		}

		public void setRotated(boolean rotated) {
			this.rotated = rotated;
		}

		public boolean isDiminished() {
			return diminished;
		}

		public void setDiminished(boolean diminished) {
			this.diminished = diminished;
		}
		
		public boolean isFinished() {
			return finished;
		}
		
		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
	
	
	public int getScaleFactor() {
		return mScaleFactor;
	}
	
	public boolean isRotated() {
		return mRotated;
	}
	
	public boolean isFlipped() {
		return mFlipped;
	}
}
