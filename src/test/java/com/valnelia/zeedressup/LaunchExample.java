package com.valnelia.zeedressup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.qualetor.sdk.IAPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app on Robolectric, the device here, doing only the device's part. It
 * launches the manifest's launcher activity, follows the activity that it opens, binds Google
 * Play's billing stand-in and brings that activity to resumed, printing what each screen holds.
 * Run it with: mvn -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.registerBilling();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The intent must name its component, since the activity class is loaded from that
            // name.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            System.out.println(activity.getLocalClassName() + (activity.isFinishing() ? " finishing" : " resumed")
                    + ", showing " + content.getChildAt(content.getChildCount() - 1));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null)
                System.out.println("  opens " + intent.getComponent().getShortClassName()
                        + ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? " (CLEAR_TOP)" : ""));
        }
        String sku = Config.PRODUCT_LIST.get(0);
        // Prices arrive asynchronously, so the run waits until the first SKU in PRODUCT_LIST has a
        // non-empty price.
        Device.waitFor(() -> !IAPHelper.getProductPrice(sku).isEmpty());
        System.out.println("Billing set up: " + sku + " costs " + IAPHelper.getProductPrice(sku));
    }
}
