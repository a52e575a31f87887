/*
 * Holds one message string, set at construction and returned unchanged.
 */
package com.torvolia.app.ui;

public class UnlockEpWithMessage {

    private String message;

    public UnlockEpWithMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
