/*
 * Builds the tile that offers starting a new challenge. It inflates the shared challenge puzzle
 * layout into itself, hides the ranking, player count, expiry, winner, leave and player icon
 * parts, and sets the action to a "new" circle with start text. Callers reach only the background
 * and action image views, for example to set a level picture.
 */
package com.torvolia.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolia.app.R;

public class StartNewChallengeView extends LinearLayout {

    private Context context;

    //what to display
    private ImageView background;

    //ranking view
    private ImageView rankBackground;

    private TextView rankTitle;

    private TextView rankNumber;

    private TextView notRankedView;

    private TextView numOfPlayers;

    //challenge action view
    private ImageView challengeActionImage;

    private TextView challengeActionText;

    //extra information view
    private TextView expiration;

    //challenge winner
    private ImageView crown;

    private TextView bestPlayerName;

    //leave challenge
    private ImageView leaveChallenge;

    private ImageView playerIcon;

    public StartNewChallengeView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        // With attachToRoot true, inflate returns this view itself, so the cast to LinearLayout
        // holds and the lookups search the inflated children.
        LinearLayout root = (LinearLayout)layoutInflater.inflate(R.layout.challenge_puzzle_view, this, true);
        background = (ImageView) root.findViewById(R.id.background_img);
        rankBackground = (ImageView) root.findViewById(R.id.rank_background_image);
        // The layout also carries status parts for existing challenges; this tile hides every one
        // of them, leaving only the background and the action visible.
        rankBackground.setVisibility(View.GONE);
        rankTitle = (TextView)root.findViewById(R.id.rank_title);
        rankTitle.setVisibility(View.GONE);
        rankNumber = (TextView)root.findViewById(R.id.rank_number);
        rankNumber.setVisibility(View.GONE);
        notRankedView = (TextView)root.findViewById(R.id.not_ranked_view);
        notRankedView.setVisibility(View.GONE);
        numOfPlayers = (TextView)root.findViewById(R.id.num_of_players);
        numOfPlayers.setVisibility(View.GONE);
        challengeActionImage = (ImageView) root.findViewById(R.id.challenge_action_image);
        // The action image and text are fixed to the start-new state and are never changed inside
        // this class.
        challengeActionImage.setImageResource(R.drawable.circle_new);
        challengeActionText = (TextView)root.findViewById(R.id.challenge_action_text);
        challengeActionText.setText(R.string.start_new);
        expiration = (TextView)root.findViewById(R.id.expires_in);
        expiration.setVisibility(View.GONE);
        crown = (ImageView) root.findViewById(R.id.challenge_crown);
        crown.setVisibility(View.GONE);
        bestPlayerName = (TextView) root.findViewById(R.id.best_player_name);
        bestPlayerName.setVisibility(View.GONE);
        leaveChallenge = (ImageView) root.findViewById(R.id.leave_challenge);
        leaveChallenge.setVisibility(View.GONE);
        playerIcon = (ImageView)root.findViewById(R.id.players);
        playerIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pure delegation; the tile adds no custom layout.
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pure delegation; the tile adds no custom measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returned with no image set by this class; callers supply the picture.
     */
    public ImageView getBackgroundView() {
        return background;
    }

    public ImageView getChallengeActionImage() {
        return challengeActionImage;
    }
}
