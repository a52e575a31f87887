/*
 * A square puzzle-piece image with a fixed background drawable. When a nonzero size is given
 * through the sizing constructor or setCalculatedSize, measuring reports that size for both width
 * and height instead of using the parent's spec.
 */
package com.torvolia.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torvolia.app.R;

public class FreePuzzleImageView extends ImageView {

	public static final int BACKGROUND_WHITE_PUZZLE = R.drawable.background_white_puzzle;
	
	private int mCalculatedSize;

	public FreePuzzleImageView(Context context) {
		super(context);
		setBackgroundResource(BACKGROUND_WHITE_PUZZLE);
	}

	public FreePuzzleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(BACKGROUND_WHITE_PUZZLE);
	}

	public FreePuzzleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(BACKGROUND_WHITE_PUZZLE);
	}

	public FreePuzzleImageView(Context context, int calculatedSize){
		super(context);
		mCalculatedSize = calculatedSize;
		setBackgroundResource(BACKGROUND_WHITE_PUZZLE);
	}

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width spec is used for both dimensions to keep the piece square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
       // Zero means no size was supplied, so the square size derived from the parent's width spec
       // stays.
       if(mCalculatedSize!=0){
    	   setMeasuredDimension(mCalculatedSize, mCalculatedSize);
        }
	}
    
    /**
     * Stores the size and measures at once. While the size is nonzero, onMeasure replaces whatever
     * the passed specs produce with this size.
     */
    public void setCalculatedSize(int calculatedSize){
    	mCalculatedSize = calculatedSize;
    	measure(mCalculatedSize, mCalculatedSize);
    }
}
