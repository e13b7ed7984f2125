/*
 * Robolectric shadow for the native side of Ads: each static callback that would go to the engine
 * instead appends its name to calls, in the order the callbacks arrive. The list is static and
 * shared by every test in the JVM, so tests clear it before use and then read it by index.
 */
package com.qualetor.ads;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the ad callbacks: records which native callback was reached.
 */
@Implements(Ads.class)
public class ShadowAds {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void interstitialShown() {
        calls.add("interstitialShown");
    }

    @Implementation
    protected static void interstitialDismissed() {
        calls.add("interstitialDismissed");
    }

    @Implementation
    protected static void interstitialClicked() {
        calls.add("interstitialClicked");
    }

    @Implementation
    protected static void interstitialLoaded() {
        calls.add("interstitialLoaded");
    }

    @Implementation
    protected static void interstitialFailed() {
        calls.add("interstitialFailed");
    }

    @Implementation
    protected static void moreAppsCached() {
        calls.add("moreAppsCached");
    }
}
