/*
 * Robolectric tests of SubscripActivity, the intro offer screen. Before each test, the billing
 * service sells the monthly and yearly plans, and the screen is set up through an
 * ActivityController. The controller is kept so that buyAndComeBackUnpaid can pause the screen,
 * deliver a canceled purchase result with request code 10001 and resume it, as when a user leaves
 * the purchase screen without paying. The tests follow the 24-hour countdown, which plan each
 * control buys, the overlay that an unpaid return or Back shows, and the exits to MainActivity or
 * to finishing.
 */
package com.cysatix.imagesearch.ads.screen;

import static com.cysatix.imagesearch.TestSupport.MONTHLY;
import static com.cysatix.imagesearch.TestSupport.YEARLY;
import static com.cysatix.imagesearch.TestSupport.billing;
import static com.cysatix.imagesearch.TestSupport.events;
import static com.cysatix.imagesearch.TestSupport.idle;
import static com.cysatix.imagesearch.TestSupport.purchaseScreenSku;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cysatix.imagesearch.MainActivity;
import com.cysatix.imagesearch.ads.util.MyPreferenceHelperAds;
import com.imagesearch.reverseimage.searchwithcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private ActivityController<SubscripActivity> controller;
    private SubscripActivity intro;

    @Before
    public void open() throws Exception {
        billing(MONTHLY, YEARLY);
        controller = Robolectric.buildActivity(SubscripActivity.class).setup();
        intro = controller.get();
    }

    /**
     * Reads the countdown as hours:minutes:seconds from three text views.
     */
    private String clock() {
        return text(R.id.txtHour) + ":" + text(R.id.txtMinute) + ":" + text(R.id.txtSecond);
    }

    private String text(int id) {
        return ((TextView) intro.findViewById(id)).getText().toString();
    }

    private int overlay() {
        return intro.findViewById(R.id.bg_intro2).getVisibility();
    }

    /** Taps a control, checks the plan on the purchase screen, then comes back without paying. */
    private void buyAndComeBackUnpaid(int control, String sku) {
        intro.findViewById(control).performClick();
        assertEquals(sku, purchaseScreenSku());
        // The screen is paused before the result and resumed after it, the order in which Android
        // hands a result to a returning activity.
        controller.pause();
        shadowOf(intro).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        controller.resume();
    }

    @Test
    public void aDayCountsDownAndTheCancelControlComesAfterThreeSeconds() {
        // At the start the countdown shows a full day, and the cancel control is hidden while
        // keeping its space.
        assertEquals("24:00:00", clock());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.imgCancel).getVisibility());
        // One second of clock time takes one second off the countdown; three seconds in all reveal
        // the cancel control.
        idle(1000);
        assertEquals("23:59:59", clock());
        idle(2000);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.imgCancel).getVisibility());
    }

    @Test
    public void buyTryAndTrialBuyTheirPlansAndComingBackUnpaidShowsTheOverlayThenCloses() {
        assertEquals("NO_PAYMENT", MyPreferenceHelperAds.INSTANCE.getString(MyPreferenceHelperAds.PAY, intro));
        // Buy now sells the yearly plan, and coming back unpaid shows the overlay.
        buyAndComeBackUnpaid(R.id.lnBuyNow, "imagesearch.sub.yearly");
        assertEquals(View.VISIBLE, overlay());
        // The overlay's trial button sells the monthly plan, and returning unpaid hides the
        // overlay again.
        buyAndComeBackUnpaid(R.id.btnTrial, "imagesearch.sub.monthly");
        assertEquals(View.GONE, overlay());
        assertFalse(intro.isFinishing());
        // The 3-day free control also sells the monthly plan, and this third unpaid return
        // finishes the screen.
        buyAndComeBackUnpaid(R.id.ln3DayFree, "imagesearch.sub.monthly");
        assertTrue(intro.isFinishing());
        // Each control logs its own event, plus a _fail event for the unpaid return.
        assertTrue(events().containsAll(asList("sub1_1_buy", "sub1_1_buy_fail", "sub1_new_try2",
                "sub1_new_try2_fail", "sub1_1_try", "sub1_1_try_fail")));
    }

    @Test
    public void backShowsTheOverlayThenOpensMainAndTheOverlaysCancelCloses() {
        // The first Back shows the overlay instead of leaving.
        intro.onBackPressed();
        assertEquals(View.VISIBLE, overlay());
        assertNull(shadowOf(intro).getNextStartedActivity());
        // A second Back opens MainActivity and finishes the screen.
        intro.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A new screen is needed because the first one is finishing; the overlay's cancel finishes
        // it too.
        SubscripActivity again = Robolectric.setupActivity(SubscripActivity.class);
        again.findViewById(R.id.text_cancel_2).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void anAlreadyPaidUserLeavesAtOnce() {
        // The payment flag is written through this screen and read by the next one, which finishes
        // during setup.
        MyPreferenceHelperAds.INSTANCE.setString(intro, MyPreferenceHelperAds.PAY, "ALREADY_PAYMENT");
        assertTrue(Robolectric.setupActivity(SubscripActivity.class).isFinishing());
    }
}
