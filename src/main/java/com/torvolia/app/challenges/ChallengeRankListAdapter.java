/*
 * Feeds a challenge leaderboard into a list. getCount sizes the list by the other players, getItem
 * decides for each row whether the current user (the Challenge itself) or another ChallengeUser
 * belongs there, and getView turns that item into a rank, name and time plus either a loaded
 * picture or a one-letter placeholder. The user's own row is tinted, every row view is set
 * disabled, and row views are recycled through a ViewHolder stored as the view's tag.
 */
package com.torvolia.app.challenges;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvolia.app.R;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.ChallengeUser;
import com.squareup.picasso.Picasso;

public class ChallengeRankListAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final Picasso mPicasso;
    private final Challenge mChallenge;
    private final String mUserPicUrl;
    private final String mUserName;
    private final int mNumberOfItems;

    /**
     * A null uid leaves mUserPicUrl null, so the user's row falls back to the letter placeholder;
     * numOfItems is only compared with the user's place in getItem.
     */
    public ChallengeRankListAdapter(final Context context,
                                    final Picasso picasso,
                                    final Challenge challege,
                                    final String myFbUid,
                                    final String myName,
                                    final int numOfItems) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPicasso = picasso;
        mChallenge = challege;
        if (myFbUid != null) {
            mUserPicUrl = "https://graph.facebook.com/" + myFbUid + "/picture?type=square";
        } else {
            mUserPicUrl = null;
        }
        mUserName = myName;
        mNumberOfItems = numOfItems;
    }

    @Override
    public int getCount() {
        // The user's own row adds nothing to the count; getItem substitutes the Challenge for one
        // of the other users' positions instead.
        return mChallenge.getOtherUsers().size();
    }

    @Override
    public Object getItem(int position) {

        Object obj;
        // When the user's place is beyond numOfItems, the Challenge replaces the entry whose place
        // equals the user's, unless that entry's place already matches its position. Example:
        // place 7, numOfItems 5, and position 5 holding an entry of place 7: 5 + 1 = 6 differs
        // from 7, and 7 equals 7, so the Challenge is returned.
        if (mChallenge.getPlace() > mNumberOfItems) {
            if (position + 1 == mChallenge.getOtherUsers().get(position).getPlace())
                obj = mChallenge.getOtherUsers().get(position);
            else if (mChallenge.getPlace() == mChallenge.getOtherUsers().get(position).getPlace())
                obj = mChallenge;
            else
                obj = mChallenge.getOtherUsers().get(position);
        } else {
            // Otherwise the user's row sits at index place - 1, so for place 2, position 1 returns
            // the Challenge and the other user stored there is not shown.
            if (position + 1 == mChallenge.getPlace())
                obj = mChallenge;
            else
                obj = mChallenge.getOtherUsers().get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Object obj = getItem(position);

        // Empty defaults let a user row without a picture URL fall through to the letter
        // placeholder.
        int place = 0;
        String picUrl = "";
        String name = "";
        String time = "";

        if (obj instanceof Challenge) {
            place = ((Challenge) obj).getPlace();
            if (mUserPicUrl != null)
                picUrl = mUserPicUrl;
            if (mUserName != null)
                name = mUserName;
            else
                name = mContext.getResources().getString(R.string.you);
            time = ((Challenge) obj).getMyTime() + " " + mContext.getResources().getString(R.string.sec);
        }

        if (obj instanceof ChallengeUser) {
            place = ((ChallengeUser) obj).getPlace();
            picUrl = ((ChallengeUser) obj).getPicUrl();
            name = ((ChallengeUser) obj).getUserName();
            time = ((ChallengeUser) obj).getTime() + " " + mContext.getResources().getString(R.string.sec);
        }

        // view holder pattern with cached children (images/text)
        final ViewHolder viewHolder;
        // Child lookups run only for a newly inflated row; recycled rows reuse the holder from the
        // tag, so every view state below must be set again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.challenge_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //setup the profile picture
        if (picUrl != null && !picUrl.isEmpty()) {
            mPicasso.load(picUrl).into(viewHolder.profilePicImageView);
            viewHolder.profilePicImageView.setVisibility(View.VISIBLE);
            viewHolder.alternateProfilPicTextView.setVisibility(View.GONE);
        } else {

            // The placeholder is the first character of the name, so "Sam" gives "S", or "P" when
            // the name is null or empty.
            String  letter = "P";
            if (name !=null && !name.isEmpty())
                letter = String.valueOf(name.charAt(0));

            viewHolder.profilePicImageView.setVisibility(View.INVISIBLE);
            viewHolder.alternateProfilPicTextView.setText(letter);
            viewHolder.alternateProfilPicTextView.setVisibility(View.VISIBLE);
        }

        viewHolder.rankTextView.setText(String.valueOf(place));
        // Crown and medal are hidden first because a recycled row may still show them from an
        // earlier top-three place; places 1 to 3 then show gold, silver or bronze, with the crown
        // only for place 1.
        viewHolder.crownImageView.setVisibility(View.GONE);
        viewHolder.medalImageView.setVisibility(View.GONE);
        if (place == 1) {
            viewHolder.crownImageView.setVisibility(View.VISIBLE);
            viewHolder.medalImageView.setImageResource(R.drawable.medal_gold);
            viewHolder.medalImageView.setVisibility(View.VISIBLE);
        }
        if (place == 2) {
            viewHolder.medalImageView.setImageResource(R.drawable.medal_silver);
            viewHolder.medalImageView.setVisibility(View.VISIBLE);
        }
        if (place == 3) {
            viewHolder.medalImageView.setImageResource(R.drawable.medal_bronze);
            viewHolder.medalImageView.setVisibility(View.VISIBLE);
        }

        viewHolder.profileNameTextView.setText(name);
        viewHolder.timeTextView.setText(time);
        // Rank and time are made visible again because a recycled row may have been a place-0 row.
        viewHolder.rankTextView.setVisibility(View.VISIBLE);
        viewHolder.timeTextView.setVisibility(View.VISIBLE);

        // A place of 0 turns the row into an ellipsis-only row, with the picture, letter, rank and
        // time hidden.
        if (place == 0) {
            viewHolder.profilePicImageView.setVisibility(View.INVISIBLE);
            viewHolder.alternateProfilPicTextView.setVisibility(View.INVISIBLE);
            viewHolder.rankTextView.setVisibility(View.INVISIBLE);
            viewHolder.profileNameTextView.setText("•••");
            viewHolder.timeTextView.setVisibility(View.INVISIBLE);
        }

        // The user's row gets a translucent white background (alpha 100 of 255); other rows are
        // reset to transparent, since a recycled view may carry the tint.
        if (obj instanceof Challenge) {
            convertView.setBackgroundColor(Color.argb(100, 255, 255, 255));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        convertView.setEnabled(false);

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row, so binding a recycled row skips the
     * findViewById lookups.
     */
    private static final class ViewHolder {

        private final ImageView profilePicImageView;
        private final TextView alternateProfilPicTextView;
        private final TextView rankTextView;
        private final ImageView crownImageView;
        private final TextView profileNameTextView;
        private final ImageView medalImageView;
        private final TextView timeTextView;

        public ViewHolder(View v) {

            profilePicImageView = (ImageView) v.findViewById(R.id.profile_picture);
            alternateProfilPicTextView = (TextView) v.findViewById(R.id.alternate_profile_pic);
            rankTextView = (TextView) v.findViewById(R.id.rank);
            crownImageView = (ImageView) v.findViewById(R.id.crown);
            profileNameTextView = (TextView) v.findViewById(R.id.profile_name);
            medalImageView = (ImageView) v.findViewById(R.id.medal);
            timeTextView = (TextView) v.findViewById(R.id.time);
        }
    }
}
