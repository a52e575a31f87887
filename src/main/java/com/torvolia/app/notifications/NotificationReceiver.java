/*
 * Broadcast receiver for episode notifications. obtainIntent builds an explicit intent aimed at
 * this class, with the notify action and the episode name under EXTRA_NOTIFICATION_NAME.
 */
package com.torvolia.app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFY = "com.friskylabs.puzzli.android.ACTION_NOTIFY";

    public static final String EXTRA_NOTIFICATION_NAME = "extra_notification_name";

    /**
     * Because the intent names this class as its component, it is delivered here without matching
     * an intent filter.
     */
    public static Intent obtainIntent(Context context, String episodeName) {
        return new Intent(context, NotificationReceiver.class)
                .setAction(NotificationReceiver.ACTION_NOTIFY).putExtra(NotificationReceiver.EXTRA_NOTIFICATION_NAME,
                        episodeName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
