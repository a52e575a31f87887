/*
 * Home screen that signs the device in, loads the catalogue once per process, and fills the free
 * puzzle carousel, the challenge tiles, the player's custom puzzles and the bundles grid. Data
 * arrives on two paths: event bus events from the episode manager and app configuration refresh
 * the free puzzles and bundles, while backend callbacks fill the challenges and custom puzzles. An
 * incoming intent waits in mPendingNotification until the catalogue is loaded and a user is signed
 * in, so handleNotification is called from each place where either of these becomes true. Playing
 * a free level first creates a challenge on the server, and a later completed PuzzleEvent marks
 * that level complete.
 */
package com.torvolia.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;
import com.torvolia.app.BuildConfig;
import com.torvolia.app.R;
import com.torvolia.app.broadcast.BroadcastHandler;
import com.torvolia.app.broadcast.IPendingTask;
import com.torvolia.app.episodes.BundlesAdapter;
import com.torvolia.app.episodes.BundlesFromServerEvent;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.EpisodeUnlockedEvent;
import com.torvolia.app.episodes.EpisodesFromLocalEvent;
import com.torvolia.app.episodes.EpisodesFromServerEvent;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.gcm.GcmIntentService;
import com.torvolia.app.helppacks.HelpFactory;
import com.torvolia.app.helppacks.HelpStore;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.SocialPuzzle;
import com.torvolia.app.payments.PaymentManager;
import com.torvolia.app.puzzle.PuzzleEvent;
import com.torvolia.app.util.BitmapUtil;
import com.torvolia.app.util.FileUtil;
import com.torvolia.app.util.Prefs;
import com.torvolia.app.util.PrefsUtil;
import com.torvolia.app.util.UriUtil;
import com.torvolia.app.webservices.AuthResponse;
import com.torvolia.app.webservices.ChallengeResponse;
import com.torvolia.app.webservices.CreateChallengeResponse;
import com.torvolia.app.webservices.ParticipatingChallengesResponse;
import com.torvolia.app.webservices.PuzzliResponse;
import com.torvolia.app.webservices.ResponseHandler;
import com.torvolia.app.webservices.SocialPuzzlesResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen and launcher: free puzzles, the player's challenges and custom puzzles, and the
 * bundles grid. It signs the device in, loads the content once, and acts on push notifications.
 */
public class EpisodesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, IPendingTask {

    /**
     * Request code that routes the image chooser's result to openPickedImage.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Side in pixels of the square thumbnail cut from a picked image.
     */
    private static final int THUMB_SIZE = 256;
    /**
     * The game's GCM sender id (its Google project number).
     */
    private static final String GCM_SENDER_ID = "230230230230";

    /**
     * Set by CompetitivePuzzleActivity before API 21: the next resume acts on the solved puzzle.
     */
    public static boolean preLollipopFix = false;
    /**
     * Read by onResume before API 21: when set, the next resume reloads challenges and custom
     * puzzles, then clears it.
     */
    public static boolean preLollipopRefreshFix = false;

    private EpisodeManager mEpisodeManager;
    private AppConfiguration mAppConfiguration;
    private PaymentManager mPaymentManager;
    private BundlesAdapter mBundlesAdapter;
    private Picasso mPicasso;

    private FreePuzzlesView mFreePuzzlesView;
    private LinearLayout mChallengesLayout;
    private LinearLayout mSocialPuzzlesLayout;
    private View mLoadingChallenges;
    private View mLoadingSocialPuzzles;

    /**
     * True once the local episode list is present, either already in memory at onCreate or after a
     * successful EpisodesFromLocalEvent; the free puzzles, the start-new tile and notifications
     * all wait for it.
     */
    private boolean mEpisodesLoaded;
    /**
     * False until the first onResume ends, so the resume that follows onCreate leaves loading the
     * user's content to signIn.
     */
    private boolean mReturning;
    /**
     * The intent still to be acted on; handleNotification clears it before acting, so each one is
     * handled once.
     */
    private Intent mPendingNotification;
    /**
     * The free level being played from this screen; its solve marks it complete.
     */
    private Level mPlayingFreeLevel;

