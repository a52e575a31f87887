/*
 * Shows one episode's levels and routes taps, purchases and solves through shared managers.
 * onCreate registers on the bus, wires the managers, grid and buy panel, then may play a level
 * passed in the intent; onResume sets up payments again and refreshes lock states each time the
 * screen returns. playLevel records mActiveLevel before asking the server, and the PuzzleEvent
 * handler reads it when a solve comes back. Purchase outcomes arrive as messages in
 * onPendingTaskStatus.
 */
package com.torvolia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torvolia.app.R;
import com.torvolia.app.broadcast.BroadcastHandler;
import com.torvolia.app.broadcast.IPendingTask;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.EpisodeUnlockedEvent;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.episodes.LevelCompleteEvent;
import com.torvolia.app.episodes.LevelsAdapter;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.payments.PaymentManager;
import com.torvolia.app.puzzle.PuzzleEvent;
import com.torvolia.app.webservices.CreateChallengeResponse;
import com.torvolia.app.webservices.ResponseHandler;

/**
 * Grid of one episode's levels, with a buy panel while the episode is locked. A tapped open level
 * is played in CompetitivePuzzleActivity on a challenge the server creates for it; the screen
 * stays registered on the bus meanwhile, so a solve marks the level complete. The result turns
 * RESULT_OK once every level of the episode is complete.
 */
public class LevelsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        IPendingTask, View.OnClickListener {

    /**
     * Key for the Episode, read back as a Serializable in onCreate.
     */
    public static final String EXTRA_EPISODE = "extra_episode";
    /**
     * Key for an optional Level to open at once; onCreate removes it after reading, so a later
     * read of this intent finds no level.
     */
    public static final String EXTRA_LEVEL = "extra_level";

    private EpisodeManager mEpisodeManager;
    private PaymentManager mPaymentManager;
    private AppConfiguration mAppConfiguration;
    private Episode mEpisode;
    private LevelsAdapter mAdapter;
    private View mBuyEpisodeLayout;
    /**
     * The level being played; a complete PuzzleEvent marks this one.
     */
    private Level mActiveLevel;
    /**
     * Built once with the field, so the same handler goes to PaymentManager in onCreate and again
     * in every onResume.
     */
    private Handler mPaymentsHandler = new BroadcastHandler(this);

    public static Intent obtainIntent(Context context, Episode episode) {
        return new Intent(context, LevelsActivity.class).putExtra(EXTRA_EPISODE, episode);
    }

