/*
 * Shows the screen for sending a newly created challenge for one puzzle level. It reads the level
 * and challenge from the intent, dims the level's picture behind the layout, shows the title and
 * current difficulty, and offers Facebook, email, SMS and generic share invites. Any invite button
 * sets mInviteClicked, and finishIt reads that flag on back or close to either activate the
 * challenge on the server or ask for its removal. Facebook invites log in first when there is no
 * access token, then resolve an object id for the challenge URL before opening a game request
 * dialog. Login and dialog results reach their callbacks only through onActivityResult.
 */
package com.torvolia.app.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.torvolia.app.R;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.util.BitmapUtil;
import com.torvolia.app.util.DrawableUtil;
import com.torvolia.app.util.I18nUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class StartChallengeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = StartChallengeActivity.class.toString();

    //EXTRAS
    public static final String EXTRA_LEVEL = "extra_level";

    /**
     * Both extras are read back with getSerializableExtra and cast in onCreate, so they must carry
     * a Level and a Challenge; a missing challenge fails at the first getChallengeUrl call.
     */
    public static final String EXTRA_CHALLENGE = "extra_challenge";

    //VARIABLES
    private CallbackManager mCallbackManager;

    private GameRequestDialog mInviteFriendsChallengeDialog;

    /**
     * Set by each of the four invite buttons and never cleared, so one click counts for the rest
     * of the screen's life; finishIt uses it to choose between activating and removing the
     * challenge.
     */
    private boolean mInviteClicked;

    /**
     * Copied from the challenge once in onCreate; it goes into every share message and is resolved
     * to an object id for Facebook requests.
     */
    private String mChallengeUrl;

    /**
     * Read only by getShareMessage, which adds the time text only when the value is above zero.
     */
    private double mTime;

    //MODELS
    private AppConfiguration mAppConfiguration;

    private Level mLevel;

    private Challenge mChallenge;

    //GUI
    private RelativeLayout mRootView;

    private ImageView mBackButton;

    private TextView mLevelTitleView;

    private ImageView mDifficultyViz;

    private TextView mDifficultyString;

    private LinearLayout mSendFacebook;

    private LinearLayout mSendEmail;

    private LinearLayout mSendMessage;

    private LinearLayout mSendOther;

    /**
     * Packs both models under the extra keys that onCreate reads back.
     */
    public static Intent obtainIntentNewChallenge(Context context, Level level, Challenge challenge) {
        return new Intent(context, StartChallengeActivity.class)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_CHALLENGE, challenge);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();
        // The SDK must be initialized before the CallbackManager, GameRequestDialog and
        // AccessToken calls below; the check avoids a second initialization.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        setupActionBar();
        Context context = getApplicationContext();
        Intent intent = getIntent();
        // The layout must be set before any findViewById call below, or they return null.
        setContentView(R.layout.activity_start_challenge);
        mAppConfiguration = AppConfigFactory.obtainManager(context, eventBus);
        mLevel = (Level) intent.getSerializableExtra(EXTRA_LEVEL);
        mChallenge = (Challenge)intent.getSerializableExtra(EXTRA_CHALLENGE);
        mChallengeUrl = mChallenge.getChallengeUrl();
        mRootView = (RelativeLayout) findViewById(R.id.start_challenge_root);
        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        // The root has no size before its first layout pass, so the background is built here; the
        // listener removes itself on its first call, so the bitmap is decoded and cropped to the
        // measured root width and height only once.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older devices use the
                // earlier name for the same removal.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // setBackground exists only from API 16, so older devices keep the layout's own
                // background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    int maxHeight = mRootView.getMeasuredHeight();
                    int maxWidth = mRootView.getMeasuredWidth();
                    Drawable d = null;
                    // A puzzle file on storage takes priority; otherwise the image is looked up in
                    // the app assets as episodeId/fileName.
                    if (mLevel.getPuzzleFile().exists()) {
                        d = new BitmapDrawable(getResources(), BitmapUtil.centerCrop(mLevel.getPuzzleFile(), maxWidth, maxHeight));
                    } else {
                        AssetManager assets = getAssets();
                        String episodeDir = mLevel.getEpisodeId();
                        String fileName = mLevel.getFileName();
                        try {
                            String[] images = assets.list(episodeDir);
                            List<String> entries = Arrays.asList(images);
                            // Listing the directory first means an image missing from the assets
                            // leaves d null instead of failing in open.
                            if (entries.contains(fileName)) {
                                String assetPath = episodeDir + "/" + fileName;
                                InputStream is = assets.open(assetPath);
                                d = new BitmapDrawable(getResources(), BitmapUtil.centerCrop(is, maxWidth, maxHeight));
                            }
                        } catch (IOException e) {

                        }
                    }
                    // Any failure above leaves d null, and the root keeps its original background.
                    if (d != null) {
                        // DST_OVER paints black beneath the picture's transparent areas, and alpha
                        // 120 of 255 then draws the result at about 47% opacity over the root.
                        d.setColorFilter(Color.BLACK, PorterDuff.Mode.DST_OVER);
                        d.setAlpha(120);
                        mRootView.setBackground(d);
                    }
                }
            }
        };
        vto.addOnGlobalLayoutListener(listener);
        mBackButton = (ImageView) findViewById(R.id.back);
        mBackButton.setOnClickListener(this);
        mLevelTitleView = (TextView) findViewById(R.id.challenge_level_name);
        mLevelTitleView.setText(mLevel.getTitle());
        mDifficultyViz = (ImageView) findViewById(R.id.difficulty_viz);
        // The icon and the text both take the same current difficulty from the app configuration.
        mDifficultyViz.setImageResource(DrawableUtil.hardnessResourceId(mAppConfiguration.getCurrentDifficultyLevel()));
        mDifficultyString = (TextView) findViewById(R.id.difficulty_string);
        mDifficultyString.setText(I18nUtil.hardnessString(getApplicationContext(), mAppConfiguration.getCurrentDifficultyLevel()));
        mSendFacebook = (LinearLayout) findViewById(R.id.facebook_invite);
        mSendFacebook.setOnClickListener(this);
        mSendEmail = (LinearLayout) findViewById(R.id.email_invite);
        mSendEmail.setOnClickListener(this);
        mSendMessage = (LinearLayout) findViewById(R.id.message_invite);
        mSendMessage.setOnClickListener(this);
        mSendOther = (LinearLayout) findViewById(R.id.other_invite);
        mSendOther.setOnClickListener(this);
        // One CallbackManager serves both the game request dialog and the login flow.
        mCallbackManager = CallbackManager.Factory.create();
        mInviteFriendsChallengeDialog = new GameRequestDialog(this);
        // Dialog outcomes trigger no action here; the challenge's server state changes only in
        // finishIt.
        mInviteFriendsChallengeDialog.registerCallback(mCallbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {}
                    public void onCancel() {}
                    public void onError(FacebookException e) {}
        });
        // A missing or expired token starts an asynchronous refresh; inviteViaFacebook reads the
        // current token at click time, whatever the refresh has done by then.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            AccessToken.refreshCurrentAccessTokenAsync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated here so the system bars hide again on return from a share app.
        hideSystemUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, neither the login callbacks nor the game request callbacks are
        // called.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook_invite:
                mInviteClicked = true;
                inviteViaFacebook();
            break;
            case R.id.email_invite:
                mInviteClicked = true;
                // SENDTO with a mailto: URI limits the choice to email apps; the email carries the
                // full, non-compact message with a URL line.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.sendchallenge_subject_withoutname));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getShareMessage(false, true));
                // Passed to the receiving app as a plain extra; this class never reads it back.
                emailIntent.putExtra("exit_on_sent", true);
                startActivity(emailIntent);
            break;
            case R.id.message_invite:
                mInviteClicked = true;
                // The smsto: URI targets messaging apps, which take the text from the sms_body
                // extra, here in the compact form.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:"));
                smsIntent.putExtra("sms_body", getShareMessage(true, true));
                smsIntent.putExtra("exit_on_sent", true);
                startActivity(smsIntent);
            break;
            case R.id.other_invite:
                mInviteClicked = true;
                // SEND with text/plain lets any app that accepts text receive the compact message,
                // through a chooser with no title.
                Intent otherIntent = new Intent();
                otherIntent.setAction(Intent.ACTION_SEND);
                otherIntent.putExtra(android.content.Intent.EXTRA_TEXT, getShareMessage(true, true));
                otherIntent.setType("text/plain");
                otherIntent.putExtra("exit_on_sent", true);
                startActivity(Intent.createChooser(otherIntent, null));
            break;
            case R.id.back:
                // The on-screen back button follows the same path as the system back key.
                finishIt();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving always goes through finishIt and its server call before
        // finish.
        finishIt();
    }

    /**
     * Three outcomes: an invite was clicked and the challenge is inactive, so it is activated; no
     * invite and inactive, so removal is requested; already active, so no server call is made. For
     * example, an active challenge with no invite fails both conditions and just finishes.
     */
    private void finishIt() {
        if (mInviteClicked) {
            if (!mChallenge.isActive()) {
                puzzliClient.activateChallenge(String.valueOf(mChallenge.getChallengeId()));
            }
        }
        if (!mInviteClicked && !mChallenge.isActive()) {
            puzzliClient.removeChallengeIfNobodyInvited(String.valueOf(mChallenge.getChallengeId()));
        }
        finish();
    }

    private void inviteViaFacebook() {
        // With a token already present, the server is authorized with it on every Facebook click
        // before the request is built.
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            // Sends the token string, its expiry, the device serial number, the Facebook app id
            // and null.
            puzzliClient.authorizeWithFacebookMobile(token.getToken(), token.getExpires(), Build.SERIAL,
                    AccessToken.getCurrentAccessToken().getApplicationId(), null);
            // The object id arrives through the callback; a null id means nothing is shown to the
            // user.
            getObjectIdForOpenGraphURL(mChallengeUrl, new Callback() {
                @Override
                public void onCompleted(String objectId) {
                    if (objectId == null) {
                        //error creating object
                    } else {
                        // When canShow returns false, the click has no visible effect, though
                        // mInviteClicked is already set.
                        if (GameRequestDialog.canShow()) {
                            // The request data is "challenge/" plus the id, e.g. id 42 gives
                            // "challenge/42", and the message is compact without the URL
                            // separator.
                            GameRequestContent content = new GameRequestContent.Builder()
                                    .setTitle(getString(R.string.sendchallenge_sendgamerequest_title))
                                    .setMessage(getShareMessage(true, false))
                                    .setData("challenge/" + mChallenge.getChallengeId())
                                    .setObjectId(objectId)
                                    .setActionType(GameRequestContent.ActionType.SEND)
                                    .build();
                            mInviteFriendsChallengeDialog.show(content);
                        }
                    }
                }
            });
        } else {
            // Without a token, a login callback is registered and login is started; on success the
            // server is authorized and inviteViaFacebook runs again, now finding the token the
            // login has set.
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    puzzliClient.authorizeWithFacebookMobile(loginResult.getAccessToken().getToken(),
                            loginResult.getAccessToken().getExpires(), Build.SERIAL,
                            loginResult.getAccessToken().getApplicationId(), null);
                    inviteViaFacebook();
                }
                @Override
                public void onCancel() {
                    showToast(R.string.fb_login_deny_challenge_friends);
                }
                @Override
                public void onError(FacebookException error) {
                    showToast(R.string.fb_login_error);
                }
            });
            // Requests read permissions only; game requests need no publish permission.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    /**
     * Builds the invite text: compact for SMS, the share sheet and Facebook, full for email. The
     * challenge URL is appended in every case; addUrl only picks the separator before it. With
     * mTime 0, compact with URL gives body1(title) + ": " + URL + " - " + body6 + " " + download
     * link; full with URL gives body3(title) + body5 + URL + blank line + body6 + newline +
     * download link.
     */
    private String getShareMessage(boolean compact, boolean addUrl) {
        StringBuilder messageBuilder = new StringBuilder();
        if (compact) {
            messageBuilder.append(getString(R.string.sendchallenge_compactmessage_body1, mLevel.getTitle()));
            // The time is formatted into the string resource only when positive; a zero value
            // leaves the time phrase out.
            if (mTime > 0) {
                messageBuilder.append(getString(R.string.sendchallenge_compactmessage_body2, mTime));
            }
        } else {
            messageBuilder.append(getString(R.string.sendchallenge_compactmessage_body3, mLevel.getTitle()));
            if (mTime > 0) {
                messageBuilder.append(getString(R.string.sendchallenge_compactmessage_body4, mTime));
            }
        }
        if (addUrl) {
            if (compact) {
                messageBuilder.append(": ");
            } else {
                messageBuilder.append(getString(R.string.sendchallenge_compactmessage_body5));
            }
        }
        // Appended even when addUrl is false, so the Facebook request text also contains the
        // challenge URL, directly after the title sentence.
        messageBuilder.append(mChallengeUrl);
        if (compact) {
            messageBuilder.append(" - ");
        } else {
            messageBuilder.append("\n\n");
        }
        messageBuilder.append(getString(R.string.sendchallenge_compactmessage_body6));
        if (compact) {
            messageBuilder.append(" ");
        } else {
            messageBuilder.append("\n");
        }
        // A fixed download link closes every message.
        messageBuilder.append("http://game-site.example/download");
        return messageBuilder.toString();
    }
}
