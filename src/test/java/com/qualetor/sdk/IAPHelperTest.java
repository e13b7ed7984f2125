/*
 * Runs IAPHelper against the billing service that Device.registerBilling installs. Prices must
 * come from the store's product details, and a product counts as owned only after the store
 * approved its purchase and the purchase screen's result was passed back through the activity.
 */
package com.qualetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.StandInBillingService;
import com.valnelia.zeedressup.Device;
import com.valnelia.zeedressup.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IAPHelperTest {

    @Test
    public void pricesComeFromTheStoreAndOnlyAnApprovedPurchaseIsOwned() throws Exception {
        StandInBillingService store = Device.registerBilling();
        ShadowActivity start = shadowOf(Robolectric.buildActivity(Start.class).setup().get());
        // Prices arrive from an asynchronous query, so the test waits until a listed product has a
        // non-empty price.
        Device.waitFor(() -> !IAPHelper.getProductPrice("apk0142015ia001").isEmpty());
        assertEquals("$0.99 ", IAPHelper.getProductPrice("apk0142015ia001"));
        // An id the store does not list gives an empty string, not null.
        assertEquals("", IAPHelper.getProductPrice("apk0142015ia009"));

        IAPHelper.buyProduct("apk0142015ia002");
        // Purchases are sent under request code 1000, which the result below must use to reach the
        // helper.
        assertEquals(1000, start.getLastIntentSenderRequest().requestCode);
        start.callOnActivityResult(1000, Activity.RESULT_OK, store.purchaseScreenResult());
        // Before approvePurchase, the returned result leaves the product unowned.
        assertFalse(IAPHelper.isProductPurchased("apk0142015ia002"));

        store.approvePurchase("apk0142015ia002");
        IAPHelper.buyProduct("apk0142015ia002");
        start.callOnActivityResult(1000, Activity.RESULT_OK, store.purchaseScreenResult());
        assertTrue(IAPHelper.isProductPurchased("apk0142015ia002"));
    }
}
