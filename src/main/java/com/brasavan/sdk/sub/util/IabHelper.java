/*
 * A helper goes through setup, then one operation at a time, then disposal. startSetup binds to
 * Play's billing service and marks setup done only when subscriptions are supported.
 * queryInventoryAsync and launchPurchaseFlow require that flag and claim a single operation slot
 * through flagStartAsync, which throws while another operation holds it. A purchase flow ends only
 * when the activity forwards its result to handleActivityResult, which frees the slot.
 * disposeWhenFinished unbinds the service, or defers that until the running operation releases the
 * slot.
 */
package com.brasavan.sdk.sub.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions through Google Play's in-app billing service (API version 3): binds to the service, queries owned
 * purchases and product details, and runs the purchase flow. Every purchase must carry a signature that verifies
 * against the app's public key, or it is not accepted. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * 0 and 3 are Play billing response codes. The negative codes are produced by this helper
     * itself, for remote exceptions, malformed bundles, failed signature checks and similar
     * failures on the app's side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Item type for the support check and for both inventory queries; launchPurchaseFlow uses the
     * type its caller passes instead.
     */
    public static final String ITEM_TYPE_SUBS = "subs";
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    /**
     * Base64 X.509 public key that verifyPurchase checks every signature against; when it is
     * empty, no purchase verifies.
     */
    private final String mSignatureBase64;
    /**
     * Inventory queries are posted here, so they run on the main thread after the current message
     * finishes.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context, so an activity passed to the constructor is not retained; it becomes
     * null on disposal.
     */
    private Context mContext;
    /**
     * Set when the binding connects, and cleared on disconnect or disposal.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog;
    /**
     * True only after the service connected and answered 0 for subscriptions; the query and
     * purchase methods throw without it.
     */
    private boolean mSetupDone;
    private boolean mDisposed;
    /**
     * Set when disposal is asked for while an operation runs; flagEndAsync then completes the
     * disposal.
     */
    private boolean mDisposeAfterAsync;
    /**
     * Name of the operation holding the single slot, or null when idle.
     */
    private String mAsyncOperation;
    /**
     * Kept from launchPurchaseFlow so that handleActivityResult can match the result's request
     * code and build the Purchase with the right type.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    /**
     * Non-null only while a purchase flow awaits its result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds to the billing service; the listener hears whether subscriptions can be bought. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup is allowed once per helper, and never after disposal.
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; mSetupDone keeps its value.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection arriving after disposal is ignored, so a disposed helper's listener
                // is not called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                listener.onIabSetupFinished(checkSubscriptionsSupported());
            }
        };
        // Android needs an explicit package or component to bind a service, so the bind is limited
        // to Play Store's package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when no matching service exists, for example without Play
        // Store; the listener then hears code 3 synchronously, before startSetup returns.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable());
        }
    }

    /**
     * Only an answer of 0 sets mSetupDone. Any other code, or a RemoteException, leaves the helper
     * unable to query or purchase.
     */
    private IabResult checkSubscriptionsSupported() {
        // asInterface returns null for a null binder, which is reported as billing unavailable.
        if (mService == null) return unavailable();
        try {
            int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Subscriptions are not available.");
            }
            mSetupDone = true;
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    /**
     * Queries the owned subscriptions and, with querySkuDetails, the details of those and of moreSubsSkus. The app
     * sells subscriptions alone, so moreItemSkus is not queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Setup is checked before the slot is claimed, so an unready helper throws without
        // occupying the slot.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The method returns before the listener is called, and the slot stays claimed until the
        // posted work ends.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                    // Details are fetched only when the owned purchases were read successfully and
                    // the caller asked for them; otherwise the first step's result is what the
                    // listener gets.
                    if (result.isSuccess() && querySkuDetails) result = querySkuDetails(inventory, moreSubsSkus);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // The slot is freed before the listener runs, so the listener may start another
                // operation. A deferred disposal also completes here, and the listener is then
                // skipped.
                flagEndAsync();
                if (!mDisposed) listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Pairs each purchase JSON with the signature at the same index. A purchase whose signature
     * fails is logged and left out, yet the result still reports success.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS, null);
        // A bundle without RESPONSE_CODE counts as success here.
        int response = getResponseCode(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Only missing lists are an error; empty lists give an empty inventory.
        if (purchases == null || signatures == null) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
        }
        for (int i = 0; i < purchases.size(); i++) {
            if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                // JSON that does not parse throws out of the whole query, which the posted task
                // reports as IABHELPER_BAD_RESPONSE.
                inventory.addPurchase(new Purchase(ITEM_TYPE_SUBS, purchases.get(i)));
            } else {
                Log.w(TAG, "Purchase signature verification FAILED. Not adding item: " + purchases.get(i));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Queries the owned SKUs first, then any of moreSubsSkus not already listed. For example,
     * owned [a] and more [a, b] query [a, b].
     */
    private IabResult querySkuDetails(Inventory inventory, List<String> moreSubsSkus) throws RemoteException, JSONException {
        ArrayList<String> skus = new ArrayList<>(inventory.getAllOwnedSkus(ITEM_TYPE_SUBS));
        if (moreSubsSkus != null) {
            for (String sku : moreSubsSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // With nothing to ask, no service call is made and the result is still a success.
        if (skus.isEmpty()) return new IabResult(BILLING_RESPONSE_RESULT_OK, "No products to query.");
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle answer = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS, query);
        int response = getResponseCode(answer);
        if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying product details.");
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        if (details == null) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getSkuDetails() doesn't contain a details list.");
        }
        for (String json : details) {
            inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_SUBS, json));
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Product details query successful.");
    }

    /**
     * Opens billing's purchase screen for sku, replacing oldSkus when given. The outcome reaches the listener once the
     * activity passes its result to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // Every path after this must free the slot. The failure branches below free it at once; a
        // launched flow frees it only in handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle = mService.getBuyIntentToReplaceSkus(API_VERSION, mContext.getPackageName(),
                    oldSkus, sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen opens, because its outcome arrives only later, through
            // handleActivityResult.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The empty fill-in intent and zero flags start the pending intent unchanged; its
            // result returns to act's onActivityResult under requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands the purchase screen's result to the purchase listener; false when the result is not the purchase flow's.
     * A purchase counts only when billing reports success and its signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no flow is pending, are left to the
        // caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Clearing the listener first makes a second delivery of the same result return false
        // instead of reporting twice.
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // Billing's own code from the extras; a missing code counts as success, so the purchase
        // still has to pass the signature check.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        // Cancellation is tested first, so it wins over whatever code billing put in the extras.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            // A null purchase string or signature fails verification, so only accepted JSON
            // reaches the parser.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // Uses the item type stored at launch, since the result intent is not read for
                    // one.
                    purchase = new Purchase(mPurchasingItemType, purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase flow finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Releases the billing service now, or once the running operation ends. */
    public void disposeWhenFinished() {
        // While an operation holds the slot, only the flag is set; flagEndAsync comes back here
        // once the slot is free.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
            return;
        }
        mSetupDone = false;
        // Unbinds only when a connection was created; a helper whose bind failed has none.
        if (mServiceConn != null && mContext != null) mContext.unbindService(mServiceConn);
        mDisposed = true;
        // Dropping the context, service and listener lets those objects be collected; later calls
        // throw, because mDisposed is set and mSetupDone is false.
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** RSA with SHA-1 over the purchase's JSON, against the X.509 public key given in Base64. */
    private boolean verifyPurchase(String signedData, String signature) {
        // A missing piece, including an unset public key, rejects the purchase rather than
        // skipping the check.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        // Any exception below, such as malformed Base64 or an unusable key, is logged and counts
        // as a failed signature.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            // The signature covers the UTF-8 bytes of the exact JSON string received, so that
            // string must reach this check unaltered.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature verification failed: " + e);
            return false;
        }
    }

    /**
     * A null bundle or an absent code gives 0. A value of any Number type is narrowed to int, and
     * any other type gives IABHELPER_BAD_RESPONSE.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Allows one operation per helper at a time. Every path must reach flagEndAsync, or each later
     * operation throws IabAsyncInProgressException.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    /**
     * The deferral flag is reset before disposing, so a later end of an operation does not dispose
     * again.
     */
    private void flagEndAsync() {
        mAsyncOperation = null;
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            disposeWhenFinished();
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
