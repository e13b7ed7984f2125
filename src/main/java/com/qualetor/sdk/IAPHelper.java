package com.qualetor.sdk;

import android.content.Intent;
import android.util.Log;

import com.qualetor.iab.IabHelper;
import com.qualetor.iab.IabResult;
import com.qualetor.iab.Inventory;
import com.qualetor.iab.Purchase;
import com.qualetor.iab.SkuDetails;

import java.util.List;

/**
 * Holds billing state in static fields, so the constructor must run before any static method, and
 * the last activity passed in replaces any earlier one.
 */
public class IAPHelper {
    private static final String TAG = "IAPHelper";
    private static final int RC_REQUEST = 1000;
    private static IabHelper mHelper;
    private static QualetorActivity mActivity = null;
    private static Inventory mInventory = null;

    /**
     * Stores the inventory only after a successful query. Until then getProductPrice returns ""
     * and isProductPurchased returns false.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            Log.d(TAG, "Query inventory finished.");
            // The helper may have been released while the query was in flight.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result.toString());
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            // Only logs the details of one hard-coded SKU; it does not affect what is stored
            // below.
            SkuDetails skuDetail = inventory.getSkuDetails("apk0142015ia001");
            if (skuDetail!= null) {
                Log.d(TAG, skuDetail.toString());
            }
            else {
                Log.w(TAG, "Sku not found");
            }

            mInventory = inventory;
        }
    };

    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);


            if (mHelper == null)
                return;

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result.toString());
                return;
            }

            // Records the purchase in the cached inventory so isProductPurchased reports it
            // without querying again.
            mInventory.addPurchase(purchase);
        }
    };

    public IAPHelper(QualetorActivity activity) {
        mActivity = activity;

        String base64EncodedPublicKey = Config.GOOGLE_LVL_KEY;
        final List<String> skus = Config.PRODUCT_LIST;

        // Some sanity checks to see if the developer (that's you!) really
        // followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException(
                    "Please put your app's public key in MainActivity.java. See README.");
        }
        if (mActivity.getPackageName().startsWith("com.example")) {
            throw new RuntimeException(
                    "Please change the sample's package name! See README.");
        }

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set
        // this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously, and the inventory query is started only after setup succeeds.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: "
                            + result.toString());
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                Log.d(TAG, "Setup successful. Querying inventory.");
                Log.d(TAG, "Querying SKUs: " + skus.toString());
                // True asks for SKU details as well as purchases, which getProductPrice relies on.
                mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
            }
        });
    }

    /**
     * Returns "" until the inventory is loaded or when the SKU is unknown. Otherwise it returns
     * the price with a trailing space, e.g. "$0.99 ".
     */
    public static String getProductPrice(final String product) {
        String result = "";

        if(mInventory == null){
            return result;
        }

        SkuDetails skuDetail = mInventory.getSkuDetails(product);
        if (skuDetail != null) {
            result = skuDetail.getPrice() + " ";
        } else {
            Log.w(TAG, "Sku not found");
        }
        return result;
    }

    //Public static methods for the plugin
    public static void buyProduct(String product){
        // RC_REQUEST is the code the result comes back with, so the activity must forward its
        // results to onActivityResult below. The developer payload is empty.
        mHelper.launchPurchaseFlow(mActivity, product, RC_REQUEST,
                mPurchaseFinishedListener, "");
    }

    /**
     * False both when the product is not owned and when the inventory has not loaded yet.
     */
    public static boolean isProductPurchased(String product){
        boolean result = false;

        if(mInventory == null){
            Log.w(TAG,"Inventory is null");
        }
        else{
            Purchase purchase = mInventory.getPurchase(product);
            if(purchase != null){
                result = true;
            }
        }
        return result;
    }

    /**
     * Must be called from the activity's onActivityResult, or purchase flows never complete.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "onActivityResult(" + requestCode +"," + resultCode + "," + data);

        if(mHelper != null)
        // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                Log.w(TAG, "onActivityResult returned false");
            }
            else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
    }


}
