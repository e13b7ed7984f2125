/*
 * Two maps keyed by SKU that IabHelper fills during an inventory query. Looking up an unknown SKU
 * returns null, adding a second entry for a SKU replaces the first, and only code in this package
 * can add details.
 */
package com.qualetor.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details and owned purchases, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}
