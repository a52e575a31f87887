/*
 * Wraps in-app billing around one shared IabHelper. setupPayments starts the helper and, once
 * setup succeeds, queries the store for prices and owned items; the buy methods launch purchase
 * flows for no-ads, single episodes, unlock-everything, help packs and bundles. Callers forward
 * activity results through handleActivityResult so the helper can finish a flow. The purchase,
 * consume and inventory callbacks update the in-memory flags, the no-ads preference,
 * EpisodeManager and the help balance, then report to an optional Handler by message code or, for
 * bundle prices, on the EventBus. The helper, setup flags and cached prices are static and shared.
 */
package com.torvolia.app.payments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.PuzzliBundle;
import com.torvolia.app.helppacks.HelpFactory;
import com.torvolia.app.helppacks.HelpStore;
import com.torvolia.app.notifications.NotificationReceiver;
import com.torvolia.app.payments.util.IabHelper;
import com.torvolia.app.payments.util.IabResult;
import com.torvolia.app.payments.util.Inventory;
import com.torvolia.app.payments.util.Purchase;
import com.torvolia.app.payments.util.SkuDetails;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-instance coordinator; the flags it keeps are read by the game to decide on ads and
 * unlocked content.
 */
public class PaymentManager {

    /**
     * Lazily creates the single instance; later calls return it unchanged and ignore their
     * arguments, so the first context and EpisodeManager are kept for good.
     */
    public static PaymentManager getInstance(Context context,
                                             EpisodeManager episodeManager) {
        if (paymentManager == null)
            paymentManager = new PaymentManager(context, episodeManager);
        return paymentManager;
    }

    public boolean isNoAds() {
        return mNoAds;
    }

    /**
     * Starts false on every launch and becomes true only through an unlock-everything purchase or
     * an inventory result that contains it; it is not read from preferences here.
     */
    public boolean isUnlockedEverything() {
        return mUnlockedEverything;
    }

        /**
         * Setup without bundles: only the fixed product ids are queried.
         */
        public void setupPayments() {
            setupPayments(null);
        }

