package com.torvolia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.torvolia.app.R;
import com.torvolia.app.episodes.BundlesAdapter;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;

/**
 * The home screen and launcher: the bundles grid.
 */
public class EpisodesActivity extends BaseActivity {

    /**
     * Set by CompetitivePuzzleActivity before API 21: the next resume acts on the solved puzzle.
     */
    public static boolean preLollipopFix = false;
    public static boolean preLollipopRefreshFix = false;

    private EpisodeManager mEpisodeManager;
    private AppConfiguration mAppConfiguration;
    private BundlesAdapter mBundlesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundles);
        Context context = getApplicationContext();
        mEpisodeManager = EpisodeFactory.obtainManager(context, eventBus);
        mAppConfiguration = AppConfigFactory.obtainManager(context, eventBus);
        mAppConfiguration.fetchBundles(context);

        mBundlesAdapter = new BundlesAdapter(this, mAppConfiguration.getBundles(), mEpisodeManager);
        GridView gridView = (GridView) findViewById(R.id.bundles_grid_view);
        gridView.setAdapter(mBundlesAdapter);
    }
}