    /**
     * Built with this screen as its IPendingTask, whose onPendingTaskStatus reacts to purchase
     * results.
     */
    private final BroadcastHandler mPaymentsHandler = new BroadcastHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundles);
        Context context = getApplicationContext();
        // Registered before the fetches below, so events they post reach this screen; it is
        // unregistered only in onDestroy, so events also arrive while another screen is in front.
        eventBus.register(this);
        mPicasso = Picasso.with(context);
        mEpisodeManager = EpisodeFactory.obtainManager(context, eventBus);
        mAppConfiguration = AppConfigFactory.obtainManager(context, eventBus);

        // The content loads once per process; the local bundles go first, as that fetch clears
        // the list that the server config then refills.
        mEpisodesLoaded = !mEpisodeManager.getEpisodeList().isEmpty();
        if (!mEpisodesLoaded) {
            mEpisodeManager.fetchEpisodeList();
            mEpisodeManager.fetchEpisodeListFromServer();
            mAppConfiguration.fetchBundles(context);
            mAppConfiguration.loadAppConfigFromServer();
        }
        mPaymentManager = PaymentManager.getInstance(context, mEpisodeManager);
        mPaymentManager.setupPayments(mAppConfiguration.getBundles());
        mPaymentManager.setHandler(mPaymentsHandler);

        mBundlesAdapter = new BundlesAdapter(this, mAppConfiguration.getBundles(), mEpisodeManager);
        GridView gridView = (GridView) findViewById(R.id.bundles_grid_view);
        gridView.setAdapter(mBundlesAdapter);
        gridView.setOnItemClickListener(this);

        // Sizes are fractions of the screen width: on a 1080-pixel screen the four arguments are
        // 360, 216, 1080 and 36.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        mFreePuzzlesView = (FreePuzzlesView) findViewById(R.id.free_puzzles_view);
        mFreePuzzlesView.addPhoneFreePuzzles(screenWidth / 3, screenWidth / 5, screenWidth,
                screenWidth / 30);
        mFreePuzzlesView.getCenterPiece().setOnClickListener(this);

        mChallengesLayout = (LinearLayout) findViewById(R.id.challenges_layout);
        mLoadingChallenges = findViewById(R.id.loading_challenges);
        mSocialPuzzlesLayout = (LinearLayout) findViewById(R.id.social_puzzles_layout);
        mLoadingSocialPuzzles = findViewById(R.id.loading_social_puzzles);
        // The start-new tile is the first child of the challenges row, and loadChallenges keeps
        // index 0 when it replaces the other tiles.
        StartNewChallengeView startNewChallenge = new StartNewChallengeView(this);
        startNewChallenge.setId(R.id.start_new_challenge);
        startNewChallenge.setOnClickListener(this);
        mChallengesLayout.addView(startNewChallenge);
        findViewById(R.id.add_new_personal_puzzle).setOnClickListener(this);
        findViewById(R.id.unlock_all).setOnClickListener(this);

        // Kept even for a plain launch: such an intent carries no notification type, so
        // handleNotification only clears it.
        mPendingNotification = getIntent();
        signIn();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent; it is then handled now, or
        // later if the catalogue or user is not ready yet.
        setIntent(intent);
        mPendingNotification = intent;
        handleNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A free level left unsolved stays unsolved: a later solve elsewhere is not its own.
        mPlayingFreeLevel = null;
        // The handler is attached again on each resume, so purchase results reach this screen once
        // it is back in front.
        mPaymentManager.setHandler(mPaymentsHandler);
        mBundlesAdapter.refreshBundles();
        // From API 21 on, every return refreshes; before it, CompetitivePuzzleActivity asks for it.
        boolean refresh = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Before API 21 the flag both requests the refresh and is cleared here, so one request
        // causes one refresh.
        if (mEpisodesLoaded && (refresh || preLollipopFix)) {
            preLollipopFix = false;
            showFreePuzzles();
        }
        // Needs a signed-in user; on the first resume mReturning is still false, because signIn
        // loads this content itself.
        if (mReturning && puzzliClient.getCurrentUser() != null && (refresh || preLollipopRefreshFix)) {
            preLollipopRefreshFix = false;
            loadChallenges();
            loadSocialPuzzles();
        }
        mReturning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that belong to a purchase flow are consumed by the payment manager and go no
        // further.
        if (mPaymentManager.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, opens nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            openPickedImage(data);
        }
    }

    /**
     * BaseActivity has restored a saved user; without one, the device signs in and the user is
     * saved for later starts.
     */
    private void signIn() {
        if (puzzliClient.getCurrentUser() != null) {
            loadUserContent();
            return;
        }
        // The device serial is the sign-in key; on success the user is stored as JSON under the
        // key BaseActivity reads, so later starts skip this request.
        puzzliClient.authorizeWithDeviceId(Build.SERIAL, new ResponseHandler<AuthResponse>() {
            @Override
            public void onSuccess(AuthResponse response) {
                puzzliClient.setCurrentUser(response.getUser());
                PrefsUtil.obtainPrefs(EpisodesActivity.this).edit()
                        .putString(Prefs.CURRENT_USER, response.getUser().toJson()).apply();
                loadUserContent();
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure only the spinners are hidden: no content loads, and push registration
                // and the pending notification are not reached.
                mLoadingChallenges.setVisibility(View.GONE);
                mLoadingSocialPuzzles.setVisibility(View.GONE);
            }
        });
    }

    private void loadUserContent() {
        loadChallenges();
        loadSocialPuzzles();
        // Called here because a user now exists; the notification may still wait for the
        // catalogue.
        handleNotification();
        registerForPush();
    }

    /**
     * Registers with GCM when no token is saved for this app version, saves the token and tells
     * the server where to send this device's push messages.
     */
    private void registerForPush() {
        final SharedPreferences prefs = PrefsUtil.obtainPrefs(this);
        // A saved token is reused only while the stored version code matches, so an app update
        // forces registration again.
        if (prefs.getString(Prefs.GCM_TOKEN, null) != null
                && prefs.getInt(Prefs.APP_VERSION, 0) == BuildConfig.VERSION_CODE) {
            return;
        }
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return gcm.register(GCM_SENDER_ID);
                } catch (IOException e) {
                    // A failed registration saves nothing, so the next call tries again.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                // Token and version code are saved together, so the check at the top always sees a
                // matching pair.
                if (token != null) {
                    prefs.edit().putString(Prefs.GCM_TOKEN, token)
                            .putInt(Prefs.APP_VERSION, BuildConfig.VERSION_CODE).apply();
                    // Passes null as the handler, so the outcome of the server update is not
                    // observed here.
                    puzzliClient.updateGcmToken(token, null);
                }
            }
        }.execute();
    }

    public void onEventMainThread(EpisodesFromLocalEvent event) {
        if (event.error == null) {
            // This is where the catalogue becomes ready, so a notification that arrived earlier is
            // handled now.
            mEpisodesLoaded = true;
            showFreePuzzles();
            handleNotification();
        }
    }

    public void onEventMainThread(EpisodesFromServerEvent event) {
        if (event.error == null) {
            showFreePuzzles();
        }
    }

    public void onEventMainThread(BundlesFromServerEvent event) {
        if (event.error == null) {
            // Only a successful server fetch replaces the grid's bundles; on error the grid keeps
            // what it has.
            mBundlesAdapter.update(event.bundles);
        }
    }

    public void onEventMainThread(PuzzleEvent event) {
        // Only a completed puzzle that this screen started as a free level counts; the level is
        // then cleared, so one start records at most one solve.
        if (event.isComplete && mPlayingFreeLevel != null) {
            mEpisodeManager.markFreeLevelComplete(mPlayingFreeLevel);
            mPlayingFreeLevel = null;
        }
    }

    private void showFreePuzzles() {
        // The level is stored in the centre piece's tag, which onClick reads to play it; the
        // number shown is the zero-based index plus one, e.g. index 4 shows 5.
        Level level = mEpisodeManager.nextFreePuzzle();
        FreePuzzleCenterPieceView center = mFreePuzzlesView.getCenterPiece();
        center.setTag(level);
        ((TextView) center.findViewById(R.id.free_puzzle_title)).setText(level.getTitle());
        ((TextView) center.findViewById(R.id.level_number)).setText(
                String.valueOf(mEpisodeManager.getCurrentFreeLevelIndex() + 1));
        loadLevelImage(level, (ImageView) center.findViewById(R.id.free_puzzle_img));

        List<Level> unsolved = mEpisodeManager.getUnsolvedFreeLevels();
        List<ImageView> sides = Arrays.<ImageView>asList(mFreePuzzlesView.getRightPuzzle(),
                mFreePuzzlesView.getLeftPuzzle());
        // Side i shows unsolved level i + 1, right side first: with three unsolved levels the
        // right shows index 1 and the left index 2; with two, only the right is set and the left
        // keeps its earlier image.
        for (int i = 0; i < sides.size(); i++) {
            if (i + 1 < unsolved.size()) {
                mPicasso.load(unsolved.get(i + 1).getThumbUrl()).into(sides.get(i));
            }
        }
    }

    /**
     * Levels shipped in assets show from there; others from the image host.
     */
    private void loadLevelImage(Level level, ImageView target) {
        try {
            // Assets are listed in a folder named by the episode id, and a level shows from there
            // only when a file of its exact name is present.
            String[] files = getAssets().list(level.getEpisodeId());
            if (files != null && Arrays.asList(files).contains(level.getFileName())) {
                mPicasso.load(UriUtil.uriStringFromAssetPath(level.getEpisodeId() + "/"
                        + level.getFileName())).into(target);
                return;
            }
        } catch (IOException e) {
            // not in assets
        }
        // A missing file or a failed asset listing both fall through to the remote thumbnail.
        mPicasso.load(level.getThumbUrl()).into(target);
    }

    private void loadChallenges() {
        puzzliClient.getParticipatingChallenges(new ResponseHandler<ParticipatingChallengesResponse>() {
            @Override
            public void onSuccess(ParticipatingChallengesResponse response) {
                // Before the fresh tiles go in, every child after index 0 is removed: with four
                // children, removeViews(1, 3) leaves only the start-new tile.
                mLoadingChallenges.setVisibility(View.GONE);
                // The start-new tile stays first.
                mChallengesLayout.removeViews(1, mChallengesLayout.getChildCount() - 1);
                for (Challenge challenge : response.getChallengeList()) {
                    mChallengesLayout.addView(createChallengeTile(challenge));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                mLoadingChallenges.setVisibility(View.GONE);
            }
        });
    }

    private View createChallengeTile(final Challenge challenge) {
        View tile = LayoutInflater.from(this).inflate(R.layout.challenge_puzzle_view,
                mChallengesLayout, false);
        mPicasso.load(challenge.getChallengeThumbUrl())
                .into((ImageView) tile.findViewById(R.id.background_img));
        // A place of 0 or less counts as not ranked: the rank views hide and the not-ranked view
        // shows.
        boolean ranked = challenge.getPlace() > 0;
        ((TextView) tile.findViewById(R.id.rank_number)).setText(String.valueOf(challenge.getPlace()));
        tile.findViewById(R.id.rank_number).setVisibility(ranked ? View.VISIBLE : View.GONE);
        tile.findViewById(R.id.rank_title).setVisibility(ranked ? View.VISIBLE : View.GONE);
        tile.findViewById(R.id.rank_background_image).setVisibility(ranked ? View.VISIBLE : View.GONE);
        tile.findViewById(R.id.not_ranked_view).setVisibility(ranked ? View.GONE : View.VISIBLE);
        ((TextView) tile.findViewById(R.id.num_of_players))
                .setText(String.valueOf(challenge.getNumOfParticipants()));
        // The expiry is compared with System.currentTimeMillis, so it is treated as epoch
        // milliseconds; the rest is floored at zero and cut to whole seconds, e.g. 90,500 ms left
        // shows 01:30.
        long secondsLeft = Math.max(0, challenge.getExpiresAt() - System.currentTimeMillis()) / 1000;
        ((TextView) tile.findViewById(R.id.expires_in))
                .setText(getString(R.string.ends_in, DateUtils.formatElapsedTime(secondsLeft)));
        ((TextView) tile.findViewById(R.id.best_player_name)).setText(challenge.getBestUsername());
        tile.findViewById(R.id.leave_challenge).setVisibility(View.GONE);
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChallenge(challenge);
            }
        });
        return tile;
    }

    private void openChallenge(Challenge challenge) {
        if (challenge.isSocialPuzzle()) {
            startActivity(CompetitivePuzzleActivity.obtainIntentCompetitiveSocial(this, challenge));
            return;
        }
        // The eplev string splits on dashes into an episode id and a level index, e.g. "ep3-4"
        // opens level index 4 of episode "ep3"; an unknown episode opens nothing.
        String[] eplev = challenge.getEplev().split("-");
        Episode episode = mEpisodeManager.getEpisodeById(eplev[0]);
        if (episode != null) {
            Level level = episode.getLevelAt(Integer.parseInt(eplev[1]));
            startActivity(CompetitivePuzzleActivity.obtainIntentCompetitive(this, episode, level,
                    challenge));
        }
    }

    private void loadSocialPuzzles() {
        puzzliClient.getMyPuzzles(new ResponseHandler<SocialPuzzlesResponse>() {
            @Override
            public void onSuccess(SocialPuzzlesResponse response) {
                mLoadingSocialPuzzles.setVisibility(View.GONE);
                // Unlike the challenges row, this row has no fixed first child, so it is rebuilt
                // from empty.
                mSocialPuzzlesLayout.removeAllViews();
                for (SocialPuzzle socialPuzzle : response.getSocialPuzzles()) {
                    final SocialPuzzleView view = new SocialPuzzleView(EpisodesActivity.this, socialPuzzle);
                    mPicasso.load(socialPuzzle.getThumb()).into(view.getBackgroundView());
                    view.getDeleteSocialPuzzle().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tile is removed at once, without waiting for the server's
                            // answer.
                            puzzliClient.deleteSocialPuzzle(view.getSocialPuzzle());
                            mSocialPuzzlesLayout.removeView(view);
                        }
                    });
                    mSocialPuzzlesLayout.addView(view);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                mLoadingSocialPuzzles.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Plays a level as the levels screen does: the server creates a challenge for it at the
     * current difficulty.
     */
    private void createChallenge(final Level level, final boolean invite) {
        // The episode is looked up before the request so that the callback can start the game with
        // it.
        final Episode episode = mEpisodeManager.getEpisodeById(level.getEpisodeId());
        puzzliClient.createChallenge(level.getEplev(),
                String.valueOf(mAppConfiguration.getCurrentDifficultyLevel()),
                new ResponseHandler<CreateChallengeResponse>() {
                    @Override
                    public void onSuccess(CreateChallengeResponse response) {
                        Challenge challenge = new Challenge(response.getChallengeId());
                        // With invite, the new challenge goes to the invite screen; otherwise the
                        // level is remembered so that its PuzzleEvent marks it complete.
                        if (invite) {
                            startActivity(StartChallengeActivity.obtainIntentNewChallenge(
                                    EpisodesActivity.this, level, challenge));
                        } else {
                            mPlayingFreeLevel = level;
                            startActivity(CompetitivePuzzleActivity.obtainIntentCompetitive(
                                    EpisodesActivity.this, episode, level, challenge));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showToast(R.string.puzzle_details_failed);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center_piece_id:
                // The tag stays null until showFreePuzzles has run, so an early tap does nothing.
                if (v.getTag() != null) {
                    createChallenge((Level) v.getTag(), false);
                }
                break;
            case R.id.start_new_challenge:
                // The next free puzzle needs the catalogue, so this tap does nothing until it has
                // loaded.
                if (mEpisodesLoaded) {
                    createChallenge(mEpisodeManager.nextFreePuzzle(), true);
                }
                break;
            case R.id.add_new_personal_puzzle:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(Intent.createChooser(pick,
                        getString(R.string.pick_image_intent_text)), REQUEST_PICK_IMAGE);
                break;
            case R.id.unlock_all:
                // A false result means the purchase could not start.
                if (!mPaymentManager.buyUnlockAll(this)) {
                    showToast(R.string.purchase_unavailable);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(OldEpisodesActivity.obtainIntent(this, mBundlesAdapter.getItem(position)));
    }

    /**
     * Copies the picked image to a puzzle file and a thumbnail, and opens the custom puzzle
     * editor with them.
     */
    private void openPickedImage(Intent data) {
        // The puzzle file and its thumbnail are created in the app's social folder before any
        // copying; mkdirs does nothing when the folder exists.
        File dir = new File(FileUtil.applicationDir(), "social");
        dir.mkdirs();
        File puzzleFile = FileUtil.createTempFile(dir);
        File thumbFile = FileUtil.createTempFile(dir);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(data.getData());
            FileUtils.copyInputStreamToFile(in, puzzleFile);
            // The thumbnail is cut from the saved copy, since the copy has already read the
            // stream; it is written as JPEG at quality 90.
            Bitmap thumb = BitmapUtil.centerCrop(puzzleFile, THUMB_SIZE, THUMB_SIZE);
            out = new FileOutputStream(thumbFile);
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime error shows a toast and the editor does not open; the finally
            // block still closes both streams, and closeQuietly accepts the nulls left when a step
            // failed early.
            showToast(R.string.temp_image_file_failure);
            return;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        startActivity(EditSocialPuzzleActivity.obtainIntent(this,
                new SocialPuzzle("library", puzzleFile, thumbFile)));
    }

    @Override
    public void onPendingTaskStatus(Message msg) {
        // Message code 104 refreshes the grid, reports a purchase of SKU_ALL_EPS_NO_ADS with the
        // transaction id from the message data, and shows a success toast; 102 shows an error
        // toast; any other code is ignored.
        if (msg.what == 104) {
            mBundlesAdapter.refreshBundles();
            eventDispatcher.sendPurchaseEvent(PaymentManager.SKU_ALL_EPS_NO_ADS,
                    msg.getData().getString(PaymentManager.KEY_TRANS_ID), "home");
            showToast(R.string.success_purchase);
        } else if (msg.what == 102) {
            showToast(R.string.error_purchase);
        }
    }

    /**
     * Acts on the extras that GcmIntentService puts on its notification, once the catalogue is
     * loaded and the user signed in. Each notification is handled once.
     */
    private void handleNotification() {
        Intent intent = mPendingNotification;
        // A missing condition leaves the intent pending, so a later caller can still handle it.
        if (intent == null || !mEpisodesLoaded || puzzliClient.getCurrentUser() == null) {
            return;
        }
        // Cleared before any branch runs, so a notification that fails further on is not retried.
        mPendingNotification = null;
        String type = intent.getStringExtra(GcmIntentService.NOTIF_TYPE);
        if (GcmIntentService.OPEN_LEVEL_NOTIF.equals(type)) {
            Episode episode = mEpisodeManager.getEpisodeById(intent.getStringExtra(GcmIntentService.EPISODE));
            if (episode != null) {
                // The level extra is a number string parsed as the level index; an unknown episode
                // opens nothing.
                Level level = episode.getLevelAt(Integer.parseInt(intent.getStringExtra(GcmIntentService.LEVEL)));
                startActivity(OldEpisodesActivity.obtainIntent(this,
                        mEpisodeManager.getBundleForEpisode(episode), episode, level));
            }
        } else if (GcmIntentService.UNLOCK_EPISODE_NOTIF.equals(type)) {
            String key = intent.getStringExtra(GcmIntentService.REVERSED_EP_KEY);
            for (Episode episode : mEpisodeManager.getEpisodeList()) {
                // The key is matched against the end of each episode's sharing URL after a slash,
                // and only the first match is unlocked.
                if (episode.getSharingUrl().endsWith("/" + key)) {
                    unlockEpisode(episode);
                    break;
                }
            }
        } else if (GcmIntentService.GIFT.equals(type)) {
            claimGift(intent.getStringExtra(GcmIntentService.GIFT_NAME),
                    intent.getStringExtra(GcmIntentService.GIFT_CODE),
                    intent.getStringExtra(GcmIntentService.GIFT_FROM));
        } else if (GcmIntentService.CHALLENGE.equals(type)) {
            // The challenge is fetched by its id, then opened the same way as a tapped tile.
            puzzliClient.getChallengeDetails(intent.getStringExtra(GcmIntentService.ID),
                    new ResponseHandler<ChallengeResponse>() {
                        @Override
                        public void onSuccess(ChallengeResponse response) {
                            openChallenge(response.getChallenge());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            showToast(R.string.puzzle_details_failed);
                        }
                    });
        } else if (GcmIntentService.OPEN_DAILY_CHALLENGE.equals(type)) {
            puzzliClient.getParticipatingChallenges(new ResponseHandler<ParticipatingChallengesResponse>() {
                @Override
                public void onSuccess(ParticipatingChallengesResponse response) {
                    // Opens the first daily challenge in the list; when none is found, or the
                    // request fails, nothing happens.
                    for (Challenge challenge : response.getChallengeList()) {
                        if (challenge.isDailyChallenge()) {
                            openChallenge(challenge);
                            break;
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
    }

    private void unlockEpisode(Episode episode) {
        // Opens the episode and its first level, then posts EpisodeUnlockedEvent for other
        // subscribers.
        mEpisodeManager.markEpisodeOpen(episode);
        mEpisodeManager.markLevelOpen(episode, episode.getLevelAt(0));
        eventBus.post(new EpisodeUnlockedEvent());
    }

    /**
     * Grants a gift only once the server has verified its code.
     */
    private void claimGift(final String name, String code, final String from) {
        // Nothing is granted when verification fails.
        puzzliClient.verifyGiftCode(name, code, new ResponseHandler<PuzzliResponse>() {
            @Override
            public void onSuccess(PuzzliResponse response) {
                String message;
                // The gift name picks the reward: the unlock-all name, a "hearts." prefix, or
                // otherwise an episode id.
                if (GcmIntentService.UNLOCK_ALL.equals(name)) {
                    mEpisodeManager.setUnlockedEverything(true);
                    mBundlesAdapter.refreshBundles();
                    message = getString(R.string.gift_unlock_all_alert, from);
                } else if (name.startsWith("hearts.")) {
                    // The digits after the prefix are the number of packs, e.g. "hearts.5" adds 5
                    // to the balance, which is then saved.
                    int packs = Integer.parseInt(name.substring("hearts.".length()));
                    HelpStore helpStore = HelpFactory.obtainHelpStore(getApplicationContext());
                    helpStore.changeBalance(packs);
                    helpStore.saveBalance(getApplicationContext());
                    message = getString(R.string.gift_hearts_alert, from, packs);
                } else {
                    Episode episode = mEpisodeManager.getEpisodeById(name);
                    if (episode == null) {
                        // An unknown episode id grants nothing and shows no dialog.
                        return;
                    }
                    unlockEpisode(episode);
                    message = getString(R.string.gift_episode_alert, from, episode.getTitle());
                }
                new AlertDialog.Builder(EpisodesActivity.this).setMessage(message)
                        .setPositiveButton(R.string.ok, null).show();
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }
}
