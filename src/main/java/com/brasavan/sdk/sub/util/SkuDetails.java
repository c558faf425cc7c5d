package com.brasavan.sdk.sub.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A product as billing describes it: price, title, and for a subscription its period and free trial, both ISO 8601
 * periods such as "P1Y" or "P3D".
 */
public class SkuDetails {
    private static final Pattern YEARS = Pattern.compile("(\\d+)Y");

    private final String mItemType;
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceOriginal;
    private final long mPriceAmountMicrosOriginal;
    private final String mTitle;
    private final String mSubscriptionPeriod;
    private final String mFreeTrialPeriod;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceOriginal = o.optString("original_price");
        mPriceAmountMicrosOriginal = o.optLong("original_price_micros");
        mTitle = o.optString("title");
        mSubscriptionPeriod = o.optString("subscriptionPeriod");
        mFreeTrialPeriod = o.optString("freeTrialPeriod");
    }

    /**
     * The length of a subscription period in days, for comparing plans: a year counts 365 days, a month 30, a week 7.
     * An empty or unknown period gives 0.
     */
    public static int getSubPeriod(String period) {
        Matcher years = YEARS.matcher(period == null ? "" : period);
        int days = years.find() ? Integer.parseInt(years.group(1)) * 365 : 0;
        return days + BillingUtils.getFreeTrialPeriod(period);
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceOriginal() {
        return mPriceOriginal;
    }

    public long getPriceAmountMicrosOriginal() {
        return mPriceAmountMicrosOriginal;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return mFreeTrialPeriod;
    }
}
