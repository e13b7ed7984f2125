/*
 * Wraps the bound billing service in listener-based calls. startSetup must run first, because
 * every later call uses mService, which stays null until the binding connects and becomes null
 * again if it drops. Inventory queries run on a new thread, fill one Inventory with owned
 * purchases and then SKU details, and post the outcome through a main-looper Handler.
 * launchPurchaseFlow remembers a request code and listener, and the host activity then passes its
 * result to handleActivityResult, which matches the code, clears the listener and turns the
 * returned extras into an IabResult and a Purchase.
 */
package com.qualetor.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of Google Play's in-app billing service (version 3). It binds the service, checks that
 * in-app products are supported, queries purchases and product details, and runs the purchase
 * flow, reporting each outcome to its listener on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // Errors found by this helper rather than reported by the service
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context mContext;
    /**
     * Bound to the main looper, so an inventory result reaches its listener on the UI thread even
     * though the query runs on a worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private IInAppBillingService mService;
    /**
     * Only one purchase flow is tracked at a time; a second launchPurchaseFlow replaces the first
     * one's code and listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The public key is taken for the purchase flow's signatures, which this helper doesn't check.
     */
    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper holds no reference to the activity
        // that created it.
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog)
            Log.d(TAG, msg);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When no installed service answers the bind intent, setup fails synchronously with
        // BILLING_UNAVAILABLE and no binding is attempted.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        logDebug("Binding the billing service.");
        // The listener is not called from this method; it is called from onServiceConnected once
        // the system binds.
        mContext.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // The service's code is passed on unchanged, so any non-zero code, for example
                    // 3, gives a failed IabResult with the not-supported message.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                            ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
                                    : "In-app billing version 3 not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // If the system later reconnects this same connection, onServiceConnected runs
                // again and the setup listener is called a second time.
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Queries owned purchases, and the details of the given SKUs when asked, off the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                int response;
                try {
                    response = queryPurchases(inventory);
                    // SKU details are requested only after the purchase query returned 0; a
                    // failing purchase code is reported as it is and skips the second call.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                        response = querySkuDetails(inventory, moreSkus);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                // The message is the same for every outcome; only the code tells them apart, for
                // example -1002 after a JSON error.
                final IabResult result = new IabResult(response, "Inventory query finished.");
                mHandler.post(new Runnable() {
                    public void run() {
                        // An inventory that was partly filled, such as one with purchases but
                        // failed details, is withheld and the listener gets null.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // The null continuation token asks for the first page of owned items, and no later page is
        // requested.
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            // A malformed entry throws JSONException, which queryInventoryAsync reports as
            // IABHELPER_BAD_RESPONSE for the whole query.
            for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
                inventory.addPurchase(new Purchase(purchaseData));
        }
        return response;
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // Copied into an ArrayList because Bundle.putStringArrayList takes that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            for (String json : details.getStringArrayList("DETAILS_LIST"))
                inventory.addSkuDetails(new SkuDetails(json));
        }
        return response;
    }

    /**
     * Opens Google Play's purchase screen; its result must be handed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Buying " + sku);
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A non-zero code is reported synchronously, and neither the request code nor the
            // listener is stored.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both are stored before the screen opens, so handleActivityResult can recognise the
            // reply when it arrives in the activity's onActivityResult.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send the purchase intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "RemoteException while starting the purchase flow."), null);
        }
    }

    /**
     * Returns false for a result that is not the purchase flow's; otherwise reports it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no flow pending, leaves the result to the activity's own
        // handling.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before reporting, so a repeated delivery of the same result returns false
        // instead of reporting twice.
        mPurchaseListener = null;

        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // No data intent counts as error 6, while a missing RESPONSE_CODE extra reads as 0, so the
        // purchase data alone decides in that case.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Any activity result other than RESULT_OK is reported as a user cancel, whatever response
        // code the extras hold.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // For example, RESULT_OK with code 0 but no INAPP_PURCHASE_DATA becomes -1002, while a
            // reported code such as 6 is passed on unchanged.
            listener.onIabPurchaseFinished(new IabResult(
                    response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item."), null);
        } else {
            try {
                // The Purchase is parsed inside the try, so purchase data without productId
                // reports -1002 instead of success.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."),
                        new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
            }
        }
        return true;
    }
}
