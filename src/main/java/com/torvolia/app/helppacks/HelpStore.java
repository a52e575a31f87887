/*
 * Contract for reading, adjusting and persisting an integer help balance.
 */
package com.torvolia.app.helppacks;

import android.content.Context;

public interface HelpStore {

    int currentBalance();

    void changeBalance(int value);

    void saveBalance(Context context);
}
