/*
 * Shows the episodes of one bundle in a grid, and shows a buy panel until the bundle is reported
 * as purchased. Tapping an episode opens LevelsActivity for a result, and puzzle files not bundled
 * in the app's assets are requested on background threads. mActiveEpisode tracks the last opened
 * episode: an OK result from that screen, or the pre-Lollipop flag checked in onResume, advances
 * it through showNewLevel. Event-bus callbacks and payment messages delivered to
 * onPendingTaskStatus refresh the grid and hide the buy panel. onCreate must run its steps in
 * order, because the manager, adapter and views it sets up are used by every later callback.
 */
package com.torvolia.app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvolia.app.R;
import com.torvolia.app.broadcast.BroadcastHandler;
import com.torvolia.app.broadcast.IPendingTask;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.EpisodeUnlockedEvent;
import com.torvolia.app.episodes.EpisodesAdapter;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.episodes.LevelCompleteEvent;
import com.torvolia.app.events.Events;
import com.torvolia.app.episodes.PuzzliBundle;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;
import com.torvolia.app.payments.BundlePricesArrivedEvent;
import com.torvolia.app.payments.PaymentManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldEpisodesActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        IPendingTask, View.OnClickListener {

    public static final String EXTRA_EPISODE = "extra_episode";
    public static final String EXTRA_LEVEL = "extra_level";
    public static final String EXTRA_BUNDLE = "extra_bundle";
    public static final String EXTRA_UNLOCK_EP = "extra_unlock_ep";

    private static final String TAG = OldEpisodesActivity.class.toString();

    /**
     * downloadNextPuzzles stops once this many incomplete episodes have been queued: with 2, only
     * the first two unfinished episodes in list order are fetched.
     */
    private static final int EPISODE_DOWNLOAD_THRESHOLD = 2;

    /**
     * Request code for LevelsActivity; onActivityResult only checks it for results that
     * PaymentManager did not consume.
     */
    private static final int REQUEST_SLIDESHOW = 1312;

    private EpisodeManager mEpisodeManager;
    private PuzzliBundle mBundle;
    private PaymentManager mPaymentManager;
    private AppConfiguration mAppConfiguration;
    private GridView mGridViewEpisodes;

    private Picasso mPicasso;

    private List<Episode> mEpisodes;
    private EpisodesAdapter mAdapter;
    /**
     * Set by a grid tap, by openEpisode and by showNewLevel; onResume scrolls the grid to its
     * index.
     */
    private Episode mActiveEpisode;

    public static Intent obtainIntent(Context context, PuzzliBundle bundle) {
        return new Intent(context, OldEpisodesActivity.class).putExtra(EXTRA_BUNDLE, bundle);
    }

    /**
     * Without a bundle extra, no episodes are loaded into the grid and the action bar is left
     * unchanged.
     */
    public static Intent obtainIntent(Context context, Episode episode, Level level) {
        return new Intent(context, OldEpisodesActivity.class)
                .putExtra(EXTRA_EPISODE, episode)
                .putExtra(EXTRA_LEVEL, level);
    }

    public static Intent obtainIntent(Context context, PuzzliBundle bundle, Episode episode, Level
                                      level) {
        return new Intent(context, OldEpisodesActivity.class)
                .putExtra(EXTRA_BUNDLE, bundle)
                .putExtra(EXTRA_EPISODE, episode)
                .putExtra(EXTRA_LEVEL, level);
    }

    /**
     * Never changed here, so the caller always receives RESULT_CANCELED from the preset in
     * onCreate.
     */
    private int mResult = Activity.RESULT_CANCELED;
    private RelativeLayout mBuyBundleLayout;
    private TextView mBuyBundleDescription;
    private TextView mBuyBundleNumOfEps;
    private Button mBuyBundleButton;
    private SquareImageView mBuyBundlePreviewImageView;
    /**
     * Built around this activity, which implements IPendingTask, and handed to PaymentManager in
     * both onCreate and onResume.
     */
    private Handler mPaymentsHandler = new BroadcastHandler(this);

    //When set before API 21, onResume advances to the next episode:
    public static boolean preLollipopFix = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Init context:
        Context context = getApplicationContext();
        //Init content view:
        setContentView(R.layout.activity_old_episodes);
        //Register EventBus:
        if (!eventBus.isRegistered(this)) {
            // Guarded so the same object is never registered twice. It is unregistered in onStop
            // when finishing, else in onDestroy.
            eventBus.register(this);
        }
        //Preset result:
        setResult(mResult);
        //Init Picasso instance:
        mPicasso = Picasso.with(context);
        //Init episodes:
        mBundle = (PuzzliBundle) getIntent().getSerializableExtra(EXTRA_BUNDLE);
        // The episode manager must exist before PaymentManager, which takes it as an argument.
        mEpisodeManager = EpisodeFactory.obtainManager(context, eventBus);
        //Init purchase manager:
        mPaymentManager = PaymentManager.getInstance(context, mEpisodeManager);
        mPaymentManager.setHandler(mPaymentsHandler);
        //Init app config:
        mAppConfiguration = AppConfigFactory.obtainManager(context, eventBus);
        //Init interstitial ads:
        mAppConfiguration.writeWhenLastInterstitialShown(System.currentTimeMillis());
        mAppConfiguration.loadAppConfigFromServer();
        //Init adapter:
        mAdapter = new EpisodesAdapter(context, null, mEpisodeManager);
        //Init views:
        mGridViewEpisodes = (GridView) findViewById(R.id.episodes_grid_view);
        mGridViewEpisodes.setOnItemClickListener(this);
        mGridViewEpisodes.setAdapter(mAdapter);
        //Init REAL episodes:
        if (mBundle != null) mEpisodes = mEpisodeManager.getEpisodes(mBundle.getBundleId());
        if (mEpisodes != null) mAdapter.update(mEpisodes);
        //Init buy bundle views:
        mBuyBundleLayout = (RelativeLayout) findViewById(R.id.buy_bundle_layout);
        // Chooses between showing the buy panel and hiding it for a purchased bundle.
        if (!mEpisodeManager.isBundlePurchased(mBundle)) {
            //Bundle NOT purchased:
            mBuyBundleLayout.setVisibility(View.VISIBLE);
            //Init views:
            mBuyBundleDescription = (TextView) findViewById(R.id.bundle_description_text_view);
            mBuyBundleNumOfEps = (TextView) findViewById(R.id.bundle_num_of_episodes_text_view);
            mBuyBundleButton = (Button) findViewById(R.id.buy_bundle_button);
            mBuyBundlePreviewImageView = (SquareImageView) findViewById(R.id
                    .bundle_preview_image_view);
            //Set buy button with price in locale currency:
            if (mEpisodeManager.getPriceForBundle(mBundle.getBundleId()) != null) {
                // Shows the store price string when the manager already has one; otherwise the
                // generic buy label is used until prices arrive.
                mBuyBundleButton.setText(mEpisodeManager.getPriceForBundle(mBundle.getBundleId()));
            } else {
                mBuyBundleButton.setText(getString(R.string.buy));
            }
            //Set description and preview:
            mBuyBundleDescription.setText(mBundle.getDescription());
            mPicasso.load(mBundle.getThumbUrl()).into(mBuyBundlePreviewImageView);
            //Calc report on bundle: (num_of_episodes | num_of_puzzles)
            int numOfEpisodes = mEpisodes.size();
            // Example: three episodes with 4, 5 and 6 levels give a report of 3 episodes and 15
            // puzzles.
            int numOfPuzzles = 0;
            for (Episode episode : mEpisodes) {
                numOfPuzzles += episode.getLevels().size();
            }
            //Set report on bundle:
            mBuyBundleNumOfEps.setText(getResources().getString(R.string
                    .num_of_episodes_and_puzzles, numOfEpisodes, numOfPuzzles));
            //Set listener:
            mBuyBundleButton.setOnClickListener(this);
        } else {
            //Bundle purchased long time ago or now => unlock it:
            unlockThisBundle();
        }
        //Init actionbar:
        setupActionBar(mBundle);
        //Open episode (if it's not null):
        openEpisode((Episode) getIntent().getSerializableExtra(EXTRA_EPISODE), (Level)
                getIntent().getSerializableExtra(EXTRA_LEVEL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup runs again on every resume, and the handler is set again so payment messages keep
        // reaching this activity.
        mPaymentManager.setupPayments();//setup or re-setup PaymentManager
        mPaymentManager.setHandler(mPaymentsHandler);//re-setup payments handler
        mAdapter.refreshCompletedEpisodes();//update episodes viewing (locks)
        if (mActiveEpisode != null && mGridViewEpisodes != null) {

            // Scrolls the grid back to the episode that was last opened or reached by advancing.
            mGridViewEpisodes.setSelection(mActiveEpisode.getEpisodeIndex());
        }

        // On devices before API 21 the static flag triggers one advance to the next episode;
        // clearing it first means the advance happens only once.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && preLollipopFix && mActiveEpisode != null){
            preLollipopFix = false;
            showNewLevel();
        }
    }

    /**
     * The title and up button are set only when a bundle is given.
     */
    private void setupActionBar(PuzzliBundle bundle) {
        if (bundle != null) {
            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setTitle(bundle.getTitle());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped activity that is not finishing stays registered and keeps receiving events
        // until it is destroyed.
        if (isFinishing() && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Is data processed?
        if (!mPaymentManager.handleActivityResult(requestCode, resultCode, data)) {
            //NO? Let system handle it:
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case REQUEST_SLIDESHOW:
                    if (resultCode == Activity.RESULT_OK) {
                        // A successful return from the levels screen moves on to the next episode.
                        showNewLevel();
                    }
                    break;
            }
        }
    }

    /**
     * Asks the manager for the episode after the active one; on the last episode it gets null and
     * nothing changes. Otherwise locks are refreshed, the next episode becomes active and
     * prefetching starts over the whole list, not just that episode.
     */
    private void showNewLevel() {
        if (mEpisodeManager != null && mActiveEpisode != null) {
            Episode nextEpisode;
            nextEpisode = mEpisodeManager.nextEpisode(mActiveEpisode);
            if (nextEpisode != null) {
                mAdapter.refreshCompletedEpisodes();
                mActiveEpisode = nextEpisode;
                startDownloadingNextPuzzles();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.episodes_menu, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Get active episode:
        mActiveEpisode = mAdapter.getItem(position);
        //Send event:
        sendEvent(mActiveEpisode);
        //Make intent:
        Intent intent = LevelsActivity.obtainIntent(this, mActiveEpisode);
        //Start activity:
        startActivityForResult(intent, REQUEST_SLIDESHOW);
        //Start downloading this and the next episode:
        if (!mAdapter.isEpisodeLocked(mActiveEpisode)) {
            startDownloadingEpisode(mActiveEpisode);
        }
    }

    public void onEventMainThread(LevelCompleteEvent event) {
        // A finished level can change how episodes are drawn, so the whole grid is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(EpisodeUnlockedEvent event) {
        mAdapter.refreshCompletedEpisodes();
    }

    private void sendEvent(Episode episode) {
        Map<String, String> data = new HashMap<>();
        data.put("episode title", episode.getTitle());
        // Sends an analytics event that carries the tapped episode's title.
        eventDispatcher.sendEvent(Events.TAP_EPISODE, data);
    }

    private void downloadNextPuzzles() {
        Context context = getApplicationContext();
        int count = 0;
        // Walks episodes in list order and skips completed ones. Example: if A is complete and B,
        // C and D are not, puzzles for B and C are requested and the loop stops. It runs on a
        // worker thread.
        for (Episode episode : mEpisodes) {
            if (mEpisodeManager.isEpisodeComplete(episode)) {
                continue;
            }
            for (Level level : episode.getLevels()) {
                if (!checkIfPuzzleInAssets(level)) {
                    mEpisodeManager.downloadPuzzle(context, level);
                }
            }

            count++;
            if (!(count < EPISODE_DOWNLOAD_THRESHOLD)) {
                break;
            }
        }
    }

    /**
     * Requests the missing puzzles of the given episode and then of the one after it; it returns
     * early when there is no next episode.
     */
    private void downloadEpisode(Episode episode) {
        Context context = getApplicationContext();
        for (Level level : episode.getLevels()) {
            if (!checkIfPuzzleInAssets(level)) {
                mEpisodeManager.downloadPuzzle(context, level);
            }
        }
        episode = mEpisodeManager.nextEpisode(episode);
        if (episode == null) {
            return;
        }
        for (Level level : episode.getLevels()) {
            if (!checkIfPuzzleInAssets(level)) {
                mEpisodeManager.downloadPuzzle(context, level);
            }
        }
    }

    /**
     * Looks for the level's file name in the asset folder named by its episode id. An IOException
     * counts as not bundled, so the puzzle is downloaded instead.
     */
    private boolean checkIfPuzzleInAssets(Level level) {
        AssetManager am = getAssets();
        String path = level.getEpisodeId();
        String name = level.getFileName();
        try {
            String list[] = am.list(path);
            if (Arrays.asList(list).contains(name)) {
                return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    private void openEpisode(Episode episode, Level level) {
        // Does nothing unless both extras are present; a level that does not belong to the episode
        // is rejected with an exception.
        if (episode != null && level != null) {
            if (episode.getLevels().contains(level)) {
                mActiveEpisode = episode;
                //Remove the consumed extras:
                getIntent().removeExtra(EXTRA_EPISODE);
                getIntent().removeExtra(EXTRA_LEVEL);
                //Open level:
                startActivityForResult(LevelsActivity.obtainIntent(this, episode, level),
                        REQUEST_SLIDESHOW);
            } else {
                throw new IllegalStateException("Initial level is not a member of given episode!");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    //Starts downloading in new thread:
    private void startDownloadingEpisode(final Episode episode) {
        // Each call starts a new thread and keeps no handle to it, so the download is not tied to
        // the activity's lifecycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Start puzzle download:
                downloadEpisode(episode);
            }
        }).start();
    }

    //Starts downloading in new thread:
    private void startDownloadingNextPuzzles() {
        // Same pattern as startDownloadingEpisode: a new thread that is neither stored nor
        // stopped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Start puzzle download:
                downloadNextPuzzles();
            }
        }).start();
    }

    @Override
    public void onPendingTaskStatus(Message msg) {
        //Init bundle id for analytics:
        String bundleId = "";
        if (mBundle != null) {
            bundleId = mBundle.getBundleId();
            //Start background downloading:
            startDownloadingEpisode(mEpisodeManager.getEpisodes(mBundle.getBundleId()).get(0));
        }
        //Process result:
        if (msg != null && msg.what == 108) {
            mAdapter.notifyDataSetChanged();
            unlockThisBundle();
            if (msg.getData() != null) {
                eventDispatcher.sendPurchaseEvent(
                                msg.getData().getString("product_id"),
                                msg.getData().getString("transaction_identifier"),
                                bundleId);
                showToast(R.string.success_purchase);
            }

        }
        // The branch for 102 only shows the purchase error toast.
        if (msg != null && msg.what == 102) {
            showToast(R.string.error_purchase);
        }
    }

    //Hides the buy bundle layout if THIS bundle is purchased:
    private void unlockThisBundle() {
        // The panel is only ever hidden here; nothing shows it again once hidden.
        if (mEpisodeManager.isBundlePurchased(mBundle)) {
            mBuyBundleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_bundle_button:
                //Try to buy bundle:
                if (mPaymentManager != null) {
                    boolean status = mPaymentManager.buyBundle(this, mBundle.getBundleId());
                    // A false return from buyBundle means no purchase flow started, so the user is
                    // told it is unavailable.
                    if (!status) {
                        showToast(R.string.purchase_unavailable);
                    }
                }
                break;
        }
    }

    public void onEventMainThread(BundlePricesArrivedEvent event) {
        //Update UI:
        mAdapter.notifyDataSetChanged();
        // The button exists only when the buy panel was set up in onCreate.
        if (mBuyBundleButton != null) {
            mBuyBundleButton.refreshDrawableState();
        }
    }
}
