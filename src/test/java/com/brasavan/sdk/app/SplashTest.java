/*
 * Walks the splash flow of EULAActivity and a native-first subclass under Robolectric. It covers
 * the first-launch agreement with its privacy link, remembering Continue, the five-second wait
 * before MainActivity, skipping or recreating during that wait, and which ad shows once AdMob
 * fills. nextStarted takes the next started activity's class name from the shadow, or null, and a
 * second call sees only a later start. accepted taps Continue and returns the splash for chaining.
 * The @After method turns fill off and restores the static native unit id.
 */
package com.brasavan.sdk.app;

import static com.cysatix.imagesearch.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bralevex.mobile.AdManagerOptions;
import com.bralevex.mobile.BaseEULAActivity;
import com.bralevex.mobile.ConsentActivity;
import com.cysatix.imagesearch.MainActivity;
import com.google.android.gms.ads.MobileAds;
import com.imagesearch.reverseimage.searchwithcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /** A splash that prefers native ads, with a native unit id that a test may empty. */
    public static class NativeFirstSplash extends BaseEULAActivity {
        /**
         * Static, so a test can empty it before the activity is created and initAdManagerOptions
         * reads it; reset() restores it.
         */
        static String nativeUnitId = "native";

        @Override
        protected AdManagerOptions initAdManagerOptions() {
            // Only AdMob is configured and NATIVE is preferred, so the native unit is tried first
            // for the splash ad.
            return new AdManagerOptions.Builder()
                    .withMainClass(MainActivity.class)
                    .preferAdType(AdManagerOptions.AdType.NATIVE)
                    .addAdOptions(AdManagerOptions.AdNetwork.ADMOB, new AdManagerOptions.AdOptions.Builder()
                            .withInterAdUnitId("inter")
                            .withNativeAdUnitId(nativeUnitId)
                            .withNativeAdLayout("zimba_admob_splash_native_ad_layout")
                            .build())
                    .build();
        }
    }

    @After
    public void reset() {
        MobileAds.setPlaceholderFill(false);
        NativeFirstSplash.nativeUnitId = "native";
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static <T extends Activity> T accepted(T splash) {
        splash.findViewById(R.id.zimba_btn_continue).performClick();
        return splash;
    }

    @Test
    public void firstLaunchAsksForAgreementWithAPrivacyPolicyPageThatBackCloses() {
        EULAActivity splash = Robolectric.setupActivity(EULAActivity.class);
        TextView agree = splash.findViewById(R.id.zimba_txt_agree);
        assertEquals(View.VISIBLE, agree.getVisibility());
        // Before agreement the loading bar stays hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.zimba_loading_bar).getVisibility());

        Spanned text = (Spanned) agree.getText();
        // The first clickable span covers exactly the words "Privacy Policy".
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // The span's onClick starts ConsentActivity, whose intent is then used to build that page.
        link.onClick(agree);
        Intent policy = shadowOf(splash).getNextStartedActivity();
        ConsentActivity page = Robolectric.buildActivity(ConsentActivity.class, policy).setup().get();
        assertEquals("Privacy Policy", ((TextView) page.findViewById(R.id.zimba_title)).getText().toString());
        page.findViewById(R.id.zimba_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void continueIsRememberedAndWithoutAdsMainOpensFiveSecondsLater() {
        EULAActivity splash = accepted(Robolectric.setupActivity(EULAActivity.class));
        // After Continue, the button hides and the loading bar shows.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.zimba_loading_bar).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.zimba_btn_continue).getVisibility());
        // At 4900 ms nothing has started; 100 ms more reaches 5000 ms, when MainActivity opens and
        // the splash finishes.
        idle(4900);
        assertNull(nextStarted(splash));
        idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());

        // The acceptance is stored, so a new splash leaves the agreement hidden and goes straight
        // to loading.
        EULAActivity second = Robolectric.setupActivity(EULAActivity.class);
        assertEquals(View.GONE, second.findViewById(R.id.zimba_txt_agree).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.zimba_loading_bar).getVisibility());
    }

    @Test
    public void skippingOrRecreatingDuringTheWaitOpensMainOnlyOnce() {
        EULAActivity splash = accepted(Robolectric.setupActivity(EULAActivity.class));
        // Skip opens MainActivity at once, without waiting out the five seconds.
        splash.findViewById(R.id.zimba_btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        // A splash recreated during the wait, already accepted, opens MainActivity once: after
        // 5000 ms one start is found and a second lookup finds none.
        ActivityController<EULAActivity> rotated = Robolectric.buildActivity(EULAActivity.class).setup().recreate();
        idle(5000);
        assertEquals(MainActivity.class.getName(), nextStarted(rotated.get()));
        assertNull(nextStarted(rotated.get()));
    }

    @Test
    public void theLoadedInterstitialIsShownAndComingBackFromItOpensMain() {
        MobileAds.setPlaceholderFill(true);
        ActivityController<EULAActivity> controller = Robolectric.buildActivity(EULAActivity.class).setup();
        accepted(controller.get());
        // With the interstitial filled, the wait ends by showing it instead of starting
        // MainActivity, and the native ad view stays hidden.
        idle(5000);
        assertNull(nextStarted(controller.get()));
        assertEquals(View.GONE, controller.get().findViewById(R.id.zimba_splash_ad_view).getVisibility());
        // Pausing and resuming acts as coming back from the interstitial, which is when
        // MainActivity starts.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), nextStarted(controller.get()));
    }

    @Test
    public void thePreferredNativeAdShowsWithItsCountdownThenSkipOpensMain() {
        MobileAds.setPlaceholderFill(true);
        NativeFirstSplash splash = accepted(Robolectric.setupActivity(NativeFirstSplash.class));
        // With native preferred and filled, the splash ad view shows the ad inside its container.
        idle(5000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.zimba_splash_ad_view).getVisibility());
        View container = splash.findViewById(R.id.zimba_container_ad_view);
        assertEquals("Placeholder ad", ((TextView) container.findViewById(R.id.zimba_ad_headline)).getText().toString());
        // The countdown starts at "6" and skip stays hidden while it runs.
        assertEquals("6", ((TextView) splash.findViewById(R.id.zimba_txt_countdown)).getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.zimba_btn_skip).getVisibility());
        // After 6000 ms more, the countdown is gone and the skip-ads label shows; only then is
        // skip tapped.
        idle(6000);
        assertEquals(View.GONE, splash.findViewById(R.id.zimba_txt_countdown).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.zimba_txt_skip_ads).getVisibility());
        splash.findViewById(R.id.zimba_btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void withoutTheNativeAdTheInterstitialStandsIn() {
        MobileAds.setPlaceholderFill(true);
        // An empty native unit id leaves no native ad, so after the wait the native view stays
        // hidden and MainActivity has not started, because the interstitial is shown instead.
        NativeFirstSplash.nativeUnitId = "";
        NativeFirstSplash splash = accepted(Robolectric.setupActivity(NativeFirstSplash.class));
        idle(5000);
        assertEquals(View.GONE, splash.findViewById(R.id.zimba_splash_ad_view).getVisibility());
        assertNull(nextStarted(splash));
    }
}
