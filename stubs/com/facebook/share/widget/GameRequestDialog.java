// Stand-in for the Facebook SDK's GameRequestDialog: only the members this app calls.
// show() shows nothing; it posts a successful Result (a new request id and one local
// recipient) on the main Looper to the callback registered on this dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {

    private static final String LOCAL_RECIPIENT_ID = "local-recipient-1";
    private static int sNextRequestId = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    /**
     * The CallbackManager argument is ignored. In the Facebook SDK the dialog's result reaches the
     * callback through it, by way of onActivityResult once the user acts; here show() calls the
     * callback directly.
     */
    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final Result result;
        synchronized (GameRequestDialog.class) {
            List<String> recipients = new ArrayList<String>();
            recipients.add(LOCAL_RECIPIENT_ID);
            result = new Result("local-request-" + (sNextRequestId++), recipients);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = Collections.unmodifiableList(
                    new ArrayList<String>(requestRecipients));
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
