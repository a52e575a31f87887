/*
 * Shows a preview of a social puzzle built from a picked image, stores it on the server with a
 * challenge, and lets the user send that challenge by Facebook game request, email, SMS or any
 * share target. onCreate starts an async chain: submit the puzzle, create the challenge, enable
 * the invite buttons, upload the full image and then its thumbnail, and mark the puzzle ready. Any
 * failure in the chain opens a retry dialog that restarts it from the submit step. Separately,
 * binding the downloader service in onStart leads to downloadAndShowPuzzle, which either tracks a
 * running download, starts one, or loads the local file into PuzzleLayout through
 * LoadPuzzleAsyncTask. Download events arrive through the event bus only between onResume and
 * onPause, and leaving the screen goes through finishIt, which activates or removes the challenge
 * depending on whether an invite was sent.
 */
package com.torvolia.app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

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
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.events.Events;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.Difficulty;
import com.torvolia.app.model.SocialPuzzle;
import com.torvolia.app.network.DownloadEvent;
import com.torvolia.app.network.DownloadListener;
import com.torvolia.app.network.DownloadProgress;
import com.torvolia.app.network.DownloaderService;
import com.torvolia.app.puzzle.Puzzle;
import com.torvolia.app.puzzle.PuzzleLayout;
import com.torvolia.app.puzzle.PuzzleNode;
import com.torvolia.app.puzzle.PuzzlePiece;
import com.torvolia.app.util.ImageUploaderUtil;
import com.torvolia.app.util.S3ResponseHandler;
import com.torvolia.app.webservices.CreateSocialChallengeResponse;
import com.torvolia.app.webservices.CreateSocialPuzzliResponse;
import com.torvolia.app.webservices.ResponseHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Receives LoadPuzzleAsyncTask results through OnTaskPuzzleLoadCompleted and handles the back and
 * invite buttons as their shared click listener.
 */