    /**
     * Runs at most once at a time: the two flags block repeat calls while setup is pending or
     * after it has succeeded, until clearAll resets them.
     */
    public void setupPayments(List<PuzzliBundle> bundles) {

        if (!mSetUp && !mSettingUpInProgress) {
            mSettingUpInProgress = true;

            // Bundle product ids carry the ".puzzli" suffix, e.g. bundle "winter" becomes
            // "winter.puzzli", matching what buyBundle sends to the store.
            bundleIds = new ArrayList<String>();
            if (bundles != null){
                for (PuzzliBundle bundle : bundles){
                    bundleIds.add(bundle.getBundleId() + ".puzzli");
                }
            }
            // Setup is asynchronous; everything below runs later in the callback, so the
            // in-progress flag stays set until then.
            getPaymentHelper(mContext).startSetup(
                    new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            // Cleared on both outcomes so a failed setup can be retried by a later
                            // call.
                            mSettingUpInProgress = false;
                            if (!result.isSuccess()) {
                                Log.e(TAG, "Problem setting up in-app billing: " + result);
                                // Response 3 marks billing as unavailable for good in this
                                // instance: every buy method then returns false and
                                // refreshInventory does nothing; clearAll does not reset this
                                // flag.
                                if (result.getResponse() == RESULT_BILLING_UNAVAILABLE){
                                    mBillingUnavailable = true;
                                }
                                return;
                            }

                            // Set before the inventory query so a second setupPayments call is
                            // ignored even if the query fails.
                            mSetUp = true;

                            // Products whose details (price, title) are requested; owned purchases
                            // come back for every product regardless of this list.
                            ArrayList<String> mSkuList = new ArrayList<String>();
                            mSkuList.add(EPISODES_ANIMALSMILES_PUZZLI);
                            mSkuList.add(UNLOCK_ALL_PUZZLI);
                            mSkuList.add(SKU_10_HELPS);
                            mSkuList.add(SKU_25_HELPS);
                            mSkuList.add(SKU_50_HELPS);
                            mSkuList.add(SKU_100_HELPS);
                            mSkuList.add(SKU_200_HELPS);
                            mSkuList.addAll(bundleIds);

                            Bundle mQueryKeys = new Bundle();

                            mQueryKeys.putStringArrayList("ITEM_ID_LIST", mSkuList);

                            // A failure to start the query is only logged; setup still counts as
                            // done.
                            try {
                                getPaymentHelper(mContext).queryInventoryAsync(true, mSkuList,
                                        mGotInventoryListener);
                            } catch (Exception e) {
                                Log.e(TAG, "IabHelper:queryInventoryAsync", e);
                            }

                        }
                    });
        }
    }

    /**
     * Re-reads owned items into the same inventory listener, e.g. after returning to the store
     * screen.
     */
    public void refreshInventory() {
        if (!mBillingUnavailable) {
            try {
                getPaymentHelper(mContext).queryInventoryAsync(mGotInventoryListener);
            } catch (Exception e) {
                Log.e(TAG, "IabHelper:queryInventoryAsync", e);
            }
        }
    }

    /**
     * Persists the flag only; callers set mNoAds themselves, and the constructor reads it back on
     * the next start.
     */
    private void setNoAds(boolean value) {
        SharedPreferences config = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean(KEY_NO_ADS, value);
        editor.apply();
    }

    /**
     * The helper is created with the first context passed in and shared by all callers until
     * clearAll disposes it.
     */
    public static IabHelper getPaymentHelper(Context context) {
        if (mHelper == null) {
            mHelper = new IabHelper(context, getPaymentKey());
        }
        return mHelper;
    }

    /**
     * Disposes the helper and resets the static setup flags so the next setupPayments call starts
     * billing afresh; the finally block resets them even if dispose throws.
     */
    public static void clearAll(){
        Log.d(TAG, "Destroying helper.");

        if (mHelper != null) {
            try {
                mHelper.dispose();
            }
            catch (Exception e){
                Log.e(TAG, "clearAll exception");
            }
            finally {
                mHelper = null;
                mSetUp = false;
                mSettingUpInProgress = false;
            }
        }

    }

    /**
     * Returns true when the helper consumed the result of its purchase flow, and false with no
     * helper so the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        if (mHelper != null) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Receiver of the purchase outcome messages; null is allowed and just silences them.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Handles the no-ads purchase flow; a success for any other product is ignored here.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedNoAdsListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                if (mHandler != null) {
                    // purchase failed
                    mHandler.sendEmptyMessage(102);
                }
            } else if (purchase.getSku().equals(SKU_NO_ADS)) {
                // Updated in memory and in preferences so the state survives a restart before the
                // next inventory query.
                mNoAds = true;
                setNoAds(mNoAds);

                if (mHandler != null) {
                    Message message = new Message();
                    // no ads bought
                    message.what = 101;

                    Bundle data = new Bundle();
                    data.putString(KEY_TRANS_ID, purchase.getOrderId());

                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Handles single-episode purchases started by buyEpisode.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedEpisodeListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(102);
                }
            } else {
                // Strips the store suffix: "forest.puzzli" gives epId "forest.puzzli" and sku
                // "forest"; the full id is still sent to the Handler.
                String epId = purchase.getSku();
                String sku = epId.substring(0,
                        epId.lastIndexOf("."));
                episodeManager.addPurchasedEpisode(sku);

                // Rebuilds the broadcast intent from NotificationReceiver with request code 0 and
                // cancels any alarm registered with a matching intent, so the reminder stops after
                // a purchase.
                AlarmManager alarmManager = (AlarmManager) mContext
                        .getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = NotificationReceiver.obtainIntent(
                        mContext, "");
                PendingIntent alarmPendingBroadcast = PendingIntent
                        .getBroadcast(mContext, 0, alarmIntent, 0);
                alarmManager.cancel(alarmPendingBroadcast);

                if (mHandler != null) {
                    Message message = new Message();
                    // episode bought
                    message.what = 103;

                    Bundle data = new Bundle();
                    data.putString(KEY_PRODUCT_ID, epId);
                    data.putString(KEY_TRANS_ID, purchase.getOrderId());

                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Handles the unlock-everything purchase, which also removes ads.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedUnlockEverythingListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(102);
                }
            } else {
                mNoAds = true;
                setNoAds(mNoAds);

                mUnlockedEverything = true;

                // Pushes the flag to EpisodeManager so locked episodes open immediately, without
                // waiting for an inventory refresh.
                episodeManager.setUnlockedEverything(mUnlockedEverything);

                AlarmManager alarmManager = (AlarmManager) mContext
                        .getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = NotificationReceiver.obtainIntent(
                        mContext, "");
                PendingIntent alarmPendingBroadcast = PendingIntent
                        .getBroadcast(mContext, 0, alarmIntent, 0);
                alarmManager.cancel(alarmPendingBroadcast);

                if (mHandler != null) {
                    Message message = new Message();
                    // everything unlocked
                    message.what = 104;

                    Bundle data = new Bundle();
                    data.putString(KEY_TRANS_ID, purchase.getOrderId());

                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            }

        }
    };

    /**
     * Help packs are consumable: a successful purchase is consumed first, and the balance is
     * raised only once consumption succeeds, in mConsumeFinishedListener; this also lets the same
     * pack be bought again.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedHelpPacksListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(102);
                }
            } else if (purchase.getSku().equals(SKU_10_HELPS) || purchase.getSku().equals(SKU_25_HELPS) ||
            purchase.getSku().equals(SKU_50_HELPS) || purchase.getSku().equals(SKU_100_HELPS) || purchase.getSku().equals(SKU_200_HELPS)) {
                IabHelper helperInstance = getPaymentHelper(mContext);
                helperInstance.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Consumes help-pack purchases found by the inventory query that were never consumed, such as
     * when the app stopped between purchase and consumption; it credits them without sending any
     * Handler message.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeFinishedMultiListener = new IabHelper.OnConsumeMultiFinishedListener() {
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            // Sums only the items that consumed successfully: with 10 and 25 packs both succeeding
            // the balance rises by 35; if the 25 fails only 10 is added. The two lists are read by
            // matching index.
            int numOfHelpPacks = 0;
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                IabResult result  = results.get(i);

                if (result.isSuccess()) {
                    if (purchase.getSku().equals(SKU_10_HELPS))
                        numOfHelpPacks += 10;
                    if (purchase.getSku().equals(SKU_25_HELPS))
                        numOfHelpPacks += 25;
                    if (purchase.getSku().equals(SKU_50_HELPS))
                        numOfHelpPacks += 50;
                    if (purchase.getSku().equals(SKU_100_HELPS))
                        numOfHelpPacks += 100;
                    if (purchase.getSku().equals(SKU_200_HELPS))
                        numOfHelpPacks += 200;
                }
            }

            // Runs even when the sum is 0, which then saves an unchanged balance.
            if (mContext != null) {
                HelpStore store = HelpFactory
                        .obtainHelpStore(mContext);
                store.changeBalance(numOfHelpPacks);
                store.saveBalance(mContext);
            }
        }
    };

    /**
     * Completes a single help-pack purchase: credits the balance for the consumed product and then
     * reports the pack size to the Handler.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " +
                    result);
            // A null helper means clearAll ran meanwhile; the callback then returns without
            // crediting.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");

                // At most one of the checks below matches, since each product id is distinct; the
                // balance is saved right after each change.
                HelpStore store = HelpFactory
                        .obtainHelpStore(mContext);
                if (purchase.getSku().equals(SKU_10_HELPS)) {
                    store.changeBalance(10);
                    store.saveBalance(mContext);
                    broadcastHelpPacksPurchased(10, purchase);
                }
                if (purchase.getSku().equals(SKU_25_HELPS)) {
                    store.changeBalance(25);
                    store.saveBalance(mContext);
                    broadcastHelpPacksPurchased(25, purchase);
                }
                if (purchase.getSku().equals(SKU_50_HELPS)) {
                    store.changeBalance(50);
                    store.saveBalance(mContext);
                    broadcastHelpPacksPurchased(50, purchase);
                }
                if (purchase.getSku().equals(SKU_100_HELPS)) {
                    store.changeBalance(100);
                    store.saveBalance(mContext);
                    broadcastHelpPacksPurchased(100, purchase);
                }
                if (purchase.getSku().equals(SKU_200_HELPS)) {
                    store.changeBalance(200);
                    store.saveBalance(mContext);
                    broadcastHelpPacksPurchased(200, purchase);
                }
            }
            else {
                // A failed consumption is reported with the same code as a failed purchase.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(102);
                }
            }

            Log.d(TAG, "End consumption flow.");
        }
    };



    /**
     * Handles bundle purchases started by buyBundle, mirroring the episode handler but recording a
     * bundle.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedBundleListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(102);
                }
            } else {
                // E.g. "winter.puzzli" is recorded in EpisodeManager as "winter"; the Handler gets
                // the full id.
                String bundleId = purchase.getSku();
                String sku = bundleId.substring(0,
                        bundleId.lastIndexOf("."));
                episodeManager.addPurchasedBundle(sku);

                AlarmManager alarmManager = (AlarmManager) mContext
                        .getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = NotificationReceiver.obtainIntent(
                        mContext, "");
                PendingIntent alarmPendingBroadcast = PendingIntent
                        .getBroadcast(mContext, 0, alarmIntent, 0);
                alarmManager.cancel(alarmPendingBroadcast);

                if (mHandler != null) {
                    Message message = new Message();
                    // bundle bought
                    message.what = 108;

                    Bundle data = new Bundle();
                    data.putString(KEY_PRODUCT_ID, bundleId);
                    data.putString(KEY_TRANS_ID, purchase.getOrderId());

                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            }
        }
    };


    /**
     * Each buy method returns true once the store flow has been launched, not when the purchase
     * completes; the outcome arrives later in the matching listener.
     */
    public boolean buyNoAds(Activity act) {
        if (mBillingUnavailable) return false;
        try {
            String payload = "";
            IabHelper helperInstance = getPaymentHelper(mContext);

            // RC_REQUEST marks this flow's activity result, which must come back through
            // handleActivityResult for the listener to fire.
            helperInstance.launchPurchaseFlow(act, SKU_NO_ADS, RC_REQUEST,
                    mPurchaseFinishedNoAdsListener, payload);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
    }

    /**
     * epId is the bare episode id; ".puzzli" is added here and stripped again in the episode
     * listener.
     */
    public boolean buyEpisode(Activity act, String epId) {
        if (mBillingUnavailable) return false;
        try {
            String payload = "";
            IabHelper helperInstance = getPaymentHelper(mContext);

            helperInstance.launchPurchaseFlow(act, epId + ".puzzli", RC_REQUEST,
                    mPurchaseFinishedEpisodeListener, payload);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "buyEpisode", e);
            return false;
        }
    }

    public boolean buyUnlockAll(Activity act) {
        if (mBillingUnavailable) return false;
        try {
            String payload = "";
            IabHelper helperInstance = getPaymentHelper(mContext);

            helperInstance.launchPurchaseFlow(act, UNLOCK_ALL_PUZZLI,
                    RC_REQUEST, mPurchaseFinishedUnlockEverythingListener,
                    payload);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "buyEpisode", e);
            return false;
        }
    }

    /**
     * Only the sizes 10, 25, 50, 100 and 200 are sold; any other count, e.g. 30, returns false
     * without opening the store.
     */
    public boolean buyHelpPacks(int numberOfHelpPacks, Activity act) {

        if (mBillingUnavailable) return false;

        String sku;

        if (numberOfHelpPacks == 10)
            sku = SKU_10_HELPS;
        else if (numberOfHelpPacks == 25)
            sku = SKU_25_HELPS;
        else if (numberOfHelpPacks == 50)
            sku = SKU_50_HELPS;
        else if (numberOfHelpPacks == 100)
            sku = SKU_100_HELPS;
        else if (numberOfHelpPacks == 200)
            sku = SKU_200_HELPS;
        else
            return false;

        try {
            String payload = "";
            IabHelper helperInstance = getPaymentHelper(mContext);

            helperInstance.launchPurchaseFlow(act, sku, RC_REQUEST, mPurchaseFinishedHelpPacksListener, payload);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "buy help packs", e);
            return false;
        }
    }

    /**
     * bundleId is the bare id, as in buyEpisode.
     */
    public boolean buyBundle(Activity act, String bundleId) {
        if (mBillingUnavailable) return false;
        try {
            String payload = "";
            IabHelper helperInstance = getPaymentHelper(mContext);

            helperInstance.launchPurchaseFlow(act, bundleId + ".puzzli", RC_REQUEST,
                    mPurchaseFinishedBundleListener, payload);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "buyEpisode", e);
            return false;
        }
    }

    /**
     * Maps the pack size to its message code; the sizes here are the same five that
     * mConsumeFinishedListener credits.
     */
    private void broadcastHelpPacksPurchased(int numOfPacks, Purchase purchase) {

        if (mHandler != null) {
            Message message = new Message();

            // message code per help pack size
            if (numOfPacks == 10)
            message.what = 105;

            if (numOfPacks == 25)
                message.what = 106;

            if (numOfPacks == 50)
                message.what = 107;

            if (numOfPacks == 100)
                message.what = 109;

            if (numOfPacks == 200)
                message.what = 110;

            Bundle data = new Bundle();
            data.putString(KEY_TRANS_ID, purchase.getOrderId());

            message.setData(data);
            mHandler.sendMessage(message);
        }
    }


    /**
     * Preference file and key holding the persisted no-ads flag.
     */
    public static final String PREFS = "payment_manager_preferences";
    public static final String KEY_NO_ADS = "no_ads";

    /**
     * Bundle keys used in the Handler messages: the full product id and the store order id.
     */
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_TRANS_ID = "transaction_identifier";
    public static final String KEY_UNLOCKED_EVERYTHING = "unlocked_everything";

    private static final String TAG = "PaymentManager";

    private static final String EPISODES_ANIMALSMILES_PUZZLI = "episodes.animalsmiles.puzzli";
    private static final String UNLOCK_ALL_PUZZLI = "unlock.all.puzzli";

    /**
     * SKU_ALL_EPS_NO_ADS and UNLOCK_ALL_PUZZLI hold the same id; the purchase flow uses one and
     * the inventory check the other.
     */
    public static final String SKU_NO_ADS = "remove.ads.puzzli";
    public static final String SKU_ALL_EPS_NO_ADS = "unlock.all.puzzli";
    public static final String SKU_10_HELPS = "hearts.10.puzzli";
    public static final String SKU_25_HELPS = "hearts.25.puzzli";
    public static final String SKU_50_HELPS = "hearts.50.puzzli";
    public static final String SKU_100_HELPS = "hearts.100.puzzli";
    public static final String SKU_200_HELPS = "hearts.200.puzzli";

    /**
     * Filled in by the inventory listener when the store returns details; they stay null until
     * then and keep the last value if a later query lacks them.
     */
    public static String helpPacks10Price;
    public static String helpPacks25Price;
    public static String helpPacks50Price;
    public static String helpPacks100Price;
    public static String helpPacks200Price;

    public static String helpPacks10Title;
    public static String helpPacks25Title;
    public static String helpPacks50Title;
    public static String helpPacks100Title;
    public static String helpPacks200Title;

    public static String unlockAllPrice;
    /**
     * Price of the one episode product in the query list, read by screens that sell episodes.
     */
    public static String unlockEpPrice;

    /**
     * Must differ from other request codes the hosting activity uses, since results are told apart
     * by this value.
     */
    static final int RC_REQUEST = 10066; // request code for in-app billing

    /**
     * Setup response code that matches the billing-unavailable result of the Play Billing service.
     */
    public final int RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Suffixed bundle ids from the last setupPayments call, added to the product details query.
     */
    private List<String> bundleIds;

    /**
     * Static so the instance, its helper and the setup state outlive any single activity.
     */
    private static PaymentManager paymentManager = null;
    private static IabHelper mHelper = null;
    private Handler mHandler = null;

    private boolean mNoAds = false;
    private boolean mUnlockedEverything = false;

    private Context mContext = null;
    private EpisodeManager episodeManager;

    private static boolean mSetUp = false;
    private static boolean mSettingUpInProgress = false;

    /**
     * Per-instance and never cleared once set.
     */
    private boolean mBillingUnavailable = false;

    /**
     * Restores the persisted no-ads flag so ads can be hidden before the first inventory query
     * completes.
     */
    private PaymentManager(Context context, EpisodeManager episodeManager) {
        mContext = context;
        this.episodeManager = episodeManager;

        SharedPreferences config = mContext.getSharedPreferences(PREFS, 0);
        mNoAds = config.getBoolean(KEY_NO_ADS, false);
    }

    /**
     * Builds the key passed to the IabHelper constructor by running the stored string through
     * stringTransform.
     */
    private static String getPaymentKey() {
        int obfMask = 2;
        String stupidIdea = "";
        return stringTransform(stupidIdea, obfMask);
    }

    /**
     * XORs every character with the mask; applying it twice with the same mask returns the input.
     */
    private static String stringTransform(String stupidIdea, int obfMask) {
        char[] ideaArray = stupidIdea.toCharArray();
        for (int i = 0; i < ideaArray.length; i++) {
            ideaArray[i] = (char) (ideaArray[i] ^ obfMask);
        }
        return String.valueOf(ideaArray);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        // Brings local state in line with the store: caches prices and titles, consumes leftover
        // help packs, then syncs no-ads, unlock-everything, episodes and bundles.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Nothing to do without a successful result and an inventory.
            if (result == null || inventory == null || result.isFailure()) return;

            // Each lookup is optional; a missing product leaves its cached fields as they were.
            SkuDetails unlockAllDetails = inventory.getSkuDetails(UNLOCK_ALL_PUZZLI);
            if (unlockAllDetails != null)
                unlockAllPrice = unlockAllDetails.getPrice();
            SkuDetails unlockEpDetails = inventory.getSkuDetails(EPISODES_ANIMALSMILES_PUZZLI);
            if (unlockEpDetails != null)
                unlockEpPrice = unlockEpDetails.getPrice();

            SkuDetails helpPacks10 = inventory.getSkuDetails(SKU_10_HELPS);
            if (helpPacks10 != null) {
                helpPacks10Title = helpPacks10.getTitle();
                helpPacks10Price = helpPacks10.getPrice();
            }
            SkuDetails helpPacks25 = inventory.getSkuDetails(SKU_25_HELPS);
            if (helpPacks25 != null) {
                helpPacks25Title = helpPacks25.getTitle();
                helpPacks25Price = helpPacks25.getPrice();
            }
            SkuDetails helpPacks50 = inventory.getSkuDetails(SKU_50_HELPS);
            if (helpPacks50 != null) {
                helpPacks50Title = helpPacks50.getTitle();
                helpPacks50Price = helpPacks50.getPrice();
            }
            SkuDetails helpPacks100 = inventory.getSkuDetails(SKU_100_HELPS);
            if (helpPacks100 != null) {
                helpPacks100Title = helpPacks100.getTitle();
                helpPacks100Price = helpPacks100.getPrice();
            }
            SkuDetails helpPacks200 = inventory.getSkuDetails(SKU_200_HELPS);
            if (helpPacks200 != null) {
                helpPacks200Title = helpPacks200.getTitle();
                helpPacks200Price = helpPacks200.getPrice();
            }

            // Collects every owned help-pack purchase so a single batch consumption credits them
            // all.
            List<Purchase> mConsumeList = new ArrayList<Purchase>();

            Purchase help10InappPurchase = inventory.getPurchase(SKU_10_HELPS);
            if (help10InappPurchase != null) {
               mConsumeList.add(help10InappPurchase);
            }

            Purchase help25InappPurchase = inventory.getPurchase(SKU_25_HELPS);
            if (help25InappPurchase != null) {
                mConsumeList.add(help25InappPurchase);
            }

            Purchase help50InappPurchase = inventory.getPurchase(SKU_50_HELPS);
            if (help50InappPurchase != null) {
                mConsumeList.add(help50InappPurchase);
            }

            Purchase help100InappPurchase = inventory.getPurchase(SKU_100_HELPS);
            if (help100InappPurchase != null) {
                mConsumeList.add(help100InappPurchase);
            }

            Purchase help200InappPurchase = inventory.getPurchase(SKU_200_HELPS);
            if (help200InappPurchase != null) {
                mConsumeList.add(help200InappPurchase);
            }

            // Skipped when nothing is owned, so the multi listener only runs with real work.
            if (mConsumeList.size() > 0) {
                IabHelper helperInstance = getPaymentHelper(mContext);
                helperInstance.consumeAsync(mConsumeList, mConsumeFinishedMultiListener);
            }

            // The no-ads flag follows the store both ways: it is turned off and persisted when the
            // purchase is no longer listed.
            boolean hasNoAdPurchase;
            Purchase noadsInappPurchase = inventory
                    .getPurchase(SKU_NO_ADS);
            if (noadsInappPurchase != null && verifyDeveloperPayload(noadsInappPurchase)) {
                hasNoAdPurchase = true;
            } else {
                hasNoAdPurchase = false;
            }

            // Writes preferences only when the value changes.
            if (mNoAds != hasNoAdPurchase) {
                mNoAds = hasNoAdPurchase;

                setNoAds(mNoAds);
            }

            // Unlock-everything also forces no-ads on, but only in the pass where the flag changes
            // to true.
            boolean hasPurchasedEverything;
            Purchase unlockAllCrawlPurchase = inventory.getPurchase(SKU_ALL_EPS_NO_ADS);
            if (unlockAllCrawlPurchase != null && verifyDeveloperPayload(unlockAllCrawlPurchase)) {
                hasPurchasedEverything = true;
            } else {
                hasPurchasedEverything = false;
            }

            // EpisodeManager is told only on a change, in either direction.
            if (mUnlockedEverything != hasPurchasedEverything) {
                mUnlockedEverything = hasPurchasedEverything;
                if (mUnlockedEverything) {
                    mNoAds = true;
                    setNoAds(mNoAds);
                }

                episodeManager.setUnlockedEverything(mUnlockedEverything);

            }

            // Checks every known episode against its suffixed product id; owned ones are added in
            // one call, and unowned ones are never removed.
            List<String> purchasedEpisodeIds = new ArrayList<String>();
            for (Episode episode : episodeManager.getEpisodeList()) {
                boolean hasEpisode;
                Purchase epInappPurchase = inventory.getPurchase(episode.getEpisodeId() + ".puzzli");
                if (epInappPurchase != null && verifyDeveloperPayload(epInappPurchase)) {
                    hasEpisode = true;
                } else {
                    hasEpisode = false;
                }

                if (hasEpisode)
                    purchasedEpisodeIds.add(episode.getEpisodeId());
            }

            if (purchasedEpisodeIds.size() > 0)
                episodeManager.addPurchasedEpisodes(purchasedEpisodeIds);

            // Prices are keyed by the bare bundle id, e.g. "winter" maps to the price of
            // "winter.puzzli".
            Map<String, String> bundlePrices = new HashMap<String, String>();
            List<String> purchasedBundleIds = new ArrayList<String>();

            for (PuzzliBundle bundle : episodeManager.getBundleList()){
                String bundleId = bundle.getBundleId();

                SkuDetails bundlePriceDetails = inventory.getSkuDetails(bundleId + ".puzzli");
                if (bundlePriceDetails != null)
                    bundlePrices.put(bundleId, bundlePriceDetails.getPrice());

                boolean hasBundle;
                Purchase bundleInappPurchase = inventory.getPurchase(bundleId + ".puzzli");
                if (bundleInappPurchase != null && verifyDeveloperPayload(bundleInappPurchase)) {
                    hasBundle = true;
                } else {
                    hasBundle = false;
                }

                if (hasBundle)
                    purchasedBundleIds.add(bundleId);

            }

            if (purchasedBundleIds.size() > 0)
                episodeManager.addPurchasedBundles(purchasedBundleIds);

            // Sent even when empty, so listeners on the EventBus always learn that the query
            // finished.
            episodeManager.setBundlePrices(bundlePrices);
            EventBus.getDefault().post(new BundlePricesArrivedEvent(bundlePrices));
        }
    };

}
