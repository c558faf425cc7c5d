package com.cysatix.imagesearch.ads.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.brasavan.sdk.sub.util.BillingUtils
import com.brasavan.sdk.sub.util.IabHelper
import com.google.firebase.analytics.FirebaseAnalytics

object ConstantsAds {
    private const val TAG = "ConstantsAds"
    private const val RC_REQUEST = 10001

    fun putEvent(name: String, context: Context) {
        FirebaseAnalytics.getInstance(context).logEvent(name, Bundle())
    }

    /**
     * Sets the helper up and records under PAY whether a subscription is owned, once billing answers. Returns true
     * when the app is already paid.
     */
    fun initSubscription(activity: Activity, helper: IabHelper): Boolean {
        helper.startSetup { result ->
            if (result.isSuccess) {
                try {
                    helper.queryInventoryAsync(false, null, null) { queryResult, inventory ->
                        if (queryResult.isSuccess) {
                            val owned = BillingUtils.isOwnedSubs(inventory, activity)
                            MyPreferenceHelperAds.setString(activity, MyPreferenceHelperAds.PAY,
                                if (owned) "ALREADY_PAYMENT" else "NO_PAYMENT")
                        }
                    }
                } catch (e: IabHelper.IabAsyncInProgressException) {
                    Log.d(TAG, "Another billing operation is in progress", e)
                }
            } else {
                Log.d(TAG, "Problem setting up in-app billing: $result")
            }
        }
        return MyPreferenceHelperAds.getString(MyPreferenceHelperAds.PAY, activity) == "ALREADY_PAYMENT"
    }

    /** Starts the purchase flow of a subscription; only a completed, verified purchase records the app as paid. */
    fun buySubscription(activity: Activity, helper: IabHelper, productId: String) {
        try {
            helper.launchPurchaseFlow(activity, productId, IabHelper.ITEM_TYPE_SUBS, null, RC_REQUEST, { result, _ ->
                if (result.isSuccess) {
                    MyPreferenceHelperAds.setString(activity, MyPreferenceHelperAds.PAY, "ALREADY_PAYMENT")
                } else {
                    Log.d(TAG, "Purchase of $productId not completed: $result")
                }
            }, "")
        } catch (e: Exception) {
            // Billing is not set up yet, or another operation is in progress.
            Log.d(TAG, "Unable to start the purchase flow of $productId", e)
        }
    }
}
