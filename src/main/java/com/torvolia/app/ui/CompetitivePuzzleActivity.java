/*
 * Runs one timed challenge puzzle. It reads a Challenge from the launching Intent, plus an Episode
 * and Level for non-social challenges, and binds DownloaderService in onStart. Once connected, it
 * loads the picture from assets, storage or a download; LoadPuzzleAsyncTask then builds the Puzzle
 * and PuzzleLayout shuffles it. Each PuzzleEvent from EventBus appends a "seconds:percent" entry
 * to mMoves. On completion the chronometer stops, the score and move log go to the web client, and
 * the rank list overlay replaces the board. mTimeWhenStopped carries elapsed time across pauses,
 * and help packs, Facebook invites, ads and purchases (reported as Messages through a
 * BroadcastHandler) are wired around that loop.
 */
package com.torvolia.app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torvolia.app.BuildConfig;
import com.torvolia.app.R;
import com.torvolia.app.broadcast.BroadcastHandler;
import com.torvolia.app.broadcast.IPendingTask;
import com.torvolia.app.challenges.ChallengeRankListAdapter;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.events.Events;
import com.torvolia.app.helppacks.HelpFactory;
import com.torvolia.app.helppacks.HelpStore;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.Difficulty;
import com.torvolia.app.model.HelpPack;
import com.torvolia.app.network.DownloadEvent;
import com.torvolia.app.network.DownloadListener;
import com.torvolia.app.network.DownloadProgress;
import com.torvolia.app.network.DownloaderService;
import com.torvolia.app.payments.PaymentManager;
import com.torvolia.app.puzzle.Puzzle;
import com.torvolia.app.puzzle.PuzzleEvent;
import com.torvolia.app.puzzle.PuzzleLayout;
import com.torvolia.app.puzzle.PuzzleNode;
import com.torvolia.app.puzzle.PuzzlePiece;
import com.torvolia.app.util.DrawableUtil;
import com.torvolia.app.util.EnvironmentUtil;
import com.torvolia.app.util.I18nUtil;
import com.torvolia.app.util.Prefs;
import com.torvolia.app.util.PrefsUtil;
import com.torvolia.app.webservices.ChallengeResponse;
import com.torvolia.app.webservices.PuzzliResponse;
import com.torvolia.app.webservices.ResponseHandler;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener for every button and for the board, IPendingTask to receive
 * payment results from mPaymentsHandler, and OnTaskPuzzleLoadCompleted so LoadPuzzleAsyncTask can
 * call back with the built puzzle.
 */
public class CompetitivePuzzleActivity extends BaseActivity implements View.OnClickListener, IPendingTask, OnTaskPuzzleLoadCompleted {
    /**
     * Keys under which the obtainIntent helpers store the episode, level and challenge; onCreate
     * casts them back from Serializable extras.
     */
    public static final String EXTRA_EPISODE = "extra_episode";
    public static final String EXTRA_LEVEL = "extra_level";
    public static final String EXTRA_CHALLENGE = "extra_challenge";
    private static final String TAG = CompetitivePuzzleActivity.class.toString();
    /**
     * Registered in onResume and unregistered in onPause, so onEvent and onEventMainThread run
     * only while the activity is in the foreground.
     */
    private final EventBus mEventBus = EventBus.getDefault();
    /**
     * Set by DownloaderConnection once the bind started in onStart completes, and cleared in
     * onStop; it is null outside that window, so any code that queries it must run after the
     * connection.
     */
    private DownloaderService mDownloaderService;
    private ServiceConnection mDownloaderConnection;
    private Puzzle mPuzzle;
    private PuzzleLayout mPuzzleLayout;
    private ProgressBar mProgressBar;
    private EpisodeManager mEpisodeManager;
    /**
     * mDifficultyIndex is the difficulty stored on the challenge, and mDifficulty is the
     * configuration entry at that index; its knapMoves, numRotatedTiles and numFlippedTiles shape
     * every layout of the board.
     */
    private int mDifficultyIndex;
    private Difficulty mDifficulty;
    private CallbackManager mCallbackManager;
    private Challenge mChallenge;
    private PaymentManager mPaymentManager;
    /**
     * Every restart of this chronometer sets its base from the current clock plus
     * mTimeWhenStopped, so time played before a pause carries over.
     */
    private CustomChronometer mChronometer;

    private AppConfiguration mAppConfiguration;

    //indicates whether to show a rank list first (based on user's position on list)
    private boolean mShowRankListFirst;

    /**
     * Mirrors the no_ads flag read by checkNoAds; it stays false until the first check runs.
     */
    private boolean mNoAds = false;

    /**
     * Preferences that hold the seen-explanation and ask-for-help warning flags; the no-ads flag
     * lives in a separate file read by checkNoAds.
     */
    private SharedPreferences mSharedPrefs;

    /**
     * Scale of mLevelUpLayout captured when animateLevelUp starts, so reverseLevelUp scales
     * relative to the same base.
     */
    private float mOriginalScaleX;
    private float mOriginalScaleY;


    /**
     * Help-pack balance; each change in this activity is followed by saveBalance, so the new count
     * is stored at once.
     */
    private HelpStore mHelpStore;
    private GameRequestDialog mInviteFriendsForHelpPackDialog;

    /**
     * Move log with one "seconds:percent" entry per recordMove call, joined with commas when the
     * score is sent; mMovesCount takes the move total reported by the completing PuzzleEvent.
     */
    private List<String> mMoves;
    private int mMovesCount;

    /**
     * mImageUrl identifies this puzzle's download and filters DownloadEvents; mAssetPath and
     * mStoragePath are set only when the picture was found in the app's assets or on storage, and
     * are null otherwise.
     */
    private URL mImageUrl;
    private String mAssetPath;
    private String mStoragePath;
    private DownloadProgress mDownloadProgress;
    /**
     * Help packs spent in this activity instance; the count is sent with the score and is not
     * reset by a reshuffle.
     */
    private int mNumHelpPacksUsed = 0;

    /**
     * Routes payment results to onPendingTaskStatus; it is handed to the payment manager in
     * onCreate and again in each onResume.
     */
    private final Handler mPaymentsHandler = new BroadcastHandler(this);

    /**
     * True once the board is solved; it selects the options menu and keeps a reloaded puzzle
     * unshuffled and locked.
     */
    private boolean mPuzzleComplete;
    private Button mDismissBtn;

    /* CHALLENGE INTERSTITIAL ELEMENTS */

    private RelativeLayout mChallengeResults;
    private TextView mChallengeFinishedText;
    private TextView mChallengeEarningsText;
    private ImageView mBackButtonFromChallenge;
    private ImageButton mRestartChallenge;
    private ImageView mBackButtonFromRankList;
    private ListView mChallengeRankingList;
    private ImageButton mNoAdsBtn;

    //layout animated on level up
    private RelativeLayout mLevelUpLayout;
    private TextView mLevelCompleteMessageTextView;
    private RelativeLayout mNewMovementExplanation;
    private ImageView mMovementTypeImageView;
    private TextView mMovementTypeTextView;
    private TextView mLevelTextView;

    private SeekBar mSeekBar;

    private ImageView mDifficultyViz;
    private TextView mDifficultyString;
    private TextView mChallengeTitle;

    private LinearLayout mRewardsLayout;

    //how many help packs the user has
    private TextView mHelpCountTextView;

    /**
     * Measured height in pixels of the rank list, set once by the global-layout listener in
     * onCreate; it is 0 until that listener runs.
     */
    private int mListViewHeight;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private ImageView mHelpButton;
    private Episode mEpisode;
    private Level mLevel;

