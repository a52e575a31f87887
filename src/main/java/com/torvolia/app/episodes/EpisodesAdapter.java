/*
 * Backs a grid of episode cells. Each cell shows the episode thumbnail loaded through Picasso, the
 * episode title and a status overlay. The adapter keeps its own list of episodes, replaced
 * wholesale by update. Completion and progress come from the EpisodeManager each time a cell is
 * bound, so a status change appears once update or refreshCompletedEpisodes triggers a redraw.
 * Cells are reused through a ViewHolder stored in each view's tag.
 */
package com.torvolia.app.episodes;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvolia.app.R;
import com.torvolia.app.ui.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EpisodesAdapter extends BaseAdapter {

    private final List<Episode> mEpisodes;
    private final LayoutInflater mInflater;
    private final SparseArray<Boolean> mEpisodeMap;
    private final Picasso mPicasso;
    private final EpisodeManager mEpisodeManager;

    public EpisodesAdapter(Context context,
                           Collection<Episode> episodes,
                           EpisodeManager episodeManager) {
        mEpisodeMap = new SparseArray<Boolean>();
        mEpisodes = new ArrayList<Episode>();
        mInflater = LayoutInflater.from(context);
        mEpisodeManager = episodeManager;
        mPicasso = Picasso.with(context);

        // Null leaves the adapter empty; update itself would fail on addAll(null).
        if (episodes != null) {
            update(episodes);
        }
    }

    public void update(Collection<Episode> episodes) {
        // Clearing first replaces the contents rather than appending to the earlier episodes.
        mEpisodes.clear();
        mEpisodes.addAll(episodes);
        refreshCompletedEpisodes();
    }

    public boolean isEpisodeLocked(Episode episode) {
        return mEpisodeManager.isEpisodeLocked(episode);
    }

    /**
     * Only a redraw is needed, because getView asks the EpisodeManager for status on every bind.
     */
    public void refreshCompletedEpisodes() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEpisodes.size();
    }

    @Override
    public Episode getItem(int position) {
        return mEpisodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Don't worry about using ids, use position instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Episode episode = getItem(position);
        // Views are inflated only here, so every recycled view passed in later already carries a
        // ViewHolder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.puzzle_grid_cell, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        mPicasso.load(episode.getThumbUrl()).into(holder.imageView);

        holder.titleTextView.setText(episode.getTitle());
        // Status must be set on every bind because a recycled cell still shows the previous
        // episode's overlay and progress text.
        setupEpisodeImage(holder, position);

        return convertView;
    }

    private static final class ViewHolder {

        public final SquareImageView imageView;
        public final ImageView checkmarkImageView;
        public final TextView titleTextView;
        public final TextView progressTextView;

        private ViewHolder(View v) {
            imageView = (SquareImageView) v.findViewById(R.id.puzzle_image_view);
            checkmarkImageView = (ImageView) v.findViewById(R.id.checkmark_image_view);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            progressTextView = (TextView) v.findViewById(R.id.progress_text_view);
        }
    }

    /**
     * Display a check mark if episode is complete.
     * <p/>
     * Display progress if episode is in progress.
     */
    private void setupEpisodeImage(ViewHolder holder, int index) {
        float transparency;
        int imgID;

        // Complete takes precedence over in progress. In any other state the check view shows the
        // lock drawable.
        Episode episode = mEpisodes.get(index);
        boolean isComplete = mEpisodeManager.isEpisodeComplete(episode);
        boolean isInProgress = mEpisodeManager.isEpisodeInProgress(episode);
        imgID = R.drawable.lock;
        transparency = 1f;

        if (isComplete) {
            transparency = 1f;
            imgID = R.drawable.check;
            holder.checkmarkImageView.setVisibility(View.VISIBLE);
            holder.progressTextView.setVisibility(View.INVISIBLE);
        } else if (isInProgress) {
            transparency = 1f;
            holder.checkmarkImageView.setVisibility(View.INVISIBLE);
            // Text is completed levels over total levels, so 3 of 10 done shows "3/10".
            holder.progressTextView.setText(mEpisodeManager.numOfCompletedLevels(mEpisodes.get(index)) + "/" + mEpisodes.get(index).getLevels().size());
            holder.progressTextView.setVisibility(View.VISIBLE);
        } else {
            transparency = 1f;
            // In this remaining state the check view stays visible and receives the lock drawable
            // set below.
            holder.checkmarkImageView.setVisibility(View.VISIBLE);
            holder.progressTextView.setVisibility(View.INVISIBLE);

        }

        // Every branch sets alpha to 1, so the three views are fully opaque in all states.
        holder.progressTextView.setAlpha(transparency);
        holder.imageView.setAlpha(transparency);
        holder.checkmarkImageView.setAlpha(transparency);
        holder.checkmarkImageView.setImageResource(imgID);
    }
}
