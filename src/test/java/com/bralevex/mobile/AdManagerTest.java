/*
 * Drives AdManager and the two network managers, AdmobAdManager and FbAdManager, under
 * Robolectric. Each AdListener callback is recorded by name in heard, so a test can assert the
 * exact order. A network fills requests only after its setPlaceholderFill(true), and the @After
 * method turns fill off again. manager() builds an AdManager whose interstitial and native unit
 * ids are the same string. Every test calls TestSupport.idle before it asserts on loads.
 */
package com.bralevex.mobile;

import static com.cysatix.imagesearch.TestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.MobileAds;
import com.imagesearch.reverseimage.searchwithcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout container = new FrameLayout(context);
    private final List<String> heard = new ArrayList<>();
    /**
     * One listener serves every manager in a test, so heard interleaves the callbacks of all of
     * them.
     */
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad() {
            heard.add("failed");
        }

        @Override
        public void onAdOpened() {
            heard.add("opened");
        }

        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onAdClicked() {
            heard.add("clicked");
        }

        @Override
        public void onWillNotRequest() {
            heard.add("will not request");
        }
    };

    @After
    public void noFill() {
        // Fill is a static switch on each SDK class, so it must be reset after each test or it
        // would carry into the next.
        MobileAds.setPlaceholderFill(false);
        AudienceNetworkAds.setPlaceholderFill(false);
    }

    /**
     * One unitId serves both the interstitial and the native unit, so passing an empty string
     * blanks both at once.
     */
    private AdManager manager(AdManagerOptions.AdNetwork network, String unitId, String layout) {
        AdManager manager = new AdManager(context, new AdManagerOptions.Builder()
                .withAdNetwork(network)
                .addAdOptions(network, new AdManagerOptions.AdOptions.Builder()
                        .withInterAdUnitId(unitId).withNativeAdUnitId(unitId).withNativeAdLayout(layout).build())
                .build());
        manager.setAdListener(listener);
        return manager;
    }

    @Test
    public void theFacebookNetworkFillsItsLayoutAndShowsItsInterstitial() {
        AudienceNetworkAds.setPlaceholderFill(true);
        AdManager manager = manager(AdManagerOptions.AdNetwork.FACEBOOK, "placement", "zimba_fb_splash_native_ad_layout");
        manager.requestNativeAd(container);
        manager.requestInterAd();
        idle(0);
        assertTrue(manager.isNativeAdLoaded());
        // The filled native ad puts a NativeAdLayout into the container as its first child.
        assertTrue(container.getChildAt(0) instanceof NativeAdLayout);
        assertEquals("Placeholder ad", ((TextView) container.findViewById(R.id.zimba_ad_headline)).getText().toString());
        assertEquals("Sponsored", ((TextView) container.findViewById(R.id.zimba_ad_sponsored_label)).getText().toString());
        // Tapping the call to action is what adds "clicked" to heard.
        container.findViewById(R.id.zimba_ad_call_to_action).performClick();
        assertTrue(manager.isInterAdLoaded());
        manager.showInterAd();
        // Showing the interstitial uses it up, so it no longer counts as loaded.
        assertFalse(manager.isInterAdLoaded());
        // One "loaded" for each of the two requests, then the click, then "opened" from
        // showInterAd.
        assertEquals(asList("loaded", "loaded", "clicked", "opened"), heard);
    }

    @Test
    public void offlineRequestsFailAndLeaveNothingToShow() {
        AdManager manager = manager(AdManagerOptions.AdNetwork.ADMOB, "unit", "zimba_admob_splash_native_ad_layout");
        manager.requestInterAd();
        manager.requestNativeAd(container);
        idle(0);
        // With fill off, each of the two requests reports one failure and adds nothing to the
        // container.
        assertEquals(asList("failed", "failed"), heard);
        assertFalse(manager.isInterAdLoaded());
        assertFalse(manager.isNativeAdLoaded());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void anEmptyUnitIdOrLayoutRequestsNothing() {
        MobileAds.setPlaceholderFill(true);
        AudienceNetworkAds.setPlaceholderFill(true);
        AdManager facade = manager(AdManagerOptions.AdNetwork.ADMOB, "", "zimba_admob_splash_native_ad_layout");
        facade.requestInterAd();
        facade.requestNativeAd(container);
        // The network managers are also driven directly, with the listener set on each, so the
        // refusal is checked beneath the AdManager as well.
        for (BaseAdManager network : asList(new AdmobAdManager(context), new FbAdManager(context))) {
            network.setAdListener(listener);
            network.requestInterAd("");
            // requestNativeAd takes the layout before the unit id; here the layout is set and the
            // unit id is empty.
            network.requestNativeAd(container, "zimba_fb_splash_native_ad_layout", "");
            // Here the layout is empty and the unit id is set.
            network.requestNativeAd(container, "", "unit");
        }
        idle(0);
        // Only refusals are heard: no request with an empty id or layout gets as far as loading or
        // failing, even though both networks fill.
        assertEquals(Collections.nCopies(6, "will not request"), heard);
        assertFalse(facade.isInterAdLoaded() || facade.isNativeAdLoaded());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeRequestsMadeBeforeEitherLoadsEachFillTheirOwnContainer() {
        MobileAds.setPlaceholderFill(true);
        AdManager manager = manager(AdManagerOptions.AdNetwork.ADMOB, "unit", "zimba_admob_splash_native_ad_layout");
        FrameLayout second = new FrameLayout(context);
        // Both requests go out before idle, so neither load has arrived when the second starts,
        // yet each must fill the container it was given.
        manager.requestNativeAd(container);
        manager.requestNativeAd(second);
        idle(0);
        for (FrameLayout filled : asList(container, second)) {
            assertEquals("Placeholder ad", ((TextView) filled.findViewById(R.id.zimba_ad_headline)).getText().toString());
        }
    }

    @Test
    public void aRequestTellsTheListenerSetBeforeItEvenWhenItIsClearedLater() {
        AdmobAdManager admob = new AdmobAdManager(context);
        FbAdManager facebook = new FbAdManager(context);
        admob.setAdListener(listener);
        facebook.setAdListener(listener);
        admob.requestInterAd("unit");
        admob.requestNativeAd(container, "zimba_admob_splash_native_ad_layout", "unit");
        facebook.requestInterAd("placement");
        // Listeners are cleared after the requests but before idle.
        admob.setAdListener(null);
        facebook.setAdListener(null);
        idle(0);
        // Fill is off, so the admob interstitial, the admob native ad and the facebook
        // interstitial each fail, and the failures still reach the listener set when they were
        // requested.
        assertEquals(Collections.nCopies(3, "failed"), heard);
    }
}
