package com.torvolia.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.torvolia.app.R;

/**
 * The big free puzzle in the middle of FreePuzzlesView. It measures itself size x size, since its
 * parent places children without measuring them.
 */
public class FreePuzzleCenterPieceView extends FrameLayout {

    private final int mSize;

    public FreePuzzleCenterPieceView(Context context, int size) {
        super(context);
        mSize = size;
        LayoutInflater.from(context).inflate(R.layout.free_puzzle_center, this, true);
        measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }
}
