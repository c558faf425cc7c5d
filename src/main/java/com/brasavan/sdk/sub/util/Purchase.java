/*
 * Parses the purchase JSON once, at construction, keeping only the product id and the auto-renew
 * flag. The item type comes from the caller, since the JSON is not read for it.
 */
package com.brasavan.sdk.sub.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase, read from the JSON object that billing describes it with.
 */
public class Purchase {
    private final String mItemType;
    private final String mSku;
    private final boolean mIsAutoRenewing;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // A missing productId throws JSONException, while a missing autoRenewing reads as false.
        mSku = o.getString("productId");
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "): " + mSku;
    }
}
