// Stand-in for the Facebook SDK's LoginManager: only the members this app calls.
// Sign-in always succeeds locally: a local AccessToken and Profile become current and a
// LoginResult is posted on the main Looper to the callback last registered on this manager.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class LoginManager {

    private static final String LOCAL_TOKEN = "local-access-token";
    private static final String LOCAL_APP_ID = "local-app-id";
    private static final String LOCAL_USER_ID = "local-user-id";
    private static final String LOCAL_USER_NAME = "Local User";
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private static LoginManager sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager,
                                              FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    private void logIn() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken(LOCAL_TOKEN, LOCAL_APP_ID,
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                // Current token and profile are set before the callback runs, because the
                // app's success handlers check AccessToken.getCurrentAccessToken() again.
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(LOCAL_USER_ID, LOCAL_USER_NAME));
                FacebookCallback<LoginResult> target;
                synchronized (LoginManager.this) {
                    target = callback;
                }
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
