// Stand-in for Crashlytics Answers' CustomEvent: only the members this app calls.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Stored unchecked here; the Answers library limits attribute count and length.
     */
    public CustomEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "CustomEvent{" + eventName + ", " + attributes + "}";
    }
}
