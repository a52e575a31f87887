/*
 * Lazily creates one shared HelpStore per process using double-checked locking, so every caller
 * gets the instance built from the first caller's Context.
 */
package com.torvolia.app.helppacks;

import android.content.Context;

public final class HelpFactory {

    private static volatile HelpStore sharedStore = null;

    public static HelpStore obtainHelpStore(Context context) {

        if (sharedStore == null) {
            synchronized (HelpFactory.class) {

                if (sharedStore == null) {
                    sharedStore = new HelpStoreImpl(context);
                }
            }
        }
        return sharedStore;
    }
}
