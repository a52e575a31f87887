/*
 * Fans each event out to the Puzzli client, Crashlytics Answers and Facebook app events, though
 * not every method reaches all three. Facebook logging depends on a context that only the resume
 * and pause hooks set and clear, so callers must pair resumeFbAppEvents and pauseFbAppEvents with
 * the activity lifecycle. Outside that window events still reach Puzzli and, for the simple
 * overloads, Answers.
 */
package com.torvolia.app.events;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.torvolia.app.webservices.PuzzliClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event dispatcher that forwards events to the Puzzli backend, Crashlytics Answers and Facebook app events.
 */
public class EventDispatcherImpl implements EventDispatcher {

    private final PuzzliClient mPuzzliClient;

    /**
     * Non-null only between resumeFbAppEvents and pauseFbAppEvents; every Facebook call below
     * checks it first.
     */
    private Context context;

    /**
     * Protected, so code outside this package and its subclasses obtains the instance through
     * EventDispatcherFactory.
     */
    protected EventDispatcherImpl(PuzzliClient puzzliClient) {
        mPuzzliClient = puzzliClient;
    }

    /**
     * Both session hooks are no-ops.
     */
    @Override
    public void startSession(Context context) {
        // nothing
    }

    @Override
    public void endSession(Context context) {
        // nothing
    }

    @Override
    public void sendEvent(String eventName) {

        mPuzzliClient.sendEvent(eventName);

        // Crashlytics logs all events.
        Answers.getInstance().logCustom(new CustomEvent(eventName));

        if (context != null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(eventName);
        }
    }

    @Override
    public void sendEvent(String eventName, int value) {
        mPuzzliClient.sendEvent(eventName, value);

        // Crashlytics logs all events.
        Answers.getInstance().logCustom(new CustomEvent(eventName).putCustomAttribute("num", value));

        if (context != null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(eventName, value); // Facebook also supports numeric value.
        }
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> parameters) {
        // Only the event name reaches Puzzli and Answers is not called; the parameters go to
        // Facebook alone.
        mPuzzliClient.sendEvent(eventName);

        if (context != null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(eventName, bundleParams(parameters));
        }
    }

    @Override
    public void sendLandingEvent(String eventName, Map<String, String> parameters) {
        // Unlike sendEvent with a map, the Puzzli landing call receives the parameters too.
        mPuzzliClient.sendLandingEvent(eventName, parameters);

        if (context != null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(eventName, bundleParams(parameters));
        }
    }

    @Override
    public void sendPurchaseEvent(String productId, String transactionId, String origin) {
        // Purchases go only to Puzzli, never to Answers or Facebook.
        mPuzzliClient.sendPurchaseEvent(productId, transactionId, origin);
    }

    @Override
    public void resumeFbAppEvents(Context context) {
        this.context = context;

        // Log an app activation
        AppEventsLogger.activateApp(context);
    }

    @Override
    public void pauseFbAppEvents(Context context) {
        // Log deactivation event
        AppEventsLogger.deactivateApp(context);

        // Cleared after deactivation so later events skip Facebook until the next resume.
        this.context = null;
    }

    /**
     * An entry that JSONObject rejects is printed and skipped, so the remaining entries are still
     * added.
     */
    private JSONObject jsonParams(Map<String, String> args) {
        JSONObject jsonArgs = new JSONObject();

        for (String key : args.keySet()) {
            try {
                jsonArgs.put(key, args.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArgs;
    }

    /**
     * Copies every entry as a string extra; a null map throws at keySet.
     */
    private Bundle bundleParams(Map<String, String> args) {
        Bundle bundle = new Bundle();

        for (String key : args.keySet()) {
            bundle.putString(key, args.get(key));
        }

        return bundle;
    }
}
