/*
 * Grid adapter that shows one thumbnail for each level of a single episode. The level list is
 * taken from the episode when the adapter is built, and each row's position also serves as its id.
 * getView reuses recycled cells through a ViewHolder and loads each thumbnail with Picasso. It
 * prefers a local file path and falls back to the level's URL when that path is null.
 */
package com.torvolia.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvolia.app.R;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.Level;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SquareImageAdapter extends BaseAdapter {

    private final Picasso mPicasso;
    private final Episode mEpisode;
    private LayoutInflater mInflater;
    private List<Level> mLevels = new ArrayList<>();

    public SquareImageAdapter(Context context, Episode episode) {
        mInflater = LayoutInflater.from(context);
        mPicasso = Picasso.with(context);
        mEpisode = episode;
        // Replaces the empty default list with the episode's own levels, so later changes to that
        // list show after the next redraw.
        mLevels = mEpisode.getLevels();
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
        // The position is the id, so ids follow list order and are not stable across changes to
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Level level = getItem(position);

        ViewHolder holder;
        // A new cell is inflated only when none is recycled; a recycled cell brings its holder
        // back through its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_item, parent, false);

            //view holder pattern
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RequestCreator request = null;
        // A local thumbnail path wins over the URL whenever it is set.
        if (level.getThumbPath() != null) {
            request = mPicasso.load(new File(level.getThumbPath()));
        } else {
            request = mPicasso.load(level.getThumbUrl());
        }
        // Picasso cancels an earlier request for the same ImageView, so a recycled cell does not
        // keep its old thumbnail.
        request.into(holder.imageView);
        return convertView;
    }


    /**
     * Caches the image lookup so findViewById runs once per inflated cell.
     */
    private static final class ViewHolder {
        public final ImageView imageView;

        private ViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.picture);
        }
    }
}
