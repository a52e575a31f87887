package com.torvolia.app.events;

import android.content.Context;

import java.util.Map;

/**
 * A common interface for proxy objects that handle all events that need to be sent to notify other systems about user actions. It can delegate
 * to the Puzzli backend or to services such as Crashlytics or Facebook.
 */
public interface EventDispatcher {

    /**
     * Start the event service into a new session.
     * @param context, current context
     */
    void startSession(Context context);

    /**
     * Ends the current session.
     */
    void endSession(Context context);

    /**
     * Send a simple event to all concrete services.
     * @param eventName the string name of the event.
     */
    void sendEvent(String eventName);

    /**
     * Send an event to all concrete services that has a numeric value
     * @param eventName the string name of the event.
     * @param value, the value of the event
     */
    void sendEvent(String eventName, int value);

    /**
     * Send an event to all concrete services.
     * @param eventName the string name of the event.
     * @param parameters, a list of arguments with which to be logged with this particular event
     */
    void sendEvent(String eventName, Map<String, String> parameters);

    /**
     * Send an event that belongs to the Landing Page.
     * @param eventName, the event name to push
     * @param parameters, a list of arguments with which to be logged with this particular event
     */
    void sendLandingEvent(String eventName, Map<String, String> parameters);

    /**
     * Send a purchase event.
     * @param productId, the product id of the item purchased.
     * @param transactionId, the transaction id number.
     * @param origin, where the purchase was made from.
     */
    void sendPurchaseEvent(String productId, String transactionId, String origin);

    /**
     * Resume the Facebook event service. To be called in the activity's onResume method
     *
     * @param context, current context
     */
    void resumeFbAppEvents(Context context);

    /**
     * Pause the Facebook event service. To be called in the activity's onPause method.
     *
     * @param context, current context
     */
    void pauseFbAppEvents(Context context);
}