    /**
     * Adds a level, which onCreate plays as soon as the screen is set up.
     */
    public static Intent obtainIntent(Context context, Episode episode, Level level) {
        return obtainIntent(context, episode).putExtra(EXTRA_LEVEL, level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);
        // The managers and Picasso get the application context, not the activity.
        Context context = getApplicationContext();
        // Registered until destroyed, so the solve of the player started from here arrives.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // The manager shares this screen's bus; the adapter, the lock checks and the solve handler
        // all go through it.
        mEpisodeManager = EpisodeFactory.obtainManager(context, eventBus);
        mPaymentManager = PaymentManager.getInstance(context, mEpisodeManager);
        // Set again in onResume, each time the screen comes back.
        mPaymentManager.setHandler(mPaymentsHandler);
        mAppConfiguration = AppConfigFactory.obtainManager(context, eventBus);
        // The adapter, the lock check, the buy button and the purchase report all read this
        // episode.
        mEpisode = (Episode) getIntent().getSerializableExtra(EXTRA_EPISODE);
        mAdapter = new LevelsAdapter(this, mEpisode, Picasso.with(context), mEpisodeManager);
        GridView gridView = (GridView) findViewById(R.id.levels_grid_view);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        //Init buy episode views:
        mBuyEpisodeLayout = findViewById(R.id.buy_episode_layout);
        // Lock state is read once here; only a successful purchase message hides the panel again.
        if (mEpisodeManager.isEpisodeLocked(mEpisode)) {
            mBuyEpisodeLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.num_of_puzzles_text_view)).setText(getString(
                    R.string.num_of_puzzles_in_episode, mEpisode.getLevels().size()));
            // The listener is set only while the episode is locked; onClick handles it.
            findViewById(R.id.buy_episode_button).setOnClickListener(this);
        }
        //Open level (if one is given):
        Level level = (Level) getIntent().getSerializableExtra(EXTRA_LEVEL);
        // Null when the screen was started by the one-argument obtainIntent.
        if (level != null) {
            getIntent().removeExtra(EXTRA_LEVEL);
            // Played without the lock check that onItemClick makes.
            playLevel(level);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Payments are set up, the handler re-attached, then the grid refreshed so it matches the
        // manager's current lock state.
        mPaymentManager.setupPayments();
        mPaymentManager.setHandler(mPaymentsHandler);
        mAdapter.refreshLockedLevels();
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
        // PaymentManager consumes results it claims; only the other results reach the base class.
        if (!mPaymentManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Level level = mAdapter.getItem(position);
        // Taps on locked levels do nothing.
        if (!mAdapter.isLevelLocked(mEpisode, level)) {
            playLevel(level);
        }
    }

    /**
     * Asks the server for a challenge on the level at the current difficulty, then starts the
     * player on it.
     */
    private void playLevel(final Level level) {
        // Set before the request goes out; onEventMainThread reads it when a solve arrives.
        mActiveLevel = level;
        // The difficulty is sent as String.valueOf of the current setting.
        puzzliClient.createChallenge(level.getEplev(),
                String.valueOf(mAppConfiguration.getCurrentDifficultyLevel()),
                new ResponseHandler<CreateChallengeResponse>() {
                    @Override
                    public void onSuccess(CreateChallengeResponse response) {
                        // The server's challenge id is wrapped in a Challenge and passed to the
                        // player with the episode and level.
                        startActivity(CompetitivePuzzleActivity.obtainIntentCompetitive(
                                LevelsActivity.this, mEpisode, level,
                                new Challenge(response.getChallengeId())));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Only a toast; the player is not started.
                        showToast(R.string.try_again);
                    }
                });
    }

    /**
     * The bus delivers this on the main thread; events that are not complete, or that arrive
     * before any level was played, are ignored.
     */
    public void onEventMainThread(PuzzleEvent event) {
        if (event.isComplete && mActiveLevel != null) {
            mEpisodeManager.markLevelComplete(mEpisode, mActiveLevel);
            mAdapter.refreshLockedLevels();
            // Posted after the manager is updated, so other subscribers see the level already
            // marked.
            eventBus.post(new LevelCompleteEvent());
            // RESULT_OK is set only when the whole episode is complete; once set, later solves
            // leave it in place.
            if (mEpisodeManager.isEpisodeComplete(mEpisode)) {
                setResult(Activity.RESULT_OK);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_episode_button:
                // A false return means the purchase could not start.
                if (!mPaymentManager.buyEpisode(this, mEpisode.getEpisodeId())) {
                    showToast(R.string.purchase_unavailable);
                }
                break;
        }
    }

    /**
     * 103 is a bought episode (PaymentManager has already opened it), 102 a failed purchase.
     */
    @Override
    public void onPendingTaskStatus(Message msg) {
        // On success the panel is hidden, the grid refreshed, other screens told by
        // EpisodeUnlockedEvent, then the purchase reported and a toast shown.
        if (msg.what == 103) {
            mBuyEpisodeLayout.setVisibility(View.GONE);
            mAdapter.refreshLockedLevels();
            eventBus.post(new EpisodeUnlockedEvent());
            // The product and transaction ids are read from the message's Bundle under
            // PaymentManager's keys.
            eventDispatcher.sendPurchaseEvent(msg.getData().getString(PaymentManager.KEY_PRODUCT_ID),
                    msg.getData().getString(PaymentManager.KEY_TRANS_ID), mEpisode.getEpisodeId());
            showToast(R.string.success_purchase);
        } else if (msg.what == 102) {
            // Any other code is ignored.
            showToast(R.string.error_purchase);
        }
    }
}
