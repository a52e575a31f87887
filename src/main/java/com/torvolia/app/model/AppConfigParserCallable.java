/*
 * Wraps a server JSON string so that AppConfiguration.parseAppConfigFromServer can run as a
 * Callable on an executor thread, where any parse exception propagates out of call().
 */
package com.torvolia.app.model;

import java.util.concurrent.Callable;

public class AppConfigParserCallable implements Callable<SystemConfig> {

    private String jsonResponse;

    public AppConfigParserCallable(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    @Override
    public SystemConfig call() throws Exception {

        return AppConfiguration.parseAppConfigFromServer(jsonResponse);
    }
}
