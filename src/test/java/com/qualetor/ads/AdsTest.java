/*
 * Robolectric tests of the Ads bridge. ShadowAds turns the native callbacks into a list of names,
 * and the pause and resume messages logged under the Chartboost tag show when the game is paused.
 * The first test takes interstitials through load, reload, show, click, dismiss and a failed load
 * and checks the order of callbacks. The second checks that the more-apps view is cached at start
 * and that back closes it before the activity.
 */
package com.qualetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubInterstitial;
import com.valnelia.zeedressup.Start;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAds.class)
public class AdsTest {
    /** The activity's pauses and resumes, as forwarded to Chartboost. */
    private static List<String> lifecycle() {
        // Other messages under that tag are dropped, so the assertions see only the order of
        // pauses and resumes since the last ShadowLog.clear.
        return ShadowLog.getLogsForTag("Chartboost").stream().map(item -> item.msg)
                .filter(msg -> msg.equals("onPause") || msg.equals("onResume")).collect(Collectors.toList());
    }

    @Before
    public void clearCalls() {
        ShadowAds.calls.clear();
    }

    @Test
    public void interstitialReportsEachEvent() {
        Robolectric.buildActivity(Start.class).setup();
        // Starting the activity may already record callbacks and log lines, so both are cleared
        // and the indexes below count from this point.
        ShadowAds.calls.clear();
        ShadowLog.clear();

        Ads.loadInterstitial("interstitial-unit");
        MoPubInterstitial first = Ads.mInterstitial;
        Ads.loadInterstitial("interstitial-unit");
        // A second load builds a new interstitial and leaves the first unready, yet each load
        // still reports one interstitialLoaded.
        assertNotSame(first, Ads.mInterstitial);
        assertFalse(first.isReady());
        assertEquals(List.of("interstitialLoaded", "interstitialLoaded"), ShadowAds.calls);

        Ads.showInterstitial();
        assertEquals("interstitialShown", ShadowAds.calls.get(2));
        // After the two loads, the shown, clicked and dismissed callbacks land at entries 2, 3 and
        // 4, and showing pauses the game once.
        assertEquals(List.of("onPause"), lifecycle());
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("interstitialClicked", ShadowAds.calls.get(3));
        assertEquals(List.of("onPause", "onResume"), lifecycle());
        ad.dismiss();
        // The dismiss callback is delivered through the main looper, so the looper is drained
        // before entry 4 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("interstitialDismissed", ShadowAds.calls.get(4));

        // An empty ad unit id makes the load fail, recorded as entry 5.
        Ads.loadInterstitial("");
        assertEquals("interstitialFailed", ShadowAds.calls.get(5));

        // Closed without a click, the ad still gives the game back.
        Ads.loadInterstitial("interstitial-unit");
        Ads.showInterstitial();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = lifecycle();
        // Only the last two events are checked, because the pause and resume from the clicked ad
        // are still in the log.
        assertEquals(List.of("onPause", "onResume"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void moreAppsAreCachedOnStartAndBackClosesThemFirst() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(ShadowAds.calls.contains("moreAppsCached"));
        assertTrue(Ads.hasMoreApps());

        ViewGroup content = start.findViewById(android.R.id.content);
        Ads.showMoreApps();
        // The more-apps view is added to the content frame beside the game's view, taking it from
        // one child to two.
        assertEquals(2, content.getChildCount());
        start.onBackPressed();
        assertEquals(1, content.getChildCount());
        // The first back only removes that view; the second, with nothing left to close, finishes
        // the activity.
        assertFalse(start.isFinishing());
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }
}
