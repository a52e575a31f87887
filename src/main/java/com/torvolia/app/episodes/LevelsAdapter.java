/*
 * Backs a grid of one episode's levels. Each cell shows a thumbnail, the title and a status icon.
 * Levels come from the episode's level list. Completion and progress are asked of the
 * EpisodeManager each time a cell is bound, so refreshLockedLevels only needs to trigger a redraw.
 * Thumbnails load from the local thumb file when the level has one and otherwise from the remote
 * thumbnail URL. Cells are reused through a ViewHolder kept in each view's tag.
 */
package com.torvolia.app.episodes;

import android.content.Context;
import android.graphics.Color;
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
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

public class LevelsAdapter extends BaseAdapter {

    private final SparseArray<Boolean> mUnlockedLevels;
    private final LayoutInflater mInflater;
    private final Picasso mPicasso;
    private final List<Level> mLevels;
    private final Episode mEpisode;
    private final EpisodeManager mEpisodeManager;

    public LevelsAdapter(Context context, Episode episode, final Picasso picasso, final EpisodeManager episodeManager) {
        mUnlockedLevels = new SparseArray<Boolean>();
        mEpisodeManager = episodeManager;
        mInflater = LayoutInflater.from(context);
        mEpisode = episode;
        mPicasso = picasso;
        mLevels = episode.getLevels();
        // Nothing observes the adapter yet at this point, so this notification has no visible
        // effect.
        refreshLockedLevels();
    }

    public void refreshLockedLevels() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLevels.size();
    }

    @Override
    public Level getItem(int position) {
        return mLevels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Don't worry about using ids, use position instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Level level = getItem(position);
        String title = level.getTitle();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.puzzle_grid_cell, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTextView.setText(title);
        RequestCreator imgRequest = null;
        // A thumb path is only set when the parser was given both image and thumbnail directories.
        if(level.getThumbPath() != null){
            imgRequest = mPicasso.load(new File(level.getThumbPath()));
        } else {
            imgRequest = mPicasso.load(level.getThumbUrl());
        }
        imgRequest.into(holder.levelImageView);
        // Runs on every bind because a recycled cell still carries the previous level's icon and
        // title colour.
        setupCellImage(holder, position);
        return convertView;
    }

    private static final class ViewHolder {

        private final SquareImageView levelImageView;
        private final ImageView checkImageView;
        private final TextView titleTextView;

        public ViewHolder(View v) {
            levelImageView = (SquareImageView) v.findViewById(R.id.puzzle_image_view);
            checkImageView = (ImageView) v.findViewById(R.id.checkmark_image_view);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
        }
    }

    private void setupCellImage(ViewHolder holder, int index) {

        // Status is looked up through the episode's getLevelAt with the same position that getView
        // used for the item.
        boolean isComplete = mEpisodeManager.isLevelComplete(mEpisode, mEpisode.getLevelAt(index));
        boolean isInProgress = mEpisodeManager.isLevelInProgress(mEpisode, mEpisode.getLevelAt(index));
        int drawableId = R.drawable.lock;
        int color = Color.GRAY;

        // Complete gives a white title and a check; in progress gives a white title and the next
        // icon. Anything else keeps the gray title and lock icon.
        if (isComplete) {
            color = Color.WHITE;
            drawableId = R.drawable.check;
        } else if (isInProgress) {
            color = Color.WHITE;
            drawableId = R.drawable.next;
        }
        holder.titleTextView.setTextColor(color);

        holder.checkImageView.setImageResource(drawableId);
        // The icon view is made visible in all three states, since each state has its own
        // drawable.
        holder.checkImageView.setVisibility(View.VISIBLE);
    }

    /**
     * A level counts as locked exactly when it is neither complete nor in progress. This is the
     * same test that selects the lock icon in setupCellImage.
     */
    public boolean isLevelLocked(Episode episode, Level level) {
        boolean isComplete = mEpisodeManager.isLevelComplete(episode, level);
        boolean isInProgress = mEpisodeManager.isLevelInProgress(episode, level);
        return (!isComplete && !isInProgress);
    }

}
