/*
 * Turns incoming GCM push messages into tappable notifications that open EpisodesActivity.
 * onHandleIntent runs on the IntentService worker thread and classifies the message type;
 * send-error and deleted messages are only logged, while ordinary messages carrying both a
 * collapse_key text and a t type go to sendNotification. That method picks icons and sound and
 * wraps an intent, chosen by prepareNotificationIntent from the t value, in a one-shot
 * PendingIntent. Each prepare method copies selected payload extras into a fresh intent tagged
 * with notification_type. On the normal path the receiver's wake lock is released at the end of
 * onHandleIntent.
 */
package com.torvolia.app.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvolia.app.R;
import com.torvolia.app.ui.EpisodesActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.  {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds
 * a partial wake lock for this service while the service does its work.  When the service is finished, it calls {@code
 * completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * These names serve two roles: keys read from the push payload (collapse_key, t, key, eplev,
     * ch, n, c, f, id, sound) and keys or values written into the EpisodesActivity intent
     * (notification_type and its type values).
     */
    public static final String COLLAPSE_KEY = "collapse_key";
    /**
     * The t value is matched case-insensitively against unlock, open, gift, challenge and
     * open_daily_challenge.
     */
    public static final String T = "t";
    public static final String UNLOCK_ACTION = "unlock";
    public static final String OPEN_ACTION = "open";
    public static final String NOTIF_TYPE = "notification_type";
    public static final String UNLOCK_EPISODE_NOTIF = "unlock_episode_notif";
    public static final String OPEN_LEVEL_NOTIF = "open_level_notif";
    public static final String REVERSED_EP_KEY = "key";
    public static final String EPISODE = "episode";
    public static final String EPLEV = "eplev";
    public static final String LEVEL = "level";
    public static final String CH = "ch";
    public static final String UNLOCK_ALL = "unlock.all";
    public static final String GIFT = "gift";
    public static final String GIFT_NAME = "n";
    public static final String GIFT_CODE = "c";
    public static final String GIFT_FROM = "f";
    public static final String CHALLENGE = "challenge";
    public static final String ID = "id";
    public static final String OPEN_DAILY_CHALLENGE = "open_daily_challenge";

    public static final String SOUND = "sound";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            // Math.random() is below 1, so ids fall between 0 and 99,999,999; a fresh id per
            // message keeps earlier notifications from being replaced.
            int notificationID = (int) (Math.random() * 100000000);
            /*
             * Filter messages based on message type. Since it is likely that GCM will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.d("GcmIntentService", extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.d("GcmIntentService", extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Both keys are required because collapse_key supplies the visible text and t
                // selects the intent; a message missing either is dropped silently.
                if (extras.containsKey(COLLAPSE_KEY) && extras.containsKey(T)) {
                    sendNotification(extras, notificationID);
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Put the message into a notification and post it.
     */
    private void sendNotification(Bundle extras, int aNotificationID) {
        // Any exception here, from a malformed payload to posting, ends the method with no
        // notification and nothing logged.
        try {
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setLargeIcon(largeIcon)
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle("Puzzli")
                            .setContentText(extras.getString(COLLAPSE_KEY));
            // For an unrecognised or missing t this intent is null.
            Intent notificationIntent = prepareNotificationIntent(extras);

            // Every notification uses request code 0, so only the time-based action set in each
            // prepare method keeps one PendingIntent from matching another.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            // The default notification sound stays unless sound is "notif", which swaps in an
            // android.resource URI built from the package name and a fixed numeric segment.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (extras.containsKey(SOUND)) {
                // If the key is present with no string value, switching on null throws and the
                // catch drops the notification.
                String sound = extras.getString(SOUND);
                switch (sound) {
                    case "notif":
                        soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + getPackageName() + "/2130968584");
                        break;

                    default:
                        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        break;
                }
            }
            mBuilder.setSound(soundUri);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            // Blue light blinking 500 ms on and 500 ms off.
            mBuilder.setLights(Color.BLUE, 500, 500);
            // The expanded view shows the same collapse_key text in full rather than truncated.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString(COLLAPSE_KEY)));

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting under an id already on screen would replace that notification.
            mNotificationManager.notify(aNotificationID, mBuilder.build());
        } catch (Exception ignore) {
        }
    }

    /**
     * Checks run in order and stop at the first match; anything else returns null.
     */
    private Intent prepareNotificationIntent(Bundle extras) {
        if (UNLOCK_ACTION.equalsIgnoreCase(extras.getString(T))) {
            return prepareUnlockEpisodeIntent(extras);
        } else if (OPEN_ACTION.equalsIgnoreCase(extras.getString(T))) {
            return prepareOpenLevelIntent(extras);
        } else if (GIFT.equalsIgnoreCase(extras.getString(T))) {
            return prepareGiftIntent(extras);
        } else if (CHALLENGE.equalsIgnoreCase(extras.getString(T))) {
            return prepareChallengeIntent(extras);
        } else if (OPEN_DAILY_CHALLENGE.equalsIgnoreCase(extras.getString(T))) {
            return prepareOpenDailyChallengeIntent(extras);
        }
        return null;
    }

    private Intent prepareOpenLevelIntent(Bundle extras) {
        Intent notificationIntent = new Intent(this, EpisodesActivity.class);
        // A millisecond timestamp as the action makes each intent differ under
        // Intent.filterEquals, so the system does not reuse a pending intent carrying older
        // extras.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra(NOTIF_TYPE, OPEN_LEVEL_NOTIF);
        String eplevStr = extras.getString(EPLEV);
        // For eplev "3-7" the episode is "3" and the level "7"; a value without a dash, or no
        // eplev at all, throws and the notification is dropped.
        String[] epLevCombo = eplevStr.split("-");
        notificationIntent.putExtra(EPISODE, epLevCombo[0]);
        notificationIntent.putExtra(LEVEL, epLevCombo[1]);

        // Channel fallback: ch if present, else the t value, else "unknown"; an open message with
        // no ch records "open".
        String ch = extras.getString(CH);
        if (ch == null) {
            ch = extras.getString(T);
            if (ch == null) {
                ch = "unknown";
            }
        }
        notificationIntent.putExtra(CH, ch);

        // If EpisodesActivity is already in the task, activities above it are cleared and it
        // receives this intent in onNewIntent rather than a new instance starting.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    private Intent prepareUnlockEpisodeIntent(Bundle extras) {
        Intent notificationIntent = new Intent(this, EpisodesActivity.class);
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra(NOTIF_TYPE, UNLOCK_EPISODE_NOTIF);
        // The key value is copied unchanged under the same name.
        notificationIntent.putExtra(REVERSED_EP_KEY, extras.getString(REVERSED_EP_KEY));

        String ch = extras.getString(CH);
        if (ch == null) {
            ch = extras.getString(T);
            if (ch == null) {
                ch = "unknown";
            }
        }
        notificationIntent.putExtra(CH, ch);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    private Intent prepareGiftIntent(Bundle extras) {
        Intent notificationIntent = new Intent(this, EpisodesActivity.class);
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra(NOTIF_TYPE, GIFT);
        // Gift name, code and sender are copied under their one-letter keys; a missing one becomes
        // a null extra, and no channel is recorded for gifts.
        notificationIntent.putExtra(GIFT_NAME, extras.getString(GIFT_NAME));
        notificationIntent.putExtra(GIFT_CODE, extras.getString(GIFT_CODE));
        notificationIntent.putExtra(GIFT_FROM, extras.getString(GIFT_FROM));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    private Intent prepareChallengeIntent(Bundle extras) {
        Intent notificationIntent = new Intent(this, EpisodesActivity.class);
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra(NOTIF_TYPE, CHALLENGE);
        // Only the challenge id and the channel are passed on.
        notificationIntent.putExtra(ID, extras.getString(ID));

        String ch = extras.getString(CH);
        if (ch == null) {
            ch = extras.getString(T);
            if (ch == null) {
                ch = "unknown";
            }
        }
        notificationIntent.putExtra(CH, ch);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    private Intent prepareOpenDailyChallengeIntent(Bundle extras) {
        Intent notificationIntent = new Intent(this, EpisodesActivity.class);
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        // Carries just the type tag, no payload data.
        notificationIntent.putExtra(NOTIF_TYPE, OPEN_DAILY_CHALLENGE);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    private int getNotificationIcon() {
        // From API 21 the small icon is the _bw drawable; earlier versions use the regular one.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification_small_bw : R.drawable.ic_notification_small;
    }
}
