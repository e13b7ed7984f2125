/*
 * Checks the app-link path. AppLink.getAppLinkUrl must report the target URL from the launch
 * intent's al_applink_data bundle and return null after a plain launch, and AppLink.navigateToUrl
 * must resolve the URL through Bolts and open the web link with the link data attached.
 */
package com.qualetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.valnelia.zeedressup.Device;
import com.valnelia.zeedressup.Start;

import java.util.Collections;

import bolts.AppLinkNavigation;
import bolts.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    @Test
    public void targetUrlComesFromTheLaunchIntentAndNavigationGoesThroughBolts() throws Exception {
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://example.com/dress/7");
        Robolectric.buildActivity(Start.class, new Intent().putExtra("al_applink_data", appLinkData)).setup();
        assertEquals("https://example.com/dress/7", AppLink.getAppLinkUrl());
        ShadowActivity start = shadowOf(Robolectric.buildActivity(Start.class).setup().get());
        // A second launch without extras overwrites the stored URL, so it reads null instead of
        // keeping the first one.
        assertNull(AppLink.getAppLinkUrl());

        // The web's part of the lookup: the URL names no app, so Bolts falls back to the web link.
        AppLinkNavigation.setDefaultResolver(url -> Task.forResult(
                new bolts.AppLink(url, Collections.<bolts.AppLink.Target>emptyList(), url)));
        AppLink.navigateToUrl("https://example.com/dress/7");
        // Navigation completes asynchronously through a Bolts task, so the test polls until an
        // activity start is recorded.
        Device.waitFor(() -> start.peekNextStartedActivity() != null);
        Intent opened = start.getNextStartedActivity();
        // The query is removed before comparing, because Bolts appends al_applink_data to the
        // opened URL; the next line checks that parameter.
        assertEquals("https://example.com/dress/7", opened.getData().buildUpon().clearQuery().build().toString());
        assertNotNull(opened.getData().getQueryParameter("al_applink_data"));
        // The resolver is set through a static method, so it is reset here to keep it out of later
        // tests.
        AppLinkNavigation.setDefaultResolver(null);
    }
}