    /**
     * Zero or negative; see onPause. A reshuffle resets it to zero, so the new round counts from
     * zero.
     */
    private long mTimeWhenStopped = 0;

    /**
     * Builds the launch Intent for a level-based challenge; all three objects must be
     * Serializable, since onCreate casts them back from extras.
     */
    public static Intent obtainIntentCompetitive(Context context, Episode episode,
                                                 Level level, Challenge challenge) {
        return new Intent(context, CompetitivePuzzleActivity.class)
                .putExtra(CompetitivePuzzleActivity.EXTRA_EPISODE, episode)
                .putExtra(CompetitivePuzzleActivity.EXTRA_LEVEL, level)
                .putExtra(CompetitivePuzzleActivity.EXTRA_CHALLENGE, challenge);
    }

    /**
     * Launch Intent for a social challenge, which carries no episode or level; onCreate reads
     * those only when isSocialPuzzle is false, and later code uses the challenge's social puzzle
     * in place of mLevel.
     */
    public static Intent obtainIntentCompetitiveSocial(Context context, Challenge challenge) {
        return new Intent(context, CompetitivePuzzleActivity.class)
                .putExtra(CompetitivePuzzleActivity.EXTRA_CHALLENGE, challenge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);

        // The payment manager gets first claim on every result. Only results it does not consume
        // reach the base class and the Facebook CallbackManager, which completes the login,
        // game-request and like flows started from this activity.
        if (!mPaymentManager.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
            mCallbackManager.onActivityResult(requestCode, resultCode, intent);
            // user liked the level
            if (requestCode == CallbackManagerImpl.RequestCodeOffset.Like.toRequestCode()) {
                // Records the share as an analytics event, then starts a publish-permission login
                // whose outcome also returns through this method.
                shareLevel();
                requestPublishPermission();
            }

        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK must be initialized before AccessToken, CallbackManager or LoginManager are
        // touched further down.
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(getApplicationContext());

        // A missing or expired token is refreshed asynchronously; nothing below waits for the
        // result.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            AccessToken.refreshCurrentAccessTokenAsync();
        }

        hideSystemUI();
        Context context = getApplicationContext();

        // The configuration must exist before mDifficulty is looked up and before the
        // interstitial, explanation and first-run checks read it.
        mAppConfiguration = AppConfigFactory.obtainManager(context, eventBus);
        Intent intent = getIntent();

        setContentView(R.layout.activity_competitive_puzzle);
        final Resources res = getResources();

        // The challenge extra is required: it is dereferenced on the next line, so launching
        // without it fails here.
        mChallenge = (Challenge) intent.getSerializableExtra(EXTRA_CHALLENGE);

        if (!mChallenge.isSocialPuzzle()) {
            mEpisode = (Episode) intent.getSerializableExtra(EXTRA_EPISODE);
            mLevel = (Level) intent.getSerializableExtra(EXTRA_LEVEL);
        }

        // if place > 0 or challenge is expired - we need to show rank list (maybe rankings have changed)
        if (mChallenge.getPlace() > 0 || mChallenge.isExpired()) {
            mShowRankListFirst = true;
        }

        mChallengeFinishedText = (TextView) findViewById(R.id.challenge_finished_text);
        mChallengeEarningsText = (TextView) findViewById(R.id.challenge_finished_earnings);
        mRestartChallenge = (ImageButton) findViewById(R.id.restart_challenge_button);
        mRestartChallenge.setOnClickListener(this);

        mChallengeResults = (RelativeLayout) findViewById(R.id.challenge_results_layout);
        //challenge rank list
        mChallengeRankingList = (ListView) findViewById(R.id.challenge_rank_list);

        // An expired challenge offers no replay, only the final standings and any reward earned.
        if (mChallenge.isExpired()) {
            // restart button is hidden - stretch the rank list between header and finished text
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.ABOVE, R.id.challenge_finished_text);
            p.addRule(RelativeLayout.BELOW, R.id.difficulty_and_reward);
            mChallengeRankingList.setLayoutParams(p);

            mRestartChallenge.setVisibility(View.GONE);

            mChallengeFinishedText.setVisibility(View.VISIBLE);

            // we have reward
            if (mChallenge.getBulbRewardForMe() > 0) {
                // display reward to user
                mChallengeEarningsText.setText(getResources().getString(R.string.you_earned,
                        mChallenge.getBulbRewardForMe()) + I18nUtil.lightBulbUtf16Workaround());
                mChallengeEarningsText.setVisibility(View.VISIBLE);
            }
        }

        // The same index also picks the hardness icon and label further down, so the board, icon
        // and text always agree.
        mDifficultyIndex = mChallenge.getDifficulty();
        mDifficulty = mAppConfiguration.getDifficultyAt(mDifficultyIndex);

        //used to authorize with fb
        mCallbackManager = CallbackManager.Factory.create();
        mHelpStore = HelpFactory.obtainHelpStore(context);
        mEpisodeManager = EpisodeFactory.obtainManager(context, eventBus);
        // The payment manager is shared through getInstance; the handler is set again in onResume
        // so purchase results keep reaching this activity.
        mPaymentManager = PaymentManager.getInstance(context, mEpisodeManager);
        mPaymentManager.setHandler(mPaymentsHandler);

        // This is the default result. It changes to RESULT_OK only when a PuzzleEvent reports
        // completion, and the back and home paths reset it to canceled.
        setResult(Activity.RESULT_CANCELED);

        //get this now for challenges
        try {
            // The image URL is built now because DownloadEvents are matched against it; if parsing
            // throws, mImageUrl stays null and no event matches.
            if (mChallenge.isSocialPuzzle())
                mImageUrl = new URL(mChallenge.getSocialPuzzle().getImageSrc());
            else
                mImageUrl = new URL(mLevel.getUrl());
        } catch (Exception e) {

        }
        // Beta builds expose a solve button, handled in onClick through solvePuzzle, and a level
        // label.
        if (BuildConfig.isBeta) {
            Button solveButton = (Button) findViewById(R.id.solve_button);
            solveButton.setOnClickListener(this);
            solveButton.setVisibility(View.VISIBLE);
            mLevelTextView = (TextView) findViewById(R.id.level);
            mLevelTextView.setVisibility(View.VISIBLE);
        }

        mAdView = (AdView) findViewById(R.id.admob_banner);

