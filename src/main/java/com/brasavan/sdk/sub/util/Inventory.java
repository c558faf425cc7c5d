/*
 * Keeps query results in insertion-ordered maps keyed by SKU, so a repeated SKU replaces the
 * earlier entry but keeps its first position. The adders are package-private, so only this package
 * fills an inventory.
 */
package com.brasavan.sdk.sub.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products and owned purchases that an inventory query returned, in the order billing gave them.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    /**
     * Returns null for a SKU that is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Filters by item type and builds a new list on each call, so callers may change it freely.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    public List<SkuDetails> getAllSkuDetails(String itemType) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails d : mSkuMap.values()) {
            if (d.getItemType().equals(itemType)) result.add(d);
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
