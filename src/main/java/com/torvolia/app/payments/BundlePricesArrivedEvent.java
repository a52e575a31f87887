/*
 * Carries bundle prices as a string-to-string map to subscribers of this event.
 */
package com.torvolia.app.payments;

import java.util.Map;

public class BundlePricesArrivedEvent {

    public Map<String, String> bundlePrices;

    public BundlePricesArrivedEvent(Map<String, String> bundlePrices) {
        this.bundlePrices = bundlePrices;
    }

}
