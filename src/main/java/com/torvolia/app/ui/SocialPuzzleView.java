/*
 * A RelativeLayout that inflates the social puzzle layout into itself and keeps the SocialPuzzle
 * it was built for. It exposes the background and delete images so callers can fill them and
 * attach listeners. The create-new image is found but always hidden, so this view only ever shows
 * an existing puzzle.
 */
package com.torvolia.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvolia.app.R;
import com.torvolia.app.model.SocialPuzzle;

public class SocialPuzzleView extends RelativeLayout {

    private SocialPuzzle socialPuzzle;
    private ImageView background;
    private ImageView deleteSocialPuzzle;
    private ImageView createNew;
    private Context context;

    public SocialPuzzleView(Context context, SocialPuzzle socialPuzzle) {
        super(context);
        this.context = context;
        this.socialPuzzle = socialPuzzle;
        init();
    }

    private void init(){
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // its newly added children.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.social_puzzle_view , this, true);
        background  = (ImageView) root.findViewById(R.id.social_puzzle_background_img);
        deleteSocialPuzzle = (ImageView) root.findViewById(R.id.delete_social_puzzle);
        createNew = (ImageView) root.findViewById(R.id.create_new_social_puzzle);
        // Hidden for every instance, because this view always stands for an existing puzzle.
        createNew.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // Only delegates; the size comes entirely from the inflated layout.
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


    }

    public ImageView getBackgroundView(){
        return background;
    }

    public ImageView getDeleteSocialPuzzle(){
        return deleteSocialPuzzle;
    }
    public SocialPuzzle getSocialPuzzle(){return socialPuzzle;}


}
