/*
 * Adapts a list of PuzzliBundle items into grid cells using the same cell layout and binding steps
 * as the bundle grid. The adapter keeps its own copy of the items, refilled only by update, which
 * then notifies observers. getView reuses or inflates a cell, sets padding, loads the thumbnail
 * with Picasso and writes the title with the puzzle count, then hands the holder to
 * setupBundleImage, which fetches the bundle again by position and makes the cell fully opaque.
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
import com.torvolia.app.ui.SquareImageView;
import com.torvolia.app.util.EnvironmentUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChallengesAdapter extends BaseAdapter {

    private final List<PuzzliBundle> mBundles = new ArrayList<PuzzliBundle>();
    private final Context mContext;
    private final EpisodeManager mEpisodeManager;
    private final Picasso mPicasso;
    private final LayoutInflater mInflater;

    /**
     * When bundles is null the adapter starts with zero items; Picasso.with hands back the shared
     * library instance for this context.
     */
    public ChallengesAdapter(final Context context, final List<PuzzliBundle> bundles,
                             final EpisodeManager episodeManager) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mEpisodeManager = episodeManager;
        mPicasso = Picasso.with(context);
        if (bundles != null) {
            update(bundles);
        }
    }

    /**
     * Clearing before adding means each call replaces the whole content; notifyDataSetChanged then
     * makes the list rebind its visible cells. Passing null fails in addAll, after the old items
     * are already gone.
     */
    public void update(final List<PuzzliBundle> bundles) {
        mBundles.clear();
        mBundles.addAll(bundles);
        refreshBundles();
    }

    public void refreshBundles() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBundles.size();
    }

    @Override
    public PuzzliBundle getItem(int position) {
        return mBundles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get bundle for position
        final PuzzliBundle bundle = getItem(position);

        // view holder pattern with cached children (images/text)
        final ViewHolder viewHolder;
        // A ViewHolder is created only when a cell is first inflated; later binds read it back
        // from the tag, so each bind must set every shown value.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.puzzle_grid_cell, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // setup padding
        final int padding = (int) EnvironmentUtil.dpToPx(mContext, 5.0f);
        // Left and right padding both come from dpToPx(5.0f) cast to int, while top and bottom are
        // set to 0 on each bind.
        convertView.setPadding(padding, 0, padding, 0);

        // setup image
        mPicasso.load(bundle.getThumbUrl()).into(viewHolder.imageView);

        // setup title
        viewHolder.titleTextView.setText(bundle.getTitle()
                + mContext.getString(R.string.num_of_puzzles, bundle.getNumberOfPuzzles()));

        // Has to follow the holder lookup, since it writes alpha into the holder's views.
        setupBundleImage(viewHolder, position);
        return convertView;
    }


    /* Queries the bundle's price and purchase state and shows the bundle at full opacity */
    private void setupBundleImage(ViewHolder viewHolder, int position) {

        final PuzzliBundle bundle = mBundles.get(position);
        mEpisodeManager.getPriceForBundle(bundle.getBundleId());
        mEpisodeManager.isBundlePurchased(bundle);

        // Both views are reset to alpha 1 on each bind, so a reused cell never keeps a different
        // opacity.
        viewHolder.progressTextView.setAlpha(1f);
        viewHolder.imageView.setAlpha(1f);
    }

    /**
     * Keeps references to the cell's children so findViewById runs once per inflated cell.
     */
    private static final class ViewHolder {

        public final SquareImageView imageView;
        public final ImageView ribbonImageView;
        public final TextView titleTextView;
        public final TextView progressTextView;

        private ViewHolder(final View v) {
            imageView = (SquareImageView) v.findViewById(R.id.puzzle_image_view);
            ribbonImageView = (ImageView) v.findViewById(R.id.ribbon_image_view);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            progressTextView = (TextView) v.findViewById(R.id.progress_text_view);
        }
    }

}
