// Stand-in for the Facebook SDK's internal CallbackManagerImpl: only the members this app uses.
// The stand-in sign-in and game request dialog never start an activity, so no activity result
// is ever pending here; their outcomes are posted straight to the registered callbacks.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {

    public enum RequestCodeOffset {
        Like;

        private static final int BASE = 64200;

        public int toRequestCode() {
            return BASE + ordinal();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