        // The interstitial is created and starts loading here, so it may already be loaded when
        // next is tapped after a solve.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(res.getString(R.string.interstitial_ad_unit_id));

        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            // Closing the ad loads a fresh one and then leaves the activity, the same as tapping
            // next when no ad is shown.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                showNextPuzzle();
            }

            @Override
            public void onAdLeftApplication() {
                eventDispatcher.sendEvent(Events.INTERSTITIAL_CLICKED);
            }
        });

        mPuzzleLayout = (PuzzleLayout) findViewById(R.id.puzzle_layout);
        mSeekBar = (SeekBar) findViewById(R.id.download_progress_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mNoAdsBtn = (ImageButton) findViewById(R.id.no_ads_button);
        mNoAdsBtn.setOnClickListener(this);

        mHelpButton = (ImageView) findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);
        mHelpCountTextView = (TextView) findViewById(R.id.help_count);
        mHelpCountTextView.setOnClickListener(this);

        mChronometer = (CustomChronometer) findViewById(R.id.chronometer);

        mBackButtonFromChallenge = (ImageView) findViewById(R.id.back_from_challenge);
        mBackButtonFromChallenge.setOnClickListener(this);

        mLevelUpLayout = (RelativeLayout) findViewById(R.id.level_up_layout);
        mLevelCompleteMessageTextView = (TextView) findViewById(R.id.level_complete_message);

        mNewMovementExplanation = (RelativeLayout) findViewById(R.id.new_movement_explanation);
        mMovementTypeImageView = (ImageView) findViewById(R.id.movement_type_image_view);
        mMovementTypeTextView = (TextView) findViewById(R.id.movement_type_text_view);

        mDismissBtn = (Button) findViewById(R.id.dismiss_button);
        mDismissBtn.setOnClickListener(this);

        mSharedPrefs = PrefsUtil.obtainPrefs(this);
        // Expired challenges skip the explanations, because their board is never played. Each
        // explanation appears only once, because its seen flag is saved as soon as it is shown.
        // When a difficulty both rotates and flips tiles, both run on the same overlay, so the
        // flip image and text are the ones left visible.
        if (!mChallenge.isExpired()) {
            //rotation difficulties
            if (mDifficulty.numRotatedTiles > 0) {
                boolean seenRotationExplanation = mSharedPrefs.getBoolean(Prefs.SEEN_ROTATION_EXPLANATION, false);
                if (!seenRotationExplanation) {
                    showRotationExplanation();
                }
            }

            if (mDifficulty.numFlippedTiles > 0) {
                boolean seenFlipExplanation = mSharedPrefs.getBoolean(Prefs.SEEN_FLIP_EXPLANATION, false);
                if (!seenFlipExplanation) {
                    showFlipExplanation();
                }
            }
        }

        // Game-request dialog for asking friends for a help pack. Results arrive through
        // mCallbackManager, and only a successful send is reported to analytics, together with the
        // recipient count.
        mInviteFriendsForHelpPackDialog = new GameRequestDialog(this);
        mInviteFriendsForHelpPackDialog.registerCallback(
                mCallbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        eventDispatcher.sendEvent(Events.ASK_FRIEND_FOR_HELP_SUBMIT);
                        eventDispatcher.sendEvent(Events.ASK_FRIEND_FOR_HELP_NUM_RECIPIENTS,
                                result.getRequestRecipients().size());
                    }

                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }

                });



        //listen on list view layout, so we know what will be the max number of items displayed on the list
        ViewTreeObserver vto = mChallengeRankingList.getViewTreeObserver();
        // Runs after the first layout pass, when the rank list has a real height. It removes
        // itself so the measurement happens once, using the older method name below Jelly Bean.
        // Showing the rank list waits until this point because calculateNumberOfItems divides by
        // this height.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mChallengeRankingList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mChallengeRankingList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                //check list view height
                mListViewHeight = mChallengeRankingList.getMeasuredHeight();

                if (mShowRankListFirst) {
                    showRankList();
                }

            }
        };
        vto.addOnGlobalLayoutListener(listener);

        mBackButtonFromRankList = (ImageView) findViewById(R.id.back_from_challenge_rank_list);
        mBackButtonFromRankList.setOnClickListener(this);

        // Icon and label both come from the challenge's difficulty index.
        mDifficultyViz = (ImageView) findViewById(R.id.difficulty_viz);
        mDifficultyViz.setImageResource(DrawableUtil.hardnessResourceId(mChallenge.getDifficulty()));

        mDifficultyString = (TextView) findViewById(R.id.difficulty_string);
        mDifficultyString.setText(I18nUtil.hardnessString(getApplicationContext(), mChallenge.getDifficulty()));

        mChallengeTitle = (TextView) findViewById(R.id.challenge_level_name);
        // social puzzles have no level title
        if (!mChallenge.isSocialPuzzle()) {
            mChallengeTitle.setText(mLevel.getTitle());
        } else {
            mChallengeTitle.setVisibility(View.GONE);
        }

        // The rewards panel is shown, and can be tapped, only for daily challenges.
        mRewardsLayout = (LinearLayout) findViewById(R.id.rewards);
        if (mChallenge.isDailyChallenge()) {
            mRewardsLayout.setOnClickListener(this);
        } else {
            mRewardsLayout.setVisibility(View.GONE);
        }

        setupActionBar();
        checkNoAds();
        // The first run grants the configured starting balance once and saves it before the flag
        // is cleared, so the count shown just below already includes it.
        if (isAppRunFirstTime()) {
            //add a set amount to start
            mHelpStore.changeBalance(mAppConfiguration.getStartingHelpPacks());
            mHelpStore.saveBalance(getApplicationContext());
            appFirstRunPassed();
        }
        //set user's help packs balance
        mHelpCountTextView.setText(String.valueOf(mHelpStore.currentBalance()));

        // The move log is created after the views; recordMove is first called from
        // onPuzzleLoadSuccess, which is reached only after the service binding made in onStart.
        mMoves = new ArrayList<String>();

        // Sets a static flag on EpisodesActivity on API levels below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            EpisodesActivity.preLollipopRefreshFix = true;
        }

    }

    /**
     * Saves the seen flag first, then locks the board and shows the rotation overlay; the
     * dismiss_button case in onClick hides the overlay and enables tile moves again.
     */
    private void showRotationExplanation() {
        SharedPreferences prefs = PrefsUtil.obtainPrefs(this);
        prefs.edit()
                .putBoolean(Prefs.SEEN_ROTATION_EXPLANATION, true)
                .apply();

        mPuzzleLayout.setTileMovingEnabled(false);
        mPuzzleLayout.setOnClickListener(null);
        mMovementTypeImageView.setImageResource(R.drawable.rotate_how_to);
        mMovementTypeTextView.setText(R.string.tap_to_rotate_tiles);
        mNewMovementExplanation.setVisibility(View.VISIBLE);
        mNewMovementExplanation.bringToFront();
        mNewMovementExplanation.invalidate();
    }

    /**
     * Same steps as showRotationExplanation, using the flip image and text; both share one overlay
     * and one dismiss path.
     */
    private void showFlipExplanation() {
        SharedPreferences prefs = PrefsUtil.obtainPrefs(this);
        prefs.edit()
                .putBoolean(Prefs.SEEN_FLIP_EXPLANATION, true)
                .apply();

        mPuzzleLayout.setTileMovingEnabled(false);
        mPuzzleLayout.setOnClickListener(null);
        mMovementTypeImageView.setImageResource(R.drawable.flip_how_to);
        mMovementTypeTextView.setText(R.string.tap_to_flip_tiles);
        mNewMovementExplanation.setVisibility(View.VISIBLE);
        mNewMovementExplanation.bringToFront();
        mNewMovementExplanation.invalidate();
    }

    /**
     * request publish_actions permission
     */
    private void requestPublishPermission() {
        // The login outcome comes back through onActivityResult and mCallbackManager.
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    }

    /**
     * Leaving this screen is the only step; the next button and a closed interstitial both end
     * here.
     */
    private void showNextPuzzle() {

        finishIt();
    }

    /**
     * Sets a static flag on EpisodesActivity below Lollipop before finishing.
     */
    private void finishIt() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            EpisodesActivity.preLollipopFix = true;
        }
        this.finish();
    }

    /**
     * Reads the purchase flag from a preferences file named for the payment manager, not from
     * mSharedPrefs; once it is set, the banner and the no-ads button are hidden. It runs in
     * onCreate, in onResume and after a no-ads purchase message, so a purchase made elsewhere
     * takes effect on return.
     */
    private void checkNoAds() {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("payment_manager_preferences", Context.MODE_PRIVATE);
        mNoAds = prefs.getBoolean("no_ads", false);

        if (mNoAds) {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
            mNoAdsBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is requested while ads are removed; mNoAds is read at the moment of the call.
     */
    private void requestNewInterstitial() {
        if (!mNoAds) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start creates a new connection object, and onStop unbinds and drops it, so each
        // start/stop pair binds exactly once. Loading begins only when the connection reports the
        // service.
        mDownloaderConnection = new DownloaderConnection(this);
        Intent intent = new Intent(this, DownloaderService.class);
        bindService(intent, mDownloaderConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();

        // Registration is guarded because EventBus rejects registering the same subscriber twice.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }

        // mTimeWhenStopped is zero or negative, so adding it to the current clock moves the base
        // back by the time already played. Example: pausing at 15 s stores -15000; resuming at an
        // uptime of 100000 ms sets the base to 85000, and the display continues from 15 s.
        mChronometer.setBase(SystemClock.elapsedRealtime() + mTimeWhenStopped);
        mChronometer.start();

        // Payments are set up on each resume and the handler is attached again, before the no-ads
        // flag is refreshed.
        mPaymentManager.setupPayments();
        mPaymentManager.setHandler(mPaymentsHandler);

        checkNoAds();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        // Saves elapsed time as base minus now, which is negative. For example, base 40000 and now
        // 52000 store -12000, which onResume, the dismiss button and onPuzzleLoadSuccess later add
        // back.
        mTimeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
        mChronometer.stop();
        // Any hint on the board is hidden while the activity is paused.
        mPuzzleLayout.hideHint();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Important to clean up downloader service connection, otherwise service may
        // leak connection to this activity
        mDownloaderService = null;
        unbindService(mDownloaderConnection);
        mDownloaderConnection = null;

        // Stops listening to download progress and hides the bar.
        cleanupDownloadProgress();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are released first, then tile bitmaps; clearTileBitmaps already sets mPuzzleLayout
        // to null when it was set.
        unbindDrawables(findViewById(R.id.RootView));
        clearTileBitmaps();
        mPuzzleLayout = null;
    }

    /**
     * Walks the view tree depth first. It clears each background's drawable callback so the
     * drawable no longer refers to its view, recurses into children, then empties each ViewGroup
     * once its children are done. AdapterView subtrees are left as they are.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof AdapterView<?>) {
            // we can't remove children from adapter view
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on mPuzzleComplete; onEvent calls invalidateOptionsMenu on completion
        // so the complete variant is inflated.
        int menuResId = mPuzzleComplete ? R.menu.puzzle_slideshow_complete_menu : R.menu.puzzle_slideshow_menu;
        getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Closes the rotation or flip explanation and enables the board again; the chronometer
            // restarts from the saved offset, so time counted before the last pause carries over.
            case R.id.dismiss_button:
                // re-run chronometer
                mChronometer.setBase(SystemClock.elapsedRealtime() + mTimeWhenStopped);
                mChronometer.start();

                mNewMovementExplanation.setVisibility(View.GONE);
                mPuzzleLayout.setTileMovingEnabled(true);
                mPuzzleLayout.setOnClickListener(this);
                break;
            // Both back buttons, like the home buttons below, leave with a canceled result by
            // navigating up to the parent activity.
            case R.id.back_from_challenge_rank_list:
            case R.id.back_from_challenge:
                setResult(Activity.RESULT_CANCELED);
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.rewards:
                showRewards();
                break;
            // Replay: hides the results overlay and reshuffles the loaded puzzle, which also
            // restarts the clock from zero and clears the move log.
            case R.id.restart_challenge_button:
                mChallengeResults.setVisibility(View.INVISIBLE);
                mChallengeResults.invalidate();
                shufflePuzzle();
                break;
            // Starts the no-ads purchase; a false return means the purchase cannot be made now.
            // The outcome arrives later as a message to onPendingTaskStatus.
            case R.id.no_ads_button:
                if (!mPaymentManager.buyNoAds(this)) {
                    showToast(R.string.purchase_unavailable);
                }
                break;
            // A pack is spent only when showHelp returns true, so a tap that shows nothing costs
            // nothing. The new balance is saved and displayed at once, and mNumHelpPacksUsed goes
            // into the score upload. With a balance of 0, the purchase dialog opens instead.
            case R.id.help_button:
            case R.id.help_count:
                if (mHelpStore.currentBalance() > 0) {
                    if (mPuzzleLayout.showHelp()) {
                        mNumHelpPacksUsed++;
                        mHelpStore.changeBalance(-1);
                        mHelpStore.saveBalance(getApplicationContext());
                        mHelpCountTextView.setText(String.valueOf(mHelpStore.currentBalance()));
                    }
                } else {
                    showBuyHelpPacksDialog();
                }

                break;
            case R.id.solve_button:
                mPuzzleLayout.solvePuzzle();
                break;

            case R.id.share_episode_button:
                shareEpisode(mEpisode);
                break;

            case R.id.next_episode_button:
                finishIt();
                break;

            case R.id.go_home_button:
                setResult(Activity.RESULT_CANCELED);
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.restart_button:
                shufflePuzzle();
                break;

            case R.id.like_view:
                shareLevel();
                break;
            case R.id.home_button:
                setResult(Activity.RESULT_CANCELED);
                NavUtils.navigateUpFromSameTask(this);
                break;
            // An interstitial is shown only when the configuration allows it, one is loaded and
            // ads were not removed; its close listener then finishes the activity. In every other
            // case the activity finishes directly.
            case R.id.next_button:
                if (mAppConfiguration.isShowInterstitial() && mInterstitialAd.isLoaded() && !mNoAds) {
                    mInterstitialAd.show();
                    eventDispatcher.sendEvent(Events.INTERSTITIAL_SHOWN);
                } else {
                    showNextPuzzle();
                }
                break;

            case R.id.shuffle_button:
                shufflePuzzle();
                break;
        }
    }

    /**
     * Shows the challenge's reward table as a web page in a dialog without a title. The spinner
     * stays until a page finishes loading, and dismissing the dialog restores the hidden system
     * UI.
     */
    private void showRewards() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.rewards_view, null);

        dialog.setContentView(v);

        final ProgressBar loadingProgress = (ProgressBar) v.findViewById(R.id.loading_page);

        final TextView challengeRewards = (TextView) v.findViewById(R.id.challenge_rewards);
        final TextView challengeLevelName = (TextView) v.findViewById(R.id.challenge_rewards_level_name);
        if (!mChallenge.isSocialPuzzle()) {
            challengeLevelName.setText(mLevel.getTitle());
        }

        final WebView wv = (WebView) v.findViewById(R.id.rewards_from_web);
        // The rewards page URL is built by the web client from the challenge id.
        wv.loadUrl(puzzliClient.getChallengeRewardsUrl(String.valueOf(mChallenge.getChallengeId())) );
        wv.setWebViewClient(new WebViewClient() {
            // Loading the URL in the same view and returning true keeps followed links inside the
            // dialog.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingProgress.setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
                challengeRewards.setVisibility(View.VISIBLE);
                challengeLevelName.setVisibility(View.VISIBLE);
            }
        });

        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSystemUI();
            }
        });
        dialog.show();

    }

    /**
     * Offers the invite option first, then one entry for each pack size whose price the payment
     * manager has loaded; sizes with a null price are left out. The tapped row index maps back
     * into helpPacks because items is filled in the same order.
     */
    private void showBuyHelpPacksDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.buy_help_packs_title);

        final List<HelpPack> helpPacks = new ArrayList<HelpPack>();
        helpPacks.add(new HelpPack("Invite your friends for a help pack", true));
        if (PaymentManager.helpPacks10Price != null) {
            helpPacks.add(new HelpPack(getString(R.string.buy_help_packs, 10, PaymentManager.helpPacks10Price),10));
        }
        if (PaymentManager.helpPacks25Price != null) {
            helpPacks.add(new HelpPack(getString(R.string.buy_help_packs, 25, PaymentManager.helpPacks25Price),25));
        }
        // show best deal for 50 pack
        if (PaymentManager.helpPacks50Price != null) {
            helpPacks.add(new HelpPack(getString(R.string.buy_help_packs, 50, PaymentManager.helpPacks50Price) + "\n"
                    + getString(R.string.best_deal), 50));
        }
        if (PaymentManager.helpPacks100Price != null) {
            helpPacks.add(new HelpPack(getString(R.string.buy_help_packs, 100, PaymentManager.helpPacks100Price),100));
        }
        if (PaymentManager.helpPacks200Price != null) {
            helpPacks.add(new HelpPack(getString(R.string.buy_help_packs, 200, PaymentManager.helpPacks200Price),200));
        }

        if (helpPacks.size() > 0) {
            final String[] items = new String[helpPacks.size()];
            for (int i = 0; i < helpPacks.size(); i++) {
                items[i] = helpPacks.get(i).getLabel();
            }
            final Activity activity = this;
            alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    HelpPack selectedHP = helpPacks.get(id);
                    // Privileged packs add 50 to the balance directly. Invites go through a
                    // one-time warning. Every other pack starts a purchase for its count, whose
                    // result arrives through onPendingTaskStatus.
                    if (selectedHP.isForPrivileged()) {
                        mHelpStore.changeBalance(50);
                        mHelpStore.saveBalance(getApplicationContext());
                        mHelpCountTextView.setText(String.valueOf(mHelpStore.currentBalance()));
                    } else if (selectedHP.isInviteForHelp()) { // invite friends for help

                        // the warning is shown only until the user confirms it once
                        boolean warnConfirmed = mSharedPrefs.getBoolean(Prefs.SHOW_ASK_FOR_HELP_PACK_WARN, false);

                        if (!warnConfirmed) {
                            AlertDialog.Builder warnDialog = new AlertDialog.Builder(activity);
                            warnDialog.setTitle(getString(R.string.request_help_pack))
                                    .setMessage(getString(R.string.invite_for_help_pack_warn));
                            warnDialog.setPositiveButton(R.string.ask_friends_for_help_pack,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirming stores the flag so later invites skip the
                                            // warning, then continues with the invite.
                                            mSharedPrefs.edit()
                                                    .putBoolean(Prefs.SHOW_ASK_FOR_HELP_PACK_WARN, true)
                                                    .apply();
                                            hideSystemUI();
                                            inviteFriendsForHelpPack();
                                        }
                                    });
                            warnDialog.show();
                        } else {
                            inviteFriendsForHelpPack();
                        }
                    } else {
                        if (!mPaymentManager.buyHelpPacks(selectedHP.getNum(), activity)) {
                            showToast(R.string.purchase_unavailable);
                        }
                    }
                    // Restores the hidden system UI after any choice.
                    hideSystemUI();
                }
            });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideSystemUI();
                }
            });
            alertDialogBuilder.show();

        }

    }

    /**
     * Needs a Facebook access token. With one, it sends the token, its expiry, the device serial
     * and the app id to the web client. It then looks up the Open Graph object id for the
     * help-pack URL and, if the lookup returns an id and the dialog can be shown, opens an ask-for
     * game request. Without a token, it registers a login callback and starts a read-permission
     * login; success re-enters this method with a token now present.
     */
    private void inviteFriendsForHelpPack() {
        eventDispatcher.sendEvent(Events.ASK_FRIEND_FOR_HELP_TAP);
        if (AccessToken.getCurrentAccessToken() != null) { // token established
            // send info to our server, so we can authorize it
            puzzliClient.authorizeWithFacebookMobile(
                    AccessToken.getCurrentAccessToken().getToken(),
                    AccessToken.getCurrentAccessToken().getExpires(),
                    Build.SERIAL,
                    AccessToken.getCurrentAccessToken().getApplicationId(),
                    null);

            getObjectIdForOpenGraphURL("http://games.example/a/help_pack", new Callback() {

                @Override
                public void onCompleted(String objectId) {

                    if (objectId != null) {
                        // A null object id, or a device where the dialog cannot be shown, ends the
                        // flow with no message.
                        if (GameRequestDialog.canShow()) {
                            // Create the content
                            GameRequestContent content = new GameRequestContent.Builder()
                                    .setTitle(getString(R.string.send_me_help_pack_title))
                                    .setMessage(getString(R.string.send_me_help_pack_message))
                                    .setData("askforhelppack")
                                    .setObjectId(objectId)
                                    .setActionType(GameRequestContent.ActionType.ASKFOR) //ASKFOR/SEND/TURN/NONE
                                    .build();
                            mInviteFriendsForHelpPackDialog.show(content);
                        }
                    }
                }

            });
        } else { // trigger login
            // If the user is not logged in, this will start the login flow for
            // the user, and sdk will post results to the callback registered
            // on the LoginManager.

            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // send info to our server, so we can authorize it
                            puzzliClient.authorizeWithFacebookMobile(
                                    loginResult.getAccessToken().getToken(),
                                    loginResult.getAccessToken().getExpires(),
                                    Build.SERIAL,
                                    loginResult.getAccessToken().getApplicationId(),
                                    null);
                            // recursive, continue with the invite...
                            inviteFriendsForHelpPack();
                        }

                        // A declined or failed login only shows a toast, and the invite is
                        // dropped.
                        @Override
                        public void onCancel() {
                            showToast(R.string.fb_login_deny_ask_for_unlock_key);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            showToast(R.string.fb_login_error);
                        }

                    });

            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email", "user_friends"));
        }
    }

    /**
     * Starts a fresh round on the already loaded mPuzzle, so mPuzzle must be set. It empties the
     * move log, clears mShowRankListFirst, hides the ads and no-ads button, and restores the help
     * controls and a zeroed chronometer. It then lays the puzzle out shuffled with the same
     * difficulty settings.
     */
    private void shufflePuzzle() {
        mMoves.clear();
        mShowRankListFirst = false;
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
        mChronometer.setVisibility(View.VISIBLE);
        // Zeroing the offset before setting the base makes the new round count from zero, and a
        // later pause saves time for this round only.
        mTimeWhenStopped = 0;
        mChronometer.setBase(SystemClock.elapsedRealtime() + mTimeWhenStopped);
        mChronometer.start();

        mNoAdsBtn.setVisibility(View.GONE);

        mHelpButton.setVisibility(View.VISIBLE);
        mHelpButton.setOnClickListener(this);
        mHelpCountTextView.setVisibility(View.VISIBLE);
        mHelpCountTextView.setOnClickListener(this);


        mPuzzleComplete = false;
        mPuzzleLayout.layoutPuzzle(mPuzzle, true, mDifficulty.knapMoves,
                mDifficulty.numRotatedTiles, mDifficulty.numFlippedTiles);
        mPuzzleLayout.setOnClickListener(this);
        mPuzzleLayout.setTileMovingEnabled(true);

    }

    /**
     * EventBus calls this for each PuzzleEvent on the posting thread. Every event plays the move
     * sound and appends a move entry, the completing one included, so the log ends with the final
     * time and percentage.
     */
    public void onEvent(PuzzleEvent puzzleEvent) {
        playSound(R.raw.move);
        recordMove(false);
        // On completion, the clock stops first so the time is fixed before updateChallengeScore
        // reads it, and tiles are locked before the score is sent.
        if (puzzleEvent.isComplete) {
            mChronometer.stop();
            showAd();
            String eventName = Events.PUZZLE_SOLVED;
            mPuzzleComplete = true;

            mMovesCount = puzzleEvent.moves;
            setResult(Activity.RESULT_OK);
            eventDispatcher.sendEvent(eventName);
            playSound(R.raw.level);

            invalidateOptionsMenu();
            // Help taps are detached so no pack can be spent on a solved board.
            mHelpButton.setOnClickListener(null);
            mHelpCountTextView.setOnClickListener(null);

            mPuzzleLayout.setBordersVisible(false, false);
            mPuzzleLayout.setTileMovingEnabled(false);
            mPuzzleLayout.setOnClickListener(this);

            // send score to server
            updateChallengeScore();
        }
    }

    /**
     * Asks the server for the challenge details and shows the rank list.
     */
    private void showRankList() {
        getChallengeDetails();
    }

    /**
     * Appends "seconds:percent" to mMoves. The first entry, written when the puzzle is laid out,
     * always has time 0; later entries take the chronometer's seconds, and an empty string also
     * becomes 0. Example: 12 seconds at 40 percent gives "12:40", so a log can read
     * "0:10,5:20,12:40".
     */
    private void recordMove(boolean firstItem) {
        // create entry in form "time_in_secs:percentage_of_completion"
        long percentFinished = mPuzzleLayout.calculatePercentFinished();
        String time = "";
        if (!firstItem) {
            time = mChronometer.getFormattedTimeInSeconds();
        }
        if (time.isEmpty()) {
            time = "0";
        }
        String moveEntry = time + ":" + percentFinished;
        mMoves.add(moveEntry);
    }

    /**
     * Sends the final time, the comma-joined move log, the number of entries (the initial one
     * included), the help packs used and the screen ratio. The rank list is shown whether the
     * upload succeeds or fails.
     */
    private void updateChallengeScore() {
        puzzliClient.updateChallengeScore(mChallenge.getChallengeId(),
                mChronometer.getFormattedTimeInSeconds(), TextUtils.join(",", mMoves),
                mMoves.size(), mNumHelpPacksUsed, EnvironmentUtil.getScreenRatio(getApplicationContext()),
                new ResponseHandler<PuzzliResponse>() {
                    @Override
                    public void onSuccess(PuzzliResponse response) {
                        showRankList();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showRankList();
                    }
                }
        );
    }

    /**
     * Requests standings sized to the rows that fit on screen. On success it locks the board,
     * hides help and the clock, brings the results overlay to the front and fills the rank list;
     * on failure nothing changes on screen.
     */
    private void getChallengeDetails() {

        // how many items will user see
        final int numOfItems = calculateNumberOfItems();

        puzzliClient.getChallengeDetails(String.valueOf(mChallenge.getChallengeId()), numOfItems, new ResponseHandler<ChallengeResponse>() {
                    @Override
                    public void onSuccess(ChallengeResponse response) {

                        // The field is null once clearTileBitmaps has run in onDestroy, so a late
                        // response skips the board.
                        if (mPuzzleLayout != null) {
                            mPuzzleLayout.setTileMovingEnabled(false);
                            mPuzzleLayout.setOnClickListener(CompetitivePuzzleActivity.this);
                        }
                        mHelpButton.setVisibility(View.GONE);
                        mHelpCountTextView.setVisibility(View.GONE);

                        mChronometer.setVisibility(View.GONE);

                        mChallengeResults.setVisibility(View.VISIBLE);
                        mChallengeResults.bringToFront();
                        mChallengeResults.invalidate();

                        String fbuid = null;
                        String name = null;
                        // Facebook id and name are passed to the adapter only when an access token
                        // and a loaded profile exist; otherwise both stay null.
                        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                            Profile myProfile = Profile.getCurrentProfile();
                            fbuid = myProfile.getId();
                            name = myProfile.getName();
                        }

                        final ListView listView = (ListView) findViewById(R.id.challenge_rank_list);
                        if (listView != null) {
                            ChallengeRankListAdapter challengeRankListAdapter = new ChallengeRankListAdapter(
                                    getApplicationContext(), Picasso.with(getApplicationContext()),
                                    response.getChallenge(), fbuid, name, numOfItems);
                            listView.setAdapter(challengeRankListAdapter);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                }
        );
    }

    /**
     * Counts rows that fit at 28 dp each. Example: a 560 px list on a screen where 28 dp is 56 px
     * gives 10 rows. Before the layout listener has measured the list the height is 0, which gives
     * 0.
     */
    private int calculateNumberOfItems() {
        // how many items will display?
        return (int) (mListViewHeight / EnvironmentUtil.dpToPx(getApplicationContext(), 28));
    }

    /**
     * Pops mLevelUpLayout in from almost nothing. It grows from 0.001x to 1.1x of its starting
     * scale over 500 ms, drops to 0.9x in 75 ms, then returns to 1.0x in 75 ms, 650 ms in all.
     * With a starting scale of 1, the steps are 0.001, 1.1, 0.9 and 1.0. Two seconds after the set
     * ends, reverseLevelUp plays it backwards.
     */
    private void animateLevelUp() {
        mLevelUpLayout.setVisibility(View.VISIBLE);
        mOriginalScaleX = mLevelUpLayout.getScaleX();
        mOriginalScaleY = mLevelUpLayout.getScaleY();

        // start from almost zero size
        mLevelUpLayout.setScaleX(mOriginalScaleX * 0.001f);
        mLevelUpLayout.setScaleY(mOriginalScaleY * 0.001f);

        ObjectAnimator increase = ObjectAnimator.ofPropertyValuesHolder(mLevelUpLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, mOriginalScaleX * 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, mOriginalScaleY * 1.1f));
        increase.setDuration(500);

        ObjectAnimator decrease = ObjectAnimator.ofPropertyValuesHolder(mLevelUpLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, mOriginalScaleX * 0.9f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, mOriginalScaleY * 0.9f));
        decrease.setDuration(75);

        ObjectAnimator backToOriginal = ObjectAnimator.ofPropertyValuesHolder(mLevelUpLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, mOriginalScaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, mOriginalScaleY));
        backToOriginal.setDuration(75);

        // before and after chain the three animators so they run one after another instead of
        // together.
        AnimatorSet allAnimations = new AnimatorSet();
        allAnimations.play(increase).before(decrease);
        allAnimations.play(backToOriginal).after(decrease);
        allAnimations.start();

        allAnimations.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The Handler is bound to the looper of the thread that ends the animation, so
                // reverseLevelUp runs there 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reverseLevelUp();
                    }
                }, 2000);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Mirror of animateLevelUp: 0.9x, then 1.1x, each in 75 ms, then down to scale 0 over 500 ms,
     * measured from the scale saved when the pop-in started. The layout ends at scale 0 but stays
     * VISIBLE.
     */
    private void reverseLevelUp() {
        ObjectAnimator decrease = ObjectAnimator.ofPropertyValuesHolder(mLevelUpLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, mOriginalScaleX * 0.9f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, mOriginalScaleY * 0.9f));
        decrease.setDuration(75);

        ObjectAnimator increase = ObjectAnimator.ofPropertyValuesHolder(mLevelUpLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, mOriginalScaleX * 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, mOriginalScaleY * 1.1f));
        increase.setDuration(75);

        ObjectAnimator backToMiniature = ObjectAnimator.ofPropertyValuesHolder(mLevelUpLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
        backToMiniature.setDuration(500);

        AnimatorSet allAnimations = new AnimatorSet();
        allAnimations.play(decrease).before(increase);
        allAnimations.play(backToMiniature).after(increase);
        allAnimations.start();

    }

    /**
     * Recycles every tile bitmap reachable from the puzzle, the layout's pieces and the layout's
     * nodes, then empties those lists and drops both references. Recycling comes first because
     * clearing the lists removes the only path to the bitmaps. A recycled bitmap cannot be drawn,
     * so this runs only from onDestroy.
     */
    private void clearTileBitmaps() {
        if (mPuzzle != null) {
            for (PuzzlePiece piece : mPuzzle.getPieces()) {
                piece.getBitmap().recycle();
            }
        }
        if (mPuzzleLayout != null) {
            for (PuzzlePiece piece : mPuzzleLayout.getPieces()) {
                piece.getBitmap().recycle();
            }
            for (PuzzleNode node : mPuzzleLayout.getPuzzleNodes()) {
                node.getPiece().getBitmap().recycle();
            }
        }
        if (mPuzzle != null) {
            mPuzzle.getPieces().clear();
            mPuzzle = null;
        }
        if (mPuzzleLayout != null) {
            mPuzzleLayout.getPieces().clear();
            mPuzzleLayout.setPieces(null);
            mPuzzleLayout.getPuzzleNodes().clear();
            mPuzzleLayout.setPuzzleNodes(null);
            mPuzzleLayout = null;
        }

    }

    /**
     * Called only when a PuzzleEvent reports completion; it shows the banner and the no-ads button
     * only if ads were not removed and the configuration enables banners.
     */
    private void showAd() {
        if (!mNoAds && mAppConfiguration.isShowBannerAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            if (mAdView != null) {
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
            }
            mNoAdsBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus delivers this on the main thread, so it can update views. Events are ignored when
     * the picture came from assets or when their URL differs from mImageUrl. Started attaches the
     * bar to the service's progress for this URL; Finished detaches it and either shows the puzzle
     * or reports the failure.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadEvent event) {
        // only process our own url
        if (mAssetPath == null && event.url.equals(mImageUrl)) {
            switch (event.state) {
                case Started: {
                    mDownloadProgress = mDownloaderService.getDownloadProgress(mImageUrl);
                    trackDownloadProgress();
                }
                break;
                case Finished: {
                    cleanupDownloadProgress();
                    if (event.error != null) {
                        showToast(R.string.download_failed);
                    } else {
                        showPuzzle();
                    }
                }
                break;
                default:
            }
        }
    }

    /**
     * Picks the picture source in order: app assets, then the level's stored image, then the
     * download service; || stops at the first hit, so storage is not checked when the assets
     * match. A found picture is shown on a later main-thread turn through post. Otherwise a
     * download already running for mImageUrl is tracked, a missing file starts a download whose
     * Finished event calls showPuzzle, and a file already on disk is shown.
     */
    private void downloadAndShowPuzzle() {
        if (tryFetchingPuzzleFromAssets() || tryFetchingPuzzleFromStorage()) {
            mPuzzleLayout.post(new Runnable() {
                @Override
                public void run() {
                    showPuzzle();
                }
            });
        } else {
            Context context = getApplicationContext();
            if (mChallenge != null) {

                File puzzleFile = null;
                if (mChallenge.isSocialPuzzle()) {
                    puzzleFile = mChallenge.getSocialPuzzle().getPuzzleFile();
                } else {
                    puzzleFile = mLevel.getPuzzleFile();
                }

                // Queries mDownloaderService; onServiceConnected sets that field before calling
                // this method.
                mDownloadProgress = mDownloaderService.getDownloadProgress(mImageUrl);
                if (mDownloadProgress != null) {
                    trackDownloadProgress(); // download was started already, wait for it to finish
                } else if (!puzzleFile.exists()) { // download puzzle pic if it doesn't exist
                    if (mChallenge.isSocialPuzzle()) {
                        mEpisodeManager.downloadSocialPuzzle(context, mChallenge.getSocialPuzzle());
                    } else {
                        mEpisodeManager.downloadPuzzle(context, mLevel);
                    }
                } else { // puzzle does exist, show it
                    mPuzzleLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            showPuzzle();
                        }
                    });
                }

            }
        }

    }

    /**
     * Uses the level's saved image path only if the file still exists. A stale path is cleared, so
     * setupPuzzle falls back to the puzzle file. Social puzzles always return false.
     */
    private boolean tryFetchingPuzzleFromStorage() {
        boolean fromStorage = false;
        // social puzzles are not fetched from storage
        if (!mChallenge.isSocialPuzzle()) {
            mStoragePath = mLevel.getImagePath();
            if (mStoragePath != null) {
                File file = new File(mStoragePath);
                if (!file.exists()) {
                    // clear path!
                    mStoragePath = null;
                } else {
                    fromStorage = true;
                }
            }
        }
        return fromStorage;
    }

    /**
     * Looks for the level's file name inside the assets folder named after its episode id; for
     * example, episode "ep1" and file "a.jpg" give mAssetPath "ep1/a.jpg". A listing error leaves
     * mAssetPath null and returns false.
     */
    private boolean tryFetchingPuzzleFromAssets() {
        boolean fromAssets = false;
        // social puzzles are not fetched from assets
        if (!mChallenge.isSocialPuzzle()) {
            AssetManager assets = getAssets();
            String episodeDir = mLevel.getEpisodeId();
            String fileName = mLevel.getFileName();

            try {
                String[] images = assets.list(episodeDir);
                if (Arrays.asList(images).contains(fileName)) {
                    mAssetPath = episodeDir + "/" + fileName;
                    fromAssets = true;
                }
            } catch (IOException e) {
                mAssetPath = null;
            }
        }
        return fromAssets;
    }




    /**
     * Only logs a share tap of type level; nothing is posted.
     */
    private void shareLevel() {
        Map<String, String> eventArgs = new HashMap<>();
        eventArgs.put("type", "level");
        eventDispatcher.sendEvent(Events.TAP_SHARE, eventArgs);
    }

    /**
     * Logs a share of type episode, then opens the system chooser with the episode's sharing URL
     * as plain text.
     */
    private void shareEpisode(Episode episode) {
        Map<String, String> eventArgs = new HashMap<>();
        eventArgs.put("type", "episode");
        eventDispatcher.sendEvent(Events.TAP_SHARE, eventArgs);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, episode.getSharingUrl());
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    }

    /**
     * Picks the completion text when there is no next episode, and otherwise the text that names
     * both titles.
     */
    private String getSharingMessage(Episode episode, Episode nextEpisode) {
        if (nextEpisode == null) {
            return getString(R.string.share_episode_complete_msg, episode.getTitle());
        }
        return getString(R.string.share_episode_msg, episode.getTitle(), nextEpisode.getTitle());
    }



    /**
     * Sets the board's click handling to match mPuzzleComplete, then starts the load. It is
     * reached from posted runnables and from the download Finished event.
     */
    private void showPuzzle() {
        // once the puzzle is complete, clicks on it are handled

        if (mPuzzleComplete && mPuzzleLayout != null) {
            mPuzzleLayout.setOnClickListener(this);
        } else { // nope...
            mPuzzleLayout.setOnClickListener(null);
        }
        setupPuzzle();
    }

    /**
     * Shows the spinner and starts LoadPuzzleAsyncTask, which calls back onPuzzleLoadSuccess or
     * onPuzzleLoadCancel. The asset path, when set, is passed alongside a file taken from the
     * storage path or, failing that, the puzzle file. The layout's current width and height are
     * passed in, so the layout should already be measured.
     */
    private void setupPuzzle() {
        mProgressBar.setVisibility(View.VISIBLE);
        AssetManager assetManager = getAssets();
        File file = null;
        if (mStoragePath != null) {
            file = new File(mStoragePath);
        } else {
            if (mChallenge.isSocialPuzzle()) {
                file = mChallenge.getSocialPuzzle().getPuzzleFile();
            } else { //normal puzzle
                file = mLevel.getPuzzleFile();
            }
        }
        int width = mPuzzleLayout.getWidth();
        int height = mPuzzleLayout.getHeight();

        LoadPuzzleAsyncTask loadTask = new LoadPuzzleAsyncTask(
                mAssetPath,
                file,
                width,
                height,
                mEpisodeManager,
                assetManager,
                mDifficulty,
                this);

        loadTask.execute();
    }

    /**
     * A null puzzle means generation failed: an event is logged, a toast is shown and the board
     * stays empty. Otherwise the layout is looked up again if it was cleared, and the puzzle is
     * laid out shuffled unless already solved. The initial move entry is written with time 0, and
     * the chronometer resumes from mTimeWhenStopped unless the rank list comes first.
     */
    @Override
    public void onPuzzleLoadSuccess(Puzzle puzzle) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        if (puzzle == null) {
            eventDispatcher.sendEvent(Events.PUZZLE_FAILED);
            showToast(R.string.generating_puzzle_fail);
        } else {
            if (mPuzzleLayout == null) {
                mPuzzleLayout = (PuzzleLayout) findViewById(R.id.puzzle_layout);
            }
            if (mPuzzleLayout != null) {
                mPuzzleLayout.layoutPuzzle(puzzle, !mPuzzleComplete, mDifficulty.knapMoves,
                        mDifficulty.numRotatedTiles, mDifficulty.numFlippedTiles);
                mPuzzle = puzzle;
                recordMove(true);

                if (mPuzzleComplete) { // At this point we allow click to replay puzzle
                    mPuzzleLayout.setBordersVisible(false, false);
                    mPuzzleLayout.setTileMovingEnabled(false);
                }

                if (!mShowRankListFirst) {
                    mChronometer.setVisibility(View.VISIBLE);
                    mChronometer.setBase(SystemClock.elapsedRealtime() + mTimeWhenStopped);
                    mChronometer.start();
                }

            }
        }
    }

    /**
     * A cancelled load repeats the whole source choice from the start.
     */
    @Override
    public void onPuzzleLoadCancel() {
        downloadAndShowPuzzle();
    }

    /**
     * Shows a 0 to 100 bar and subscribes to mDownloadProgress, which must be non-null;
     * cleanupDownloadProgress undoes the subscription.
     */
    private void trackDownloadProgress() {
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setIndeterminate(false);
        mSeekBar.setProgress(0);
        mSeekBar.setMax(100);

        mDownloadProgress.subscribe(new DownloadListener() {
            @Override
            public void onProgress(float progress) {
                // Progress arrives as a fraction; for example, 0.437 becomes 43. The bar only
                // moves forward, so a lower late report leaves it at its highest value.
                int percentage = (int) (100.0f * progress);
                if (mSeekBar.getProgress() < percentage) {
                    mSeekBar.setProgress(percentage);
                }
            }
        });
    }

    /**
     * With nothing tracked, it only hides the bar; it is called on Finished and from onStop.
     */
    private void cleanupDownloadProgress() {
        if (mDownloadProgress != null) {
            mDownloadProgress.unsubscribe();
            mDownloadProgress = null;
        }
        mSeekBar.setVisibility(View.GONE);
    }

    /**
     * Turns on up navigation, clears the title and hides the bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
            actionBar.hide();
        }
    }

    /**
     * Removes the banner from the root view and drops the interstitial after a no-ads purchase;
     * any exception is logged and swallowed.
     */
    private void destroyAds() {
        try {
            if (mAdView != null) {
                ViewGroup layout = (ViewGroup) findViewById(R.id.RootView);
                layout.removeView(mAdView);
            }
            if (mInterstitialAd != null) {
                mInterstitialAd = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error in destroyAds", ex);
        }
    }

    /**
     * Back finishes with a canceled result, replacing the RESULT_OK set by a solve, and does not
     * navigate up like the on-screen back buttons.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Handles payment results posted through mPaymentsHandler. The episode id stays empty for
     * social challenges, which have no level. The branches are separate ifs, but only one can
     * match a given what. Each help-pack branch refreshes the visible balance and, when the
     * message carries data, logs the purchase with its transaction identifier and shows a success
     * toast.
     */
    @Override
    public void onPendingTaskStatus(Message msg) {
        String episodeId = "";
        if (mLevel != null) {
            episodeId = mLevel.getEpisodeId();
        }

        // no ads purchased
        if (msg != null && msg.what == 101 && mPaymentManager != null && mPaymentManager.isNoAds()) {
            checkNoAds();
            destroyAds();
            if (msg.getData() != null) {
                eventDispatcher.sendPurchaseEvent("remove.ads.puzzli", msg.getData().getString("transaction_identifier"), episodeId);
                showToast(R.string.success_purchase);
            }
        }

        // help packs purchased
        if (msg != null && msg.what == 105) {
            // This branch only refreshes the shown balance from mHelpStore; it adds nothing to the
            // balance itself.
            mHelpCountTextView.setText(String.valueOf(mHelpStore.currentBalance()));
            if (msg.getData() != null) {
                eventDispatcher.sendPurchaseEvent("hearts.10.puzzli", msg.getData().getString("transaction_identifier"), episodeId);
                showToast(R.string.success_purchase);
            }
        }

        if (msg != null && msg.what == 106) {
            mHelpCountTextView.setText(String.valueOf(mHelpStore.currentBalance()));
            if (msg.getData() != null) {
                eventDispatcher.sendPurchaseEvent("hearts.25.puzzli", msg.getData().getString("transaction_identifier"), episodeId);
                showToast(R.string.success_purchase);
            }
        }

        if (msg != null && msg.what == 107) {
            mHelpCountTextView.setText(String.valueOf(mHelpStore.currentBalance()));
            if (msg.getData() != null) {
                eventDispatcher.sendPurchaseEvent("hearts.50.puzzli", msg.getData().getString("transaction_identifier"), episodeId);
                showToast(R.string.success_purchase);
            }
        }

        if (msg != null && msg.what == 109) {
            mHelpCountTextView.setText(String.valueOf(mHelpStore.currentBalance()));
            if (msg.getData() != null) {
                eventDispatcher.sendPurchaseEvent("hearts.100.puzzli", msg.getData().getString("transaction_identifier"), episodeId);
                showToast(R.string.success_purchase);
            }
        }

        if (msg != null && msg.what == 110) {
            mHelpCountTextView.setText(String.valueOf(mHelpStore.currentBalance()));
            if (msg.getData() != null) {
                eventDispatcher.sendPurchaseEvent("hearts.200.puzzli", msg.getData().getString("transaction_identifier"), episodeId);
                showToast(R.string.success_purchase);
            }
        }

        // purchase error
        if (msg != null && msg.what == 102) {
            showToast(R.string.error_purchase);
        }

    }



    /**
     * Holds the activity through a weak reference so the connection does not keep a destroyed
     * activity alive; both callbacks do nothing once the activity is gone.
     */
    private static class DownloaderConnection implements ServiceConnection {
        private final WeakReference<CompetitivePuzzleActivity> activityRef;

        public DownloaderConnection(CompetitivePuzzleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CompetitivePuzzleActivity activity = activityRef.get();
            if (activity != null) {
                DownloaderService.DownloadBinder binder = (DownloaderService.DownloadBinder) service;
                // The service reference is set before loading starts, because
                // downloadAndShowPuzzle queries it.
                activity.mDownloaderService = binder.getService();
                // Load image if we are not restarting from rotation
                if (activity.mPuzzle == null) {
                    activity.downloadAndShowPuzzle();
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            CompetitivePuzzleActivity activity = activityRef.get();
            if (activity != null) {
                // Android calls this when the service connection is lost unexpectedly; onStop
                // clears the field on normal unbinds.
                activity.mDownloaderService = null;
            }
        }
    }

}
