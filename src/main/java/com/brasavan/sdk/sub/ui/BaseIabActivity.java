/*
 * Base screen for in-app subscription purchases: onCreate reads the launch extras, loads
 * subscription SKUs from resources and starts asynchronous billing setup. When setup succeeds it
 * registers a purchase-update receiver and queries the inventory, and each later broadcast repeats
 * that query, setting isPremium before the subclass hook runs. Purchases pass a failure check and
 * a certificate check before a subscription is marked premium and persisted. mHelper is nulled in
 * onDestroy, and every billing callback checks it to stop work after teardown.
 */
package com.brasavan.sdk.sub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasavan.sdk.app.R;
import com.brasavan.sdk.sub.util.BillingUtils;
import com.brasavan.sdk.sub.util.CertificationVerifier;
import com.brasavan.sdk.sub.util.IabBroadcastReceiver;
import com.brasavan.sdk.sub.util.IabHelper;
import com.brasavan.sdk.sub.util.IabResult;
import com.brasavan.sdk.sub.util.Inventory;
import com.brasavan.sdk.sub.util.PremiumConfig;
import com.brasavan.sdk.sub.util.Purchase;
import com.brasavan.sdk.sub.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements IabBroadcastListener so the receiver registered in setup can call receivedBroadcast
 * to refresh inventory.
 */
public abstract class BaseIabActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener {
    // Debug tag, for logging
    public static final String TAG = "IMBA";

    // The helper object
    protected IabHelper mHelper;

    /**
     * Launch extras read in onCreate; a missing "type" becomes 0 and missing strings stay null,
     * and all three are copied into analytics events.
     */
    protected int intentType;
    protected String intentFrom;
    protected String intentEvent;
    protected FirebaseAnalytics mFirebaseAnalytics;

    // Provides purchase notification while this app is running
    protected IabBroadcastReceiver mBroadcastReceiver;

    /* Base64 encoded public key. consisting of the RSA public key for signature verification.
    */
    protected static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoDpEtaLgwqczT+FuASYfESaZtp5mtaLlzbqoKKAZkSUp4ep86paOgf143iUhT9psnh8uUY7DStpLGhBQ4s6uY1ZuOgni/0PWTQl/YrB8UB4DkSeCdnhF9+KccIr9cdPW5EO5TU1cu9Nanmi4eLvCUNANTrl88c57mmtgENwSMPmYeGm++c8IuvwNNt6W5i+YTqzfLtDiiPocWSu/eV5pIj39tIH1yfCYEeo+KuKUNCCF/RSC7dP2AKMs1493iEyTHJK5gqgw/txqVDn6nCCwJxpblkxctzengx9GoaLQHKriY/fgTwIYUk38oM85CJdBw7a1EUJoA/XAAtZF3QSsowIDAQAB";

    // Does the user have the premium upgrade?
    protected boolean isPremium = false;
    protected boolean mAutoRenewEnabled = false;
    /**
     * Static, so it is shared by all instances and replaced from resources on each onCreate;
     * Arrays.asList makes it fixed-size, so adding to it throws.
     */
    protected static List<String> defSubsSkus=new ArrayList<>();
    /**
     * Set by subclasses for the SKU the user picked; the checkout and failure events include its
     * fields only when it is non-null.
     */
    protected SkuDetails selectedSkuDetails;

