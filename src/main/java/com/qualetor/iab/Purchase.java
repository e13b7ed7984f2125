/*
 * Keeps the raw purchase JSON for toString and reads only productId from it; text that isn't JSON
 * or lacks productId makes the constructor throw JSONException.
 */
package com.qualetor.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play's billing service reports it.
 */
public class Purchase {
    private final String mJson;
    private final String mSku;

    public Purchase(String json) throws JSONException {
        mJson = json;
        mSku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mJson;
    }
}
