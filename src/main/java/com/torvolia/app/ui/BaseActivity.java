/*
 * Shared setup for the app's screens, driven by the activity lifecycle. onCreate fetches the event
 * bus, the event dispatcher and the backend client, and, if the client holds no user yet, rebuilds
 * one from the JSON saved in preferences; it also creates the sound pool. The other callbacks work
 * in matched pairs: the blip service is bound in onStart and unbound in onStop, app events resume
 * and pause with the screen, and the sound pool is released in onDestroy. Subclasses can use these
 * fields only after calling super.onCreate.
 */
package com.torvolia.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.torvolia.app.blip.BlipService;
import com.torvolia.app.events.EventDispatcher;
import com.torvolia.app.events.EventDispatcherFactory;
import com.torvolia.app.model.User;
import com.torvolia.app.util.Prefs;
import com.torvolia.app.util.PrefsUtil;
import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.app.webservices.PuzzliClientFactory;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Common base of the app's screens: the event bus, the event dispatcher, the backend client with
 * the saved user, sounds, toasts, and the blip service bound while the screen is visible.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Set in onCreate, so subclasses reach them only after super.onCreate has run.
     */
    protected EventBus eventBus;
    protected EventDispatcher eventDispatcher;
    protected PuzzliClient puzzliClient;

    private SoundPool mSoundPool;
    /**
     * Maps a raw resource id to its SoundPool sample id; SparseIntArray returns 0 for a missing
     * key, which playSound reads as not loaded yet.
     */
    private final SparseIntArray mSoundIds = new SparseIntArray();

    /**
     * Both callbacks are empty: the binding exists only to keep BlipService created, through
     * BIND_AUTO_CREATE, between onStart and onStop.
     */
    private final ServiceConnection mBlipConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Called with the Open Graph object id of a URL, or null when it could not be had.
     */
    public interface Callback {
        void onCompleted(String objectId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventDispatcher = EventDispatcherFactory.obtainInstance(getApplicationContext());
        puzzliClient = PuzzliClientFactory.obtainInstance(getApplicationContext());
        // A user already held by the client wins, so the saved JSON is read only when the client
        // has none.
        if (puzzliClient.getCurrentUser() == null) {
            String savedUser = PrefsUtil.obtainPrefs(this).getString(Prefs.CURRENT_USER, null);
            if (savedUser != null) {
                puzzliClient.setCurrentUser(new User(savedUser));
            }
        }
        // At most two sounds play at once, on the music stream.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded; playing it here is what makes the first
                // playSound call for a sound audible.
                if (status == 0) {
                    soundPool.play(sampleId, 1f, 1f, 0, 0, 1f);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, BlipService.class), mBlipConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventDispatcher.resumeFbAppEvents(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventDispatcher.pauseFbAppEvents(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the bind in onStart; the two must stay paired, since unbinding a connection that
        // is not bound throws.
        unbindService(mBlipConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPool.release();
    }

    protected void hideSystemUI() {
        // Immersive sticky mode exists from API 19, so older devices keep their system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays a raw sound without waiting: the first play of a sound loads it and plays it once
     * loaded; a play while it is still loading is silent.
     */
    protected void playSound(int rawId) {
        // For example, the first call for a raw id finds 0 and stores the id returned by load, and
        // the load listener plays it; later calls find that id and play at once.
        int soundId = mSoundIds.get(rawId);
        if (soundId == 0) {
            mSoundIds.put(rawId, mSoundPool.load(this, rawId, 1));
        } else {
            mSoundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }

    protected boolean isAppRunFirstTime() {
        // With no value stored, the default false makes this true until appFirstRunPassed stores
        // true.
        return !PrefsUtil.obtainPrefs(this).getBoolean(Prefs.IS_RETURNING_USER, false);
    }

    protected void appFirstRunPassed() {
        PrefsUtil.obtainPrefs(this).edit().putBoolean(Prefs.IS_RETURNING_USER, true).apply();
    }

    /**
     * Asks the Facebook SDK for the Open Graph object id of a URL, and calls back on the main
     * thread.
     */
    protected void getObjectIdForOpenGraphURL(String url, final Callback callback) {
        Bundle params = new Bundle();
        // The Graph root path with an id parameter looks the URL up; the id is read from
        // og_object.id, and a missing level, including a response without JSON, yields null.
        params.putString("id", url);
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                "/", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject json = response.getJSONObject();
                        JSONObject ogObject = json == null ? null : json.optJSONObject("og_object");
                        final String objectId = ogObject == null ? null : ogObject.optString("id", null);
                        // The result is posted to the UI thread, so the callback runs there
                        // whichever thread delivered the response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(objectId);
                            }
                        });
                    }
                });
        request.setParameters(params);
        request.executeAsync();
    }
}