    /**
     * Subclass hooks: the setup and purchase hooks run only on success, the inventory hook only
     * after a successful query, and IabSource names the screen in every analytics event.
     */
    abstract public void OnSetupFinished(IabResult setup) ;
    abstract public void OnQueryInventoryFinished(IabResult inventory, Inventory result) ;
    abstract public void OnPurchaseFinished(IabResult result, Purchase purchase) ;
    abstract public String IabSource() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentType = getIntent().getIntExtra("type", 0);
        intentFrom = getIntent().getStringExtra("from");
        intentEvent = getIntent().getStringExtra("event");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must be loaded before setup starts, since the setup callback and each broadcast query
        // pass this list as the subscription SKUs.
        defSubsSkus = Arrays.asList(getResources().getStringArray(R.array.zimba_sub_packages));

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // The helper is created with the key literal passed here, not with base64EncodedPublicKey.
        mHelper = new IabHelper(this, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl7ZC3VNoHDc96NaepZ7bcMiWwzNGG7oSaA4gXnegioXDRxpcByOs9AdoAxQgEv/s1ZT/KKJIJf6UH9DaLo3KXJVWW5GPUsNkYSMAkG6KvTwXs2zcNI+FcspbgXpzsRCGg40IPhuonZIxrCR+Kl7t+Y/7h9gQy30OHbMhgmC4Bt0EZcmUqDBvk1TOMnNui6ap9hUDkj6ZbspLv7wg7HPUUNHTSCa6eka1w820hEMin1tu9lA6GlwhWMktESu7VWNqshBhA519kOslbFv28PC8sSJZIO4DY4Tz+ARbAumcVr8x5DN6fQjZg3pgyywun4CzQ7GFpDI1fRRSd9NQvNWZgwIDAQAB");

        // enable debug logging
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // The listener runs later, possibly after onDestroy, which is why it checks mHelper for
        // null before touching billing.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                // On failure no receiver is registered and OnSetupFinished is never called, so
                // subclasses see nothing for a failed setup.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    Log.d(TAG, "Helper is null");
                    return;
                }
                // Dynamically register for broadcast messages about updated purchases,
                // after IabHelper is set up but before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(BaseIabActivity.this);
                // Registered only after setup succeeds, so the null check on mBroadcastReceiver in
                // onDestroy decides whether to unregister.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // Queries details for defSubsSkus; if another async operation is running the
                    // query is skipped and only logged, with no retry.
                    mHelper.queryInventoryAsync(true,null, defSubsSkus,mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(TAG, "Error querying inventory. Another async operation in progress.");
                }
                // Runs after the inventory query has been started, not after it finishes.
                OnSetupFinished(result);
            }
        });
        // Logged synchronously in onCreate, before setup completes, so IabSource must already
        // return a usable value here.
        logEventOpen();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) { Log.d(TAG, "Helper is null");return; }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            // Do we have the premium upgrade?
            isPremium = BillingUtils.isOwnedSubs(inventory, BaseIabActivity.this);
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");

            OnQueryInventoryFinished(result, inventory);
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) {Log.d(TAG, "Helper is null"); return;}
                    Log.d(TAG, "result res: " + result.getResponse());
                    Log.d(TAG, "result mess: " + result.getMessage());

                    // Failures are logged as purchase_failed with the billing response code and
                    // message, and OnPurchaseFinished is not called.
                    if (result.isFailure()) {
                        logEventPurchaseFailed(result.getResponse(), result.getMessage());
                        Log.d(TAG, "Error purchasing: " + result);
                        return;
                    }
                    // A purchase that billing reports as successful still stops here if the
                    // certificate check does not pass; it is reported with code -69 and handled
                    // like a failed purchase.
                    if (!new CertificationVerifier(BaseIabActivity.this).isCertVerfied()) {
                        logEventPurchaseFailed(-69, "Authenticity verification failed");
                        Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                        return;
                    }

                    Log.d(TAG, "Purchase successful.");
                    logEventPurchase(purchase);

                    // Only subscriptions set isPremium, the auto-renew state and the stored
                    // PremiumConfig flag; other item types go straight to OnPurchaseFinished.
                    if (purchase.getItemType().equals("subs")) {
                        // bought a subscription
                        Log.d(TAG, "subscription purchased.");
                        isPremium = true;
                        mAutoRenewEnabled = purchase.isAutoRenewing();
                        PremiumConfig.get(BaseIabActivity.this).setSubscribed(isPremium);
                    }
                    OnPurchaseFinished(result, purchase);
                }
            };

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered only when setup got far enough to register it.
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);

        Log.d(TAG, "Destroying helper.");
        // Nulling mHelper makes any callback that arrives later return early at its null check.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // Reruns the same query as setup with the same listener, so isPremium and
            // OnQueryInventoryFinished update on each purchase broadcast.
            mHelper.queryInventoryAsync(true,null, defSubsSkus,mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Resolves a view by its id name at runtime, for code that cannot use generated R ids; a null
     * activity throws before any lookup.
     */
    public static <T extends View> T findViewById(Activity activity, String idName) {
        if (activity == null) throw new NullPointerException("Activity null!");
        return activity.findViewById(getId(activity, idName));
    }

    public static <T extends View> T findViewById(Context context, View parent, String idName) {
        if (context == null) throw new NullPointerException("Context null!");
        if (parent == null) throw new NullPointerException("View null!");
        return parent.findViewById(getId(context, idName));
    }

    public static int getLayoutId(Context context, String layout_name) {
        return getId(context, "layout", layout_name);
    }

    public static int getId(Context context, String id_name) {
        return getId(context, "id", id_name);
    }

    /**
     * Looks up resources in the package of the given context, so ("layout", "main") finds
     * R.layout.main of that app; getIdentifier returns 0 when no such resource exists.
     */
    private static int getId(Context context, String type, String id_name) {
        return context.getResources().getIdentifier(id_name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String string_name) {
        return getId(context, "string", string_name);
    }

    /**
     * A name with no string resource gives id 0, and getString then throws
     * Resources.NotFoundException.
     */
    public static String getStringById(Context context, String string_name) {
        return context.getResources().getString(getStringId(context, string_name));
    }

    public static String getStringById(Context context, String string_name, Object... formatArgs) {
        return context.getResources().getString(getStringId(context, string_name), formatArgs);
    }

    public static int getDrawableId(Context context, String drawable_name) {
        return getId(context, "drawable", drawable_name);
    }

    public static Drawable getDrawableById(Context context, int drawable_id) {
        return ContextCompat.getDrawable(context, drawable_id);
    }

    public static Drawable getDrawableById(Context context, String drawable_name) {
        return ContextCompat.getDrawable(context, getDrawableId(context, drawable_name));
    }

    /**
     * Logged as "checkout"; SKU fields come from selectedSkuDetails when set, while the source and
     * launch extras are always added, null extras included.
     */
    protected void logEventClickBuy() {
        Bundle bundle = new Bundle();
        if (selectedSkuDetails != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedSkuDetails.getSku());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedSkuDetails.getTitle());
            bundle.putString(FirebaseAnalytics.Param.PRICE,     selectedSkuDetails.getPrice());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, selectedSkuDetails.getItemType());
            bundle.putString("trial_period",   selectedSkuDetails.getFreeTrialPeriod());
        }
        bundle.putString("source",          IabSource());
        bundle.putString("intent_from",     intentFrom);
        bundle.putString("intent_event",    intentEvent);
        mFirebaseAnalytics.logEvent("checkout", bundle);
    }

    /**
     * Uses the purchase itself rather than selectedSkuDetails, and records auto-renew as the
     * string "true" or "false".
     */
    protected void logEventPurchase(Purchase purchase) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,       purchase.getSku());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,  purchase.getItemType());
        bundle.putString("source",          IabSource());
        bundle.putString("auto_renewming",  String.valueOf(purchase.isAutoRenewing()));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

    protected void logEventPurchaseFailed(int code, String message) {
        Bundle bundle = new Bundle();
        if (selectedSkuDetails != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedSkuDetails.getSku());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedSkuDetails.getTitle());
            bundle.putString(FirebaseAnalytics.Param.PRICE,     selectedSkuDetails.getPrice());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, selectedSkuDetails.getItemType());
            bundle.putString("trial_period",   selectedSkuDetails.getFreeTrialPeriod());
        }
        bundle.putString("source",          IabSource());
        bundle.putString("intent_from",     intentFrom);
        bundle.putString("intent_event",    intentEvent);
        bundle.putString("result_code",     String.valueOf(code));
        bundle.putString("result_message",  message);
        mFirebaseAnalytics.logEvent("purchase_failed", bundle);
    }

    /**
     * Reports whether the user is premium when the screen closes; subclasses must call it, since
     * nothing in this class does.
     */
    protected void logEventClose() {
        Bundle bundle = new Bundle();
        bundle.putString("premium",         String.valueOf(isPremium));
        bundle.putString("source",          IabSource());
        bundle.putString("intent_from",     intentFrom);
        bundle.putString("intent_event",    intentEvent);
        mFirebaseAnalytics.logEvent("iab_close", bundle);
    }

    protected void logEventOpen() {
        Bundle bundle = new Bundle();
        bundle.putString("source",          IabSource());
        bundle.putString("intent_from",     intentFrom);
        bundle.putString("intent_event",    intentEvent);
        mFirebaseAnalytics.logEvent("iab_open", bundle);
    }

}
