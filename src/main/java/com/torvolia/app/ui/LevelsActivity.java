package com.torvolia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.squareup.picasso.Picasso;
import com.torvolia.app.R;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.episodes.LevelsAdapter;

/**
 * Grid of one episode's levels.
 */
public class LevelsActivity extends BaseActivity {

    public static final String EXTRA_EPISODE = "extra_episode";
    public static final String EXTRA_LEVEL = "extra_level";

    private EpisodeManager mEpisodeManager;
    private Episode mEpisode;
    private LevelsAdapter mAdapter;

    public static Intent obtainIntent(Context context, Episode episode) {
        return new Intent(context, LevelsActivity.class).putExtra(EXTRA_EPISODE, episode);
    }

    public static Intent obtainIntent(Context context, Episode episode, Level level) {
        return obtainIntent(context, episode).putExtra(EXTRA_LEVEL, level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);
        Context context = getApplicationContext();
        mEpisodeManager = EpisodeFactory.obtainManager(context, eventBus);
        mEpisode = (Episode) getIntent().getSerializableExtra(EXTRA_EPISODE);
        mAdapter = new LevelsAdapter(this, mEpisode, Picasso.with(context), mEpisodeManager);
        GridView gridView = (GridView) findViewById(R.id.levels_grid_view);
        gridView.setAdapter(mAdapter);
    }
}
