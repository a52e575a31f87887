/*
 * Keeps the help balance in memory. It is loaded once from a private app file at construction and
 * written back only when saveBalance is called. changeBalance adds a signed delta and rejects any
 * change that would drop the balance below zero. saveBalance overwrites the file with the balance
 * as decimal text. Read and write IOExceptions are swallowed, and a read failure leaves a null
 * string for NumberUtil.tryParseInt to handle.
 */
package com.torvolia.app.helppacks;

import android.content.Context;

import com.torvolia.app.util.NumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public final class HelpStoreImpl implements HelpStore {

    private static final String FILE_NAME = "help_balance";

    private int mBalance;

    protected HelpStoreImpl(Context context) {

        mBalance = readBalance(context);
    }

    @Override
    public int currentBalance() {
        return mBalance;
    }

    @Override
    public void changeBalance(int value) {
        // Example: with a balance of 3 and a value of -5 the sum is -2, so this throws and
        // mBalance stays 3.
        if (mBalance + value < 0) {
            throw new IllegalArgumentException("Balance can't be less than 0");
        }
        mBalance += value;
    }

    @Override
    public void saveBalance(Context context) {
        OutputStream os = null;
        try {
            String content = String.valueOf(mBalance);

            os = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            os.write(content.getBytes());
        } catch (IOException e) {} finally {
            IOUtils.closeQuietly(os);
        }
    }

    private int readBalance(Context context) {
        InputStream is = null;
        String contents = null;
        try {
            is = context.openFileInput(FILE_NAME);
            contents = IOUtils.toString(is);
        } catch (IOException e) {} finally {
            IOUtils.closeQuietly(is);
        }
        return NumberUtil.tryParseInt(contents);
    }
}
