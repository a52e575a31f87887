// Stand-in for the in-app billing helper IabHelper (Play billing): only the members
// PaymentManager uses. There is no billing service behind it and it always answers unpaid:
// setup succeeds, inventories own nothing, purchase flows end in a failure with no Purchase,
// and consuming fails because nothing is owned. Results are posted on the main Looper.
package com.torvolia.app.payments.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Price given in the SkuDetails of every sku a query asks for. */
    static final String PLAIN_PRICE = "0.99";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private boolean purchaseLaunched;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener pendingPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * The real helper binds to the billing service, and it throws IllegalStateException for calls
     * made before setup or while another async call is running. This stub makes neither check.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final List<String> skus = moreSkus == null
                ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
        post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                if (querySkuDetails) {
                    for (String sku : skus) {
                        inventory.addSkuDetails(new SkuDetails(sku, sku, PLAIN_PRICE));
                    }
                }
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        inventory);
            }
        });
    }

    /**
     * No purchase activity is started, unlike in the real helper, which reports only from
     * handleActivityResult. The failure is posted here as well, and the listener fires once: from
     * this post or from a matching handleActivityResult, whichever runs first.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        synchronized (this) {
            purchaseLaunched = true;
            purchaseRequestCode = requestCode;
            pendingPurchaseListener = listener;
        }
        post(new Runnable() {
            @Override
            public void run() {
                finishPendingPurchase();
            }
        });
    }

    /** True only for the request code of the last launchPurchaseFlow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (this) {
            if (!purchaseLaunched || requestCode != purchaseRequestCode) {
                return false;
            }
        }
        finishPendingPurchase();
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, notOwned());
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases,
                             final OnConsumeMultiFinishedListener listener) {
        final List<Purchase> copy = new ArrayList<Purchase>(purchases);
        post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (int i = 0; i < copy.size(); i++) {
                    results.add(notOwned());
                }
                listener.onConsumeMultiFinished(copy, results);
            }
        });
    }

    public void dispose() {
        synchronized (this) {
            disposed = true;
            pendingPurchaseListener = null;
        }
    }

    private void finishPendingPurchase() {
        OnIabPurchaseFinishedListener listener;
        synchronized (this) {
            listener = pendingPurchaseListener;
            pendingPurchaseListener = null;
        }
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "Purchase not completed: no billing service."), null);
        }
    }

    private static IabResult notOwned() {
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                "Item not owned: nothing to consume.");
    }

    /**
     * After dispose(), queued results are dropped without a call. The real helper instead throws
     * IllegalStateException for calls made after disposal.
     */
    private void post(final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IabHelper.this) {
                    if (disposed) {
                        return;
                    }
                }
                task.run();
            }
        });
    }
}
