/*
 * Backs a ranking list where row order comes straight from the RankList's users. Each row shows
 * the user's picture, a one-based rank number, name, level text and a thumbnail of the episode the
 * user has reached. Images load through the Picasso instance passed in, and the episode lookup
 * goes through the EpisodeManager. Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.torvolia.app.episodes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvolia.app.R;
import com.torvolia.app.model.PuzzliUser;
import com.torvolia.app.model.RankList;
import com.squareup.picasso.Picasso;

public class RankListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Picasso mPicasso;
    private final RankList mRankList;
    private final EpisodeManager mEpisodeManager;

    public RankListAdapter(Context context,
                           final Picasso picasso,
                           final RankList rankList,
                           final EpisodeManager episodeManager) {
        mInflater = LayoutInflater.from(context);
        mPicasso = picasso;
        mRankList = rankList;
        mEpisodeManager = episodeManager;
    }

    @Override
    public int getCount() {
        // The count is read from the rank list on each call, so the list must stay in step with
        // what the view was last told.
        return mRankList.getUsers().size();
    }

    @Override
    public PuzzliUser getItem(int position) {
        return mRankList.getUsers().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Don't worry about using ids, use position instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final PuzzliUser user = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rank_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The profile picture request targets the reused image view, so each bind loads the
        // current user's picture into it.
        mPicasso.load(user.getPicUrl()).into(holder.profilePicImageView);

        // Rank is position plus one, so the first row shows "1.".
        holder.rankTextView.setText((position + 1) + ".");
        holder.profileNameTextView.setText(user.getName());
        // The user's episode value is used as an episode position. When no episode matches, no
        // thumbnail request is made and the row's earlier thumbnail is cleared.
        final Episode episode = mEpisodeManager.getEpisodeAt(user.getEpisode());
        if (episode != null) {
            mPicasso.load(episode.getThumbUrl()).into(holder.episodeThumbImageView);
        } else {
            mPicasso.cancelRequest(holder.episodeThumbImageView);
            holder.episodeThumbImageView.setImageDrawable(null);
        }
        // Shows the xp value with a "lvl " prefix, so xp 12 appears as "lvl 12".
        holder.xpTextView.setText("lvl " + String.valueOf(user.getXp()));

        return convertView;
    }

    private static final class ViewHolder {

        private final ImageView profilePicImageView;
        private final TextView rankTextView;
        private final TextView profileNameTextView;
        private final ImageView episodeThumbImageView;
        private final TextView xpTextView;

        public ViewHolder(View v) {
            profilePicImageView = (ImageView) v.findViewById(R.id.profile_picture);
            rankTextView = (TextView) v.findViewById(R.id.rank);
            profileNameTextView = (TextView) v.findViewById(R.id.profile_name);
            episodeThumbImageView = (ImageView) v.findViewById(R.id.episode_thumb);
            xpTextView = (TextView) v.findViewById(R.id.xp);
        }
    }
}
