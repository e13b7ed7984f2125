package com.qualetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubInterstitial;
import com.valnelia.zeedressup.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAds.class)
public class AdsTest {
    private final List<String> lifecycle = new ArrayList<String>();

    @Before
    public void recordLifecycle() {
        ShadowAds.calls.clear();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { lifecycle.add("resumed"); }
            public void onActivityPaused(Activity activity) { lifecycle.add("paused"); }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @Test
    public void interstitialReportsEachEvent() {
        Robolectric.buildActivity(Start.class).setup();
        ShadowAds.calls.clear();
        lifecycle.clear();

        Ads.loadInterstitial("interstitial-unit");
        MoPubInterstitial first = Ads.mInterstitial;
        Ads.loadInterstitial("interstitial-unit");
        assertNotSame(first, Ads.mInterstitial);
        assertFalse(first.isReady());
        assertEquals(List.of("interstitialLoaded", "interstitialLoaded"), ShadowAds.calls);

        Ads.showInterstitial();
        assertEquals("interstitialShown", ShadowAds.calls.get(2));
        assertEquals(List.of("paused"), lifecycle);
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("interstitialClicked", ShadowAds.calls.get(3));
        assertEquals(List.of("paused", "resumed"), lifecycle);
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("interstitialDismissed", ShadowAds.calls.get(4));

        Ads.loadInterstitial("");
        assertEquals("interstitialFailed", ShadowAds.calls.get(5));
    }

    @Test
    public void moreAppsAreCachedOnStartAndBackClosesThemFirst() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(ShadowAds.calls.contains("moreAppsCached"));
        assertTrue(Ads.hasMoreApps());

        ViewGroup content = start.findViewById(android.R.id.content);
        Ads.showMoreApps();
        assertEquals(2, content.getChildCount());
        start.onBackPressed();
        assertEquals(1, content.getChildCount());
        assertFalse(start.isFinishing());
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }
}
