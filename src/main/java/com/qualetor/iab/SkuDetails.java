/*
 * Parses a product's details JSON once, requiring productId but treating price as optional. A
 * missing price becomes an empty string through optString, so getPrice never returns null, and the
 * raw JSON is kept for toString.
 */
package com.qualetor.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Google Play's billing service lists them.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