public class EditSocialPuzzleActivity extends BaseActivity
                                   implements OnTaskPuzzleLoadCompleted, View.OnClickListener {
    private static final String TAG = EditSocialPuzzleActivity.class.toString();
	/**
	 * Key for the Serializable SocialPuzzle that obtainIntent puts in and onCreate reads back.
	 */
	private static final String EXTRA_SOCIAL_PUZZLE = "extra_social_puzzle";
	
	private LinearLayout mSendFacebook;
	private LinearLayout mSendEmail;
	private LinearLayout mSendMessage;
	private LinearLayout mSendOther;
	
	private EpisodeManager mEpisodeManager;
	private AppConfiguration mAppConfiguration;
	private PuzzleLayout mPuzzleLayout;
	private Puzzle mPuzzle;
	private URL mImageUrl;
	private SeekBar mSeekBar;
	private SeekBar mDifficultySeekBar;
	private ProgressBar mProgressBar;
	private ProgressBar mUploadingImages;
	private DownloadProgress mDownloadProgress;
	private DownloaderService mDownloaderService;
	private ServiceConnection mDownloaderConnection;
	private ImageView mBackBtn;
	private Difficulty mDifficulty;
	private int mDifficultyIndex;
	/**
	 * Set when the full image upload starts and cleared by uploadSocialPuzzleSuccess or
	 * errorTryAgain; while it is true, finishIt asks before leaving.
	 */
	private boolean mUploadingImageToS3InProgress = false;
	private SocialPuzzle mSocialPuzzle;
	/**
	 * Set only when ensureChallenge succeeds; the invite buttons get their listeners at the same
	 * moment, so share messages are built only after it is assigned.
	 */
	private String mChallengeUrl;
	private CallbackManager mCallbackManager;
	private GameRequestDialog mInviteFriendsChallengeDialog;
	private Challenge mChallenge;
	/**
	 * Set by any invite button; finishIt uses it to choose between activating and removing an
	 * inactive challenge.
	 */
	private boolean mInviteClicked;
	
	public static Intent obtainIntent(Context context, SocialPuzzle socialPuzzle) {
        return new Intent(context, EditSocialPuzzleActivity.class)
        		   .putExtra(EXTRA_SOCIAL_PUZZLE, socialPuzzle);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // We initialize the SDK before the setContentView
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

		// The refresh is asynchronous, so the token can still be missing when inviteViaFacebook
		// runs, which then takes the login path.
		if (AccessToken.getCurrentAccessToken() == null ||
				AccessToken.getCurrentAccessToken().isExpired()) {
			AccessToken.refreshCurrentAccessTokenAsync();
		}

        hideSystemUI();        
        setupActionBar();
			
        Context context = getApplicationContext();
        Intent intent = getIntent();
        setContentView(R.layout.activity_edit_social_puzzle);

        mEpisodeManager = EpisodeFactory.obtainManager(context, eventBus);
        
        mAppConfiguration = AppConfigFactory.obtainManager(context, eventBus);
		// Raises low stored levels to at least 10: a stored level of 4 becomes 10, while 12 stays
		// 12; there is no upper bound here.
		mDifficultyIndex = mAppConfiguration.getCurrentDifficultyLevel();
		if (mDifficultyIndex < 10) {
			mDifficultyIndex = 10;
		}
		mDifficulty = mAppConfiguration.getDifficultyAt(mDifficultyIndex);
        
        mSocialPuzzle = (SocialPuzzle) intent.getSerializableExtra(EXTRA_SOCIAL_PUZZLE);
    	// The difficulty is set before the submit call so the server receives the clamped index.
    	mSocialPuzzle.setDifficulty(mDifficultyIndex);

    	// Starts the submit, challenge and upload chain; its callbacks later touch
    	// mUploadingImages and the invite buttons assigned below.
    	submitSocialPuzzleToServer(mSocialPuzzle);
    	
        // If the source cannot be parsed, mImageUrl stays null, so no download progress is looked
        // up and no DownloadEvent matches.
        try {
            if (mSocialPuzzle.getImageSrc() != null) {
                mImageUrl = new URL(mSocialPuzzle.getImageSrc());
            }
        } catch (Exception e) {
        }

        mPuzzleLayout = (PuzzleLayout) findViewById(R.id.puzzle_layout);
        mSeekBar = (SeekBar) findViewById(R.id.download_progress_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mUploadingImages = (ProgressBar) findViewById(R.id.uploading_images_progress_bar);
        
        // Back button
        mBackBtn = (ImageView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        
        // Change the puzzle difficulty
        mDifficultySeekBar = (SeekBar) findViewById(R.id.difficulty_slider);
        // The slider runs from 0 to the configured maximum and starts at the clamped index.
        mDifficultySeekBar.setMax(mAppConfiguration.getMaxDifficulty());
        mDifficultySeekBar.setProgress(mDifficultyIndex);
        mDifficultySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		
        	}

        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {
        		
        	}

        	// Acting only on release means one server update and one puzzle reload per drag, not
        	// one per step.
        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		
        		// Store the new difficulty for the social puzzle on the server
        		// and re-layout the puzzle.
        		mDifficultyIndex = seekBar.getProgress();
        		mDifficulty = mAppConfiguration.getDifficultyAt(mDifficultyIndex);     
        		// mChallenge is passed as it stands, which is null until ensureChallenge has
        		// succeeded.
        		puzzliClient.setSocialPuzzleDifficulty(mSocialPuzzle, mDifficultyIndex, mChallenge);
				
	        	// Clear the puzzle and re-paint
	        	setupPuzzle();
        	}
        	
        });
        
		// Facebook Button
		mSendFacebook = (LinearLayout) findViewById(R.id.facebook_invite);
		
		// Email Button
		mSendEmail = (LinearLayout) findViewById(R.id.email_invite);
		
		// Message Button
		mSendMessage = (LinearLayout) findViewById(R.id.message_invite);
		
		// Other Button
		mSendOther = (LinearLayout) findViewById(R.id.other_invite);
		
    	// Shared by the game request dialog and the login callback; onActivityResult feeds it the
    	// results.
    	mCallbackManager = CallbackManager.Factory.create();

    	mInviteFriendsChallengeDialog = new GameRequestDialog(this);
    	// The game request outcome is ignored; success, cancel and error all do nothing.
    	mInviteFriendsChallengeDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
    	    public void onSuccess(GameRequestDialog.Result result) {
    	    }   

    	    public void onCancel() {
    	    	
    	    }

    	    public void onError(FacebookException error) {
    	    }

    	});
    	

		if (AccessToken.getCurrentAccessToken() == null ||
				AccessToken.getCurrentAccessToken().isExpired()) {
			AccessToken.refreshCurrentAccessTokenAsync();
		}
    }

	/**
	 * First step of the chain; on success a puzzle not yet created is replaced by the server's
	 * copy, keeping the local puzzle and thumbnail files so the later upload can still find them.
	 */
	private void submitSocialPuzzleToServer(final SocialPuzzle socialPuzzle) {
		puzzliClient.submitSocialPuzzle(socialPuzzle, new ResponseHandler<CreateSocialPuzzliResponse>() {
			
			@Override
		    public void onSuccess(CreateSocialPuzzliResponse response) {
				if (!mSocialPuzzle.alreadyCreatedAndUploaded()) {
					mSocialPuzzle = new SocialPuzzle(response.getSocialPuzzle(), 
								mSocialPuzzle.getPuzzleFile(), mSocialPuzzle.getThumbFile());
				}
				
				ensureChallenge(mSocialPuzzle);
			}		

			@Override
			public void onFailure(Throwable error) {
				errorTryAgain(error);
			}
		});
	}

	/**
	 * Second step; stores the challenge and its URL, enables the invite buttons, then uploads the
	 * images or, for a puzzle already uploaded, just hides the upload spinner.
	 */
	private void ensureChallenge(final SocialPuzzle socialPuzzle) {
		puzzliClient.createChallengeWithSocialPuzzle(socialPuzzle, new ResponseHandler<CreateSocialChallengeResponse>() {
			
			@Override
		    public void onSuccess(CreateSocialChallengeResponse response) {
				mChallenge = response.getChallenge();
				mChallengeUrl = mChallenge.getChallengeUrl();
				activateInviteButtons();
				// Upload photos
				if (!mSocialPuzzle.alreadyCreatedAndUploaded()) {
					uploadPhotos(mSocialPuzzle);
				} else {
					mUploadingImages.setVisibility(View.GONE);
				}
			}		

			@Override
			public void onFailure(Throwable error) {
				errorTryAgain(error);
			}
		});		
	}
	
	/**
	 * Until this runs the four invite views have no listener, so taps before a challenge exists do
	 * nothing.
	 */
	private void activateInviteButtons() {
		mSendFacebook.setOnClickListener(this);
		mSendEmail.setOnClickListener(this);
		mSendMessage.setOnClickListener(this);
		mSendOther.setOnClickListener(this);
	}

	/**
	 * Uploads run one after another: the full image to the source path, then, only after it
	 * succeeds, the thumbnail to the thumb path; either failure goes to errorTryAgain.
	 */
	private void uploadPhotos(final SocialPuzzle socialPuzzle) { 
    	mUploadingImageToS3InProgress = true;
		final ImageUploaderUtil iuu = new ImageUploaderUtil();
		final Activity activity = this;
		iuu.uploadImage(this, socialPuzzle.getBucketName(), socialPuzzle.getBucketPathSrc(), socialPuzzle.getPuzzleFile(), new S3ResponseHandler() {			
			public void onSuccess() {
				iuu.uploadImage(activity, socialPuzzle.getBucketName(), socialPuzzle.getBucketPathThumb(), socialPuzzle.getThumbFile(), new S3ResponseHandler() {			
					public void onSuccess() {
						uploadSocialPuzzleSuccess(socialPuzzle);
					}

					public void onFailure(Throwable error) {
						errorTryAgain(error); 
					}
				});
			}

			public void onFailure(Throwable error) {
				errorTryAgain(error);				
			}
		});
	}
	
	/**
	 * Last step of the chain, reached only after both uploads succeeded; clears the in-progress
	 * flag so back no longer warns, then marks the puzzle ready on the server.
	 */
	private void uploadSocialPuzzleSuccess(final SocialPuzzle socialPuzzle) {
		mUploadingImageToS3InProgress = false;		
		mUploadingImages.setVisibility(View.GONE);
		Log.d(TAG, "uploading of images succes, marking social puzzle ready");
		puzzliClient.setSocialPuzzleReady(socialPuzzle);
	}
	
	/**
	 * Clears the upload flag first so back works without the warning; Retry restarts at
	 * submitSocialPuzzleToServer with the current mSocialPuzzle rather than at the step that
	 * failed.
	 */
	private void errorTryAgain(Throwable error) {
		mUploadingImageToS3InProgress = false;
		AlertDialog.Builder errorAlertBuilder = new AlertDialog.Builder(this);
		errorAlertBuilder.setTitle(R.string.social_puzzle_error_uploading_title);
		// A null error shows the literal fallback text instead of a message.
		errorAlertBuilder.setMessage(error != null ? error.getLocalizedMessage() : "error");
		errorAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}	
		});
		errorAlertBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				submitSocialPuzzleToServer(mSocialPuzzle);
			}	
		});
		errorAlertBuilder.show();
		
	}
	
	///////////////////////////////////////////////////////////////////
    //	Begin function to show the puzzle
	///////////////////////////////////////////////////////////////////
    
    public void onEventMainThread(DownloadEvent event) {
        if (event.url.equals(mImageUrl)) {
            switch (event.state) {
            case Started:
                // Fetches the progress object the service created for this URL so the seek bar can
                // follow it.
                mDownloadProgress = mDownloaderService.getDownloadProgress(mImageUrl);
                trackDownloadProgress();
                break;

            case Finished:
                // Progress tracking ends in both outcomes; only a successful download goes on to
                // build the puzzle.
                cleanupDownloadProgress();
                if (event.error != null) {
                    showToast(R.string.download_failed);
                } else {
                    showPuzzle();
                }
                break;
            default:
            	break;
            }
            
        }
    }

    /**
     * Entered from onServiceConnected, so mDownloaderService is set; it picks one of three cases:
     * a running download is tracked, a missing file is downloaded, and an existing file is shown.
     */
    private void downloadAndShowPuzzle() {
        Context context = getApplicationContext();
        if (mSocialPuzzle == null) return;

        // Check if the episode files have been downloaded.
        File puzzleFile = mSocialPuzzle.getPuzzleFile();
        // With a null image URL the progress lookup is skipped, so any progress left over from an
        // earlier call decides the case.
        if (mImageUrl != null)
            mDownloadProgress = mDownloaderService.getDownloadProgress(mImageUrl);
        if (mDownloadProgress != null) {
        	// Track the progress in the progress bar
            trackDownloadProgress();
        } else if (!puzzleFile.exists()) {
            // Download the episode files
            mEpisodeManager.downloadSocialPuzzle(context, mSocialPuzzle);
        } else {
            // Show the puzzle
            mPuzzleLayout.post(new Runnable() {
                @Override
                public void run() {
                    showPuzzle();
                }
            });
        }
    }

    private void showPuzzle() {
        mPuzzleLayout.setOnClickListener(null);
        setupPuzzle();
    }

    /**
     * Each call shows the spinner and starts a new LoadPuzzleAsyncTask sized to the current layout
     * with the current difficulty; the result arrives in onPuzzleLoadSuccess or
     * onPuzzleLoadCancel.
     */
    private void setupPuzzle() {
		mProgressBar.setVisibility(View.VISIBLE);
		AssetManager assetManager = this.getAssets();
		File puzzleFile = mSocialPuzzle.getPuzzleFile();
		int width = mPuzzleLayout.getWidth();
		int height = mPuzzleLayout.getHeight();
		LoadPuzzleAsyncTask loadPuzzleAsyncTask = new LoadPuzzleAsyncTask(null, 
				puzzleFile, width, height, mEpisodeManager, assetManager, mDifficulty, this);
		loadPuzzleAsyncTask.execute();
	}
    
    @Override
    public void onPuzzleLoadSuccess(Puzzle puzzle) {
    	if (mProgressBar != null) mProgressBar.setVisibility(View.INVISIBLE);
    	if (puzzle == null) {
    		eventDispatcher.sendEvent(Events.PUZZLE_FAILED);
    		showToast(R.string.generating_puzzle_fail);
    	} else {        
    		if (mPuzzleLayout == null) {
    			mPuzzleLayout = (PuzzleLayout) findViewById(R.id.puzzle_layout);
    		}       
    		if (mPuzzleLayout != null) {
    			// The puzzle is laid out with the chosen difficulty's moves, rotations and flips.
    			// Tile moving is disabled, so this screen is a preview only.
    			mPuzzleLayout.layoutPuzzle(puzzle, true, mDifficulty.knapMoves, mDifficulty.numRotatedTiles, mDifficulty.numFlippedTiles);
    			mPuzzleLayout.setTileMovingEnabled(false);
    			mPuzzleLayout.setOnClickListener(null);
    			// Storing the puzzle stops onServiceConnected from reloading it when the service
    			// is bound again.
    			mPuzzle = puzzle;
    		}
    	}
    }
    
    @Override
    public void onPuzzleLoadCancel() {
    	// Retry download
		downloadAndShowPuzzle();
    }
    
    
    /**
     * Resets the bar to a 0 to 100 scale; a fraction of 0.374 becomes 37, and the bar only moves
     * forward, so a lower later report leaves it at its highest value.
     */
    private void trackDownloadProgress() {
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setIndeterminate(false);
        mSeekBar.setProgress(0);
        mSeekBar.setMax(100);
        mDownloadProgress.subscribe(new DownloadListener() {
            @Override
            public void onProgress(float percentage) {
                int percent = (int) (100 * percentage);
                if (mSeekBar.getProgress() < percent) {
                    mSeekBar.setProgress(percent);
                }
            }
        });
    }
    
    /**
     * Unsubscribes and drops the progress so a second call does nothing to it; the bar is hidden
     * even when nothing was tracked.
     */
    private void cleanupDownloadProgress() {
        if (mDownloadProgress != null) {
            mDownloadProgress.unsubscribe();
            mDownloadProgress = null;
        }
        mSeekBar.setVisibility(View.GONE);
    }

    ///////////////////////////////////////////////////////////////////
    //	Menu Functions
    ///////////////////////////////////////////////////////////////////
    
	private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
            actionBar.hide();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDownloaderConnection = new DownloaderConnection(this);
        Intent bindIntent = new Intent(this, DownloaderService.class);
        bindService(bindIntent, mDownloaderConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        mPuzzleLayout.hideHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDownloaderService = null;
        unbindService(mDownloaderConnection);
        mDownloaderConnection = null;
        cleanupDownloadProgress();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDrawables(this.findViewById(R.id.RootView));
        clearTileBitmaps();
    	mPuzzleLayout = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login and game request results reach their callbacks through this forward.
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
			{
				mInviteClicked = true;
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
				// A mailto URI with ACTION_SENDTO limits the choice to email apps.
				mailIntent.setData(Uri.parse("mailto:"));
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sendchallenge_subject_withoutname));
				mailIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage(false, true));
				mailIntent.putExtra("exit_on_sent", true);
				startActivity(mailIntent);				
				break;
			}
			case R.id.message_invite:
			{
				mInviteClicked = true;
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
				// A smsto URI with ACTION_SENDTO limits the choice to messaging apps, which read
				// the text from the sms_body extra.
				smsIntent.setData(Uri.parse("smsto:"));
				smsIntent.putExtra("sms_body", getShareMessage(true, true));
				smsIntent.putExtra("exit_on_sent", true);				
				startActivity(smsIntent);
				break;
			}
			case R.id.other_invite:
			{
				mInviteClicked = true;
				Intent send = new Intent();
				send.setAction(Intent.ACTION_SEND);
				send.putExtra(Intent.EXTRA_TEXT, getShareMessage(true, true));
				send.setType("text/plain");
				send.putExtra("exit_on_sent", true);
				// Wrapping the intent in a chooser makes the system show its picker each time.
				startActivity(Intent.createChooser(send, null));
				break;
			}
    		case R.id.back:
    			finishIt();
    			break;
    	}
    }
    
	/**
	 * While images are uploading the user must confirm; leaving anyway deletes the social puzzle,
	 * leaves the challenge and clears the flag, then calls finishIt again, which takes the other
	 * branch.
	 */
	private void finishIt(){
		if (mUploadingImageToS3InProgress) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.social_puzzle_error_uploading_title);
			builder.setMessage(R.string.image_upload_in_progress);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}	
			});
			builder.setPositiveButton(R.string.leave_anyway, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					puzzliClient.deleteSocialPuzzle(mSocialPuzzle);
					puzzliClient.leaveChallenge(String.valueOf(mChallenge.getChallengeId()));
					mUploadingImageToS3InProgress = false;
					finishIt();
				}	
			});
			builder.show();
		} else {
			// An inactive challenge is activated if an invite was sent and removed if none was;
			// exactly one of the two checks applies to it.
			if (mInviteClicked && mChallenge != null && !mChallenge.isActive()) {
				// activate the challenge
				puzzliClient.activateChallenge(String.valueOf(mChallenge.getChallengeId()));
			}
			if (!mInviteClicked && mChallenge != null && !mChallenge.isActive()) {
				// If nobody invited we will remove the challenge
				puzzliClient.removeChallengeIfNobodyInvited(String.valueOf(mChallenge.getChallengeId()));
			}
			finish();
		}
	}
	
    /**
     * Holds the activity only weakly, so the system's reference to this connection does not keep a
     * destroyed activity reachable.
     */
    private static class DownloaderConnection implements ServiceConnection {
        private final WeakReference<EditSocialPuzzleActivity> activityRef;
        
    	public DownloaderConnection(EditSocialPuzzleActivity activity) {
    		this.activityRef = new WeakReference<EditSocialPuzzleActivity>(activity);
    	}
    	
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
            EditSocialPuzzleActivity activity = activityRef.get();
            if (activity != null) {
                DownloaderService.DownloadBinder binder = (DownloaderService.DownloadBinder) service;
                activity.mDownloaderService = binder.getService();
                // Download the episode once we connect to the service.
                if (activity.mPuzzle == null) {
                    activity.downloadAndShowPuzzle();
                }
            }
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
            EditSocialPuzzleActivity activity = activityRef.get();
            if (activity != null) {
                activity.mDownloaderService = null;
            }
		}
    }

	/**
	 * Walks the view tree depth first, detaching background drawables and then removing children;
	 * AdapterView subclasses are skipped because they reject removeAllViews.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	    }
	    if (!(view instanceof AdapterView)) {
	    	if (view instanceof ViewGroup) {
	    		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	    			unbindDrawables(((ViewGroup) view).getChildAt(i));
	    		}
	    		((ViewGroup) view).removeAllViews();
	    	}
		}
	}
    
	/**
	 * Recycles bitmaps reachable from the puzzle's pieces, the layout's pieces and the pieces of
	 * the layout's nodes, then empties those lists and drops both references.
	 */
	private void clearTileBitmaps(){
    	// Recycle and release all tile bitmaps of the puzzle.
    	if (mPuzzle != null) {
			Iterator<PuzzlePiece> pieces = mPuzzle.getPieces().iterator();
			while (pieces.hasNext()) {
    			PuzzlePiece piece = pieces.next();
    			piece.getBitmap().recycle();
    		} 
    	}
    	if (mPuzzleLayout != null) {
    		Iterator<PuzzlePiece> it = mPuzzleLayout.getPieces().iterator();
    		while (it.hasNext()) {
    			PuzzlePiece p = it.next();
    			p.getBitmap().recycle();
    		}
    		Iterator<PuzzleNode> it2 = mPuzzleLayout.getPuzzleNodes().iterator();
    		while (it2.hasNext()) {
    			PuzzleNode p = it2.next();
    			p.getPiece().getBitmap().recycle();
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
	 * With a token, the server is authorized and the challenge URL is resolved to an object id,
	 * and the game request opens only if an id came back and the dialog can be shown; without a
	 * token, a login runs and its success calls this method again.
	 */
	private void inviteViaFacebook() {
		if (AccessToken.getCurrentAccessToken() != null) {
			puzzliClient.authorizeWithFacebookMobile(
					AccessToken.getCurrentAccessToken().getToken(), 
					AccessToken.getCurrentAccessToken().getExpires(), 
					Build.SERIAL, 
					AccessToken.getCurrentAccessToken().getApplicationId(), // ApplicationId
					null);
	    	
			this.getObjectIdForOpenGraphURL(mChallengeUrl, new BaseActivity.Callback() {
				@Override
				public void onCompleted(String id) {
					if (id != null) {
						if (GameRequestDialog.canShow()) {
							GameRequestContent content = new GameRequestContent
								.Builder()
								.setTitle(getString(R.string.sendchallenge_sendgamerequest_title))
								.setMessage(getShareMessage(true, false))
								.setData("puzzle/" + mChallenge.getSocialPuzzle().getCode())
								.setObjectId(id)
								.setActionType(GameRequestContent.ActionType.SEND)
								.build();
							mInviteFriendsChallengeDialog.show(content);
						}
					}
				}
			});			
			
		} else {
	    	// After a successful login the server is authorized with the new token, and this
	    	// method runs again, now taking the token branch.
	    	LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			    public void onSuccess(LoginResult result) {
			    	puzzliClient.authorizeWithFacebookMobile(
			    			result.getAccessToken().getToken(), 
			    			result.getAccessToken().getExpires(), 
			    			Build.SERIAL, 
			    			result.getAccessToken().getApplicationId(), // ApplicationId
			    			null);
			    	inviteViaFacebook();
			    }

			    public void onCancel() {
			    	showToast(R.string.fb_login_deny_challenge_friends);
			    }

			    public void onError(FacebookException exception) {
			    	showToast(R.string.fb_login_error);
			    }
	    	});
	    	
	    	// The login result returns through onActivityResult, which forwards it to
	    	// mCallbackManager and so to the callback above.
	    	LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
		}
	}
    
	/**
	 * With includeLink false only the first line is returned, as used for the game request; for
	 * mobile it gives body1 + ": " + URL + " - " + body6 + " " + download address, otherwise body1
	 * + body5 + URL + two newlines + body6 + newline + download address.
	 */
	private String getShareMessage(boolean isMobile, boolean includeLink) {
		StringBuilder shareMessage = new StringBuilder(getString(R.string.sendchallenge_compactmessage_body1, ""));
		if (includeLink) {
			if (!isMobile) {
				shareMessage.append(getString(R.string.sendchallenge_compactmessage_body5, ""));
			} else {
				shareMessage.append(": ");
			}
			shareMessage.append(mChallengeUrl);
			if (!isMobile) {
				shareMessage.append("\n\n");
			} else {
				shareMessage.append(" - ");
			}
			shareMessage.append(getString(R.string.sendchallenge_compactmessage_body6, ""));
			if (!isMobile) {
				shareMessage.append("\n");
			} else {
				shareMessage.append(" ");
			}
			shareMessage.append("http://app-download.example/download");				
		}
		return shareMessage.toString();
	}
	
    @Override
    public void onBackPressed() {
		finishIt();
    }
}
