package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service (version 3), which can't be had off a device.
 * It sells from the catalogue (SKU to price) that its caller gives and owns nothing at first. Its
 * purchase screen answers unpaid (the user cancelled) unless approvePurchase was called for that
 * SKU; only then is the SKU owned. Purchases carry no signature.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
			ITEM_ALREADY_OWNED = 7;

	private final Context mContext;
	private final Map<String, String> mCatalogue;
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
	private final Set<String> mApproved = new HashSet<String>();
	private Bundle mRequest;

	public StandInBillingService(Context context, Map<String, String> catalogue) {
		mContext = context;
		mCatalogue = catalogue;
	}

	/** The store's part of a purchase that the user pays for; only a test calls it. */
	public void approvePurchase(String sku) {
		mApproved.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(sku))
				details.add(json("productId", sku, "type", type, "price", mCatalogue.get(sku)));
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (!mCatalogue.containsKey(sku))
			return response(ITEM_UNAVAILABLE);
		if (mOwned.containsKey(sku))
			return response(ITEM_ALREADY_OWNED);
		mRequest = new Bundle();
		mRequest.putString("packageName", packageName);
		mRequest.putString("productId", sku);
		mRequest.putString("developerPayload", developerPayload);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		Bundle answer = response(OK);
		answer.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** What the purchase screen hands back for the last buy intent. */
	public Intent purchaseScreenResult() {
		String sku = mRequest.getString("productId");
		if (!mApproved.remove(sku))
			return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
		// This purchase data lacks the orderId, purchaseTime and purchaseState that Google Play's
		// purchase data carries.
		String purchase = json("packageName", mRequest.getString("packageName"), "productId", sku,
				"developerPayload", mRequest.getString("developerPayload"), "purchaseToken",
				"token-" + sku + "-" + System.nanoTime());
		mOwned.put(sku, purchase);
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase)
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = response(OK);
		// All owned SKUs come in one answer whatever the type or continuation token; Google Play
		// may split them into pages with INAPP_CONTINUATION_TOKEN.
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < mOwned.size(); i++)
			signatures.add("");
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static String json(String... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				object.put(keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object.toString();
	}
}
