/*
 * Lazily builds one process-wide EventDispatcherImpl around the client from PuzzliClientFactory,
 * using double-checked locking: the volatile field lets the unlocked first check see a fully built
 * instance, and the inner check under the class lock stops two threads from each creating one.
 * After the first call the context argument is not used.
 */
package com.torvolia.app.events;

import android.content.Context;

import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.app.webservices.PuzzliClientFactory;

/**
 * A factory class that is responsible for instantiating the common EventDispatcher interface implementation
 */
public class EventDispatcherFactory {
    private static volatile EventDispatcherImpl sharedInstance = null;

    public static EventDispatcher obtainInstance(Context context) {
        if (sharedInstance == null) {
            synchronized (EventDispatcherFactory.class) {
                if (sharedInstance == null) {
                    PuzzliClient puzzliClient = PuzzliClientFactory.obtainInstance(context);
                    sharedInstance = new EventDispatcherImpl(puzzliClient);
                }
            }
        }

        return sharedInstance; 
    }
}
