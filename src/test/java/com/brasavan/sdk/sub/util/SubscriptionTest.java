/*
 * Robolectric tests of the subscription screen (IABActivity), its retention dialog
 * (IABDialogActivity), the banner helpers and the billing utilities. Each purchase test first
 * binds a billing service through TestSupport.billing with the plans on sale, then builds the
 * screen. The screen's price rows already exist right after setup, and answers that arrive later
 * are drained with idle(0) before asserting. Outcomes are read from toasts, the started-activity
 * queue and the analytics events that TestSupport.events collects from the log. A rise in the
 * count of successful inventory queries in the IMBA log shows that the screen asked billing again.
 */
package com.brasavan.sdk.sub.util;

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
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavan.sdk.sub.ui.ClickUtils;
import com.brasavan.sdk.sub.ui.IABActivity;
import com.brasavan.sdk.sub.ui.IABDialogActivity;
import com.brasavan.sdk.sub.view.Banner;
import com.brasavan.sdk.sub.view.BannerDisplayer;
import com.brasavan.sdk.sub.view.ScaleCenterTransformer;
import com.imagesearch.reverseimage.searchwithcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Purchase data for the yearly plan, with autoRenewing true, carrying no signature of its own;
     * tests pair it with a signature that fails verification or use it with none.
     */
    private static final String OWNED_YEARLY = "{\"productId\":\"imagesearch.sub.yearly\",\"autoRenewing\":true}";
    /**
     * MONTHLY's JSON has a single closing brace, so replace appends an original price of $3.99
     * against the $2.99 price: (3.99 − 2.99) / 3.99 ≈ 25.06%, which the monthly row shows as "25%
     * off".
     */
    private static final String MONTHLY_ON_SALE =
            MONTHLY.replace("}", ",\"original_price\":\"$3.99\",\"original_price_micros\":3990000}");

    /** ClickUtils keeps the last tap in a static field, which outlives a test: each test starts with none. */
    @Before
    public void noRecentTap() {
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", -1000L);
    }

    /**
     * A missing id under parent fails with NullPointerException, and a view that isn't a TextView
     * fails with ClassCastException, rather than with an assertion message.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Matches the message exactly. ShadowLog keeps every line logged during the test, including
     * the query made at setup, so callers compare counts before and after an action rather than
     * absolute values.
     */
    private static int successfulQueries() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMBA")) {
            if (item.msg.equals("Query inventory was successful.")) count++;
        }
        return count;
    }

    /** The drawable resource that a banner page was made from. */
    private static int page(Banner banner, int child) {
        // Asks Robolectric which resource the page's bitmap was decoded from; a page that isn't an
        // ImageView holding a BitmapDrawable fails with ClassCastException.
        return shadowOf((BitmapDrawable) ((ImageView) banner.getChildAt(child)).getDrawable()).getCreatedFromResId();
    }

    private static String lastEvent() {
        List<String> events = events();
        // Fails with IndexOutOfBoundsException when nothing has been logged, so it is only called
        // after an action that logs an event.
        return events.get(events.size() - 1);
    }

    @Test
    public void withNothingForSaleThePlaceholderPlanShowsAndBuyAsksForAPlan() throws Exception {
        // No plans on sale: the service answers with an empty product list.
        billing();
        IABActivity screen = Robolectric.setupActivity(IABActivity.class);
        LinearLayout prices = screen.findViewById(R.id.zimba_price_layout);
        // Even with nothing for sale, one row labelled Yearly is laid out, and the buy tap below
        // shows that it counts as no chosen plan.
        assertEquals(1, prices.getChildCount());
        assertEquals("Yearly", text(prices, R.id.zimba_tv_price));
        assertEquals(4, ((Banner) screen.findViewById(R.id.zimba_sub_banner)).getAdapter().getCount());
        RecyclerView features = screen.findViewById(R.id.zimba_premium_feature_recycler_view);
        assertEquals(4, features.getAdapter().getItemCount());
        screen.findViewById(R.id.zimba_buy_btn).performClick();
        assertEquals("No plan is chosen.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.zimba_close_iv).performClick();
        // Closing doesn't finish the screen here; it starts an activity for result with request
        // code 256, the same code that Back uses for the retention dialog in a later test.
        assertEquals(256, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void plansFromBillingWithTheYearlyChosenAndAPurchaseThatEndsUnpaid() throws Exception {
        // Rows follow the order in which the plans are given, monthly then yearly; the owned
        // yearly purchase carries a signature that fails verification.
        billing(MONTHLY_ON_SALE, YEARLY).addOwnedPurchase(OWNED_YEARLY, "bm90IHNpZ25lZA==");
        IABActivity screen = Robolectric.setupActivity(IABActivity.class);
        LinearLayout prices = screen.findViewById(R.id.zimba_price_layout);
        assertEquals(2, prices.getChildCount());
        View monthly = prices.getChildAt(0);
        View yearly = prices.getChildAt(1);
        // Before any tap, the yearly row is selected, enlarged by 1.24 and shows its corner badge.
        assertTrue(yearly.isSelected());
        assertEquals(1.24f, yearly.getScaleX(), 0.001f);
        assertEquals(View.VISIBLE, yearly.findViewById(R.id.zimba_iv_hot_corner).getVisibility());
        assertEquals("Yearly", text(yearly, R.id.zimba_tv_time));
        TextView buy = screen.findViewById(R.id.zimba_buy_btn);
        // The trial length comes from freeTrialPeriod: YEARLY's P1W gives 7 days, and MONTHLY's
        // P3D gives the 3 days shown after the monthly row is tapped.
        assertEquals("Start your 7-day free trial", buy.getText().toString());
        assertEquals("$19.99, Yearly, after the free trial. Cancel at any time in Google Play. Privacy Policy",
                text(screen.getWindow().getDecorView(), R.id.zimba_explain));

        assertEquals("25% off", text(monthly, R.id.zimba_tv_off_corner));

        // Selecting a row deselects the other and rewrites the buy button and the explanation from
        // that plan's trial, price and period.
        monthly.performClick();
        assertTrue(monthly.isSelected());
        assertFalse(yearly.isSelected());
        assertEquals("Start your 3-day free trial", buy.getText().toString());
        assertTrue(text(screen.getWindow().getDecorView(), R.id.zimba_explain).startsWith("$2.99, Monthly, after"));

        // A snapshot of the count, because setup already ran one successful query.
        int queries = successfulQueries();
        screen.findViewById(R.id.zimba_restore_tv).performClick();
        // The restore query's result is posted to the main looper; idle(0) runs it without
        // advancing the clock.
        idle(0);
        assertEquals(queries + 1, successfulQueries());

        // The owned yearly plan's signature doesn't verify, so it is not owned and the shorter plan may be bought.
        buy.performClick();
        // The purchase flow opens the purchase screen with the chosen plan's sku as its extra.
        assertEquals("imagesearch.sub.monthly", purchaseScreenSku());
        // A canceled result without data ends the flow as a failure and logs purchase_failed with
        // a result code.
        shadowOf(screen).callOnActivityResult(IABActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertTrue(lastEvent().startsWith("purchase_failed") && lastEvent().contains("result_code=-1005"));

        buy.performClick();
        Intent unsigned = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"imagesearch.sub.monthly\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "bm90IHNpZ25lZA==");
        // Returned purchase data whose signature fails verification is logged as a failed
        // purchase; the subscribed flag stays unset and the screen stays open.
        shadowOf(screen).callOnActivityResult(IABActivity.RC_REQUEST, Activity.RESULT_OK, unsigned);
        assertTrue(lastEvent().contains("result_code=-1003"));
        assertFalse(PremiumConfig.get(screen).isSubscribed());
        assertFalse(screen.isFinishing());

        // Google Play's broadcast queries the plans again: the rows are made again and the last one grows from its left edge.
        screen.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle(0);
        assertEquals(queries + 2, successfulQueries());
        // The row is fetched again because the broadcast rebuilt the rows and the earlier
        // reference points at a detached view.
        yearly = prices.getChildAt(1);
        yearly.performClick();
        assertEquals(0f, yearly.getPivotX(), 0f);
    }

    @Test
    public void theOwnedPlanAndShorterOnesAreRefusedAndOwningNeedsAKnownCertificate() throws Exception {
        billing();
        IABActivity screen = Robolectric.setupActivity(IABActivity.class);
        // The inventory is built by hand and passed straight to the query callback; this purchase
        // has no signature at all.
        Inventory inventory = new Inventory();
        inventory.addSkuDetails(new SkuDetails("subs", MONTHLY));
        inventory.addSkuDetails(new SkuDetails("subs", YEARLY));
        inventory.addPurchase(new Purchase("subs", OWNED_YEARLY));
        screen.OnQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
        idle(0);
        // The owned purchase alone doesn't set the subscribed flag.
        assertFalse(PremiumConfig.get(screen).isSubscribed());

        // The yearly row is still preselected and matches the owned sku, so buying is refused with
        // a toast.
        screen.findViewById(R.id.zimba_buy_btn).performClick();
        assertEquals("You already have this plan.", ShadowToast.getTextOfLatestToast());
        ((LinearLayout) screen.findViewById(R.id.zimba_price_layout)).getChildAt(0).performClick();
        screen.findViewById(R.id.zimba_buy_btn).performClick();
        assertEquals("You can't change to a shorter plan.", ShadowToast.getTextOfLatestToast());
        // Neither refusal opened a purchase screen.
        assertNull(purchaseScreenSku());
    }

    @Test
    public void backOpensTheRetentionDialogWithTheDearestPlanAndItsCloseEndsBoth() throws Exception {
        billing(MONTHLY, YEARLY);
        IABActivity screen = Robolectric.setupActivity(IABActivity.class);
        // Back doesn't finish the screen; it starts the retention dialog for result.
        screen.onBackPressed();
        ShadowActivity.IntentForResult retention = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(256, retention.requestCode);
        assertEquals(IABDialogActivity.class.getName(), retention.intent.getComponent().getClassName());

        // The dialog is built from the very intent that the screen sent, and it offers the yearly
        // plan, the dearer of the two.
        IABDialogActivity dialog = Robolectric.buildActivity(IABDialogActivity.class, retention.intent).setup().get();
        View content = dialog.getWindow().getDecorView();
        assertEquals("Start your 7-day free trial", text(content, R.id.zimba_quit_buy_btn));
        assertTrue(text(content, R.id.zimba_quit_explain).startsWith("$19.99, Yearly"));
        dialog.findViewById(R.id.zimba_dialog_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
        // Handing the dialog's RESULT_OK back to the screen makes the screen finish as well.
        shadowOf(screen).receiveResult(retention.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerDisplayerBindsDrawablesIntoTheBannerFoundByIdInPlaceOfItsPages() {
        IABActivity screen = Robolectric.setupActivity(IABActivity.class);
        // The banner is looked up by its resource name rather than its id.
        BannerDisplayer displayer = new BannerDisplayer(screen, "zimba_sub_banner");
        // Binding two drawables replaces the four pages the banner had before.
        displayer.bindData(asList(R.drawable.zimba_premium_sub_banner4, R.drawable.zimba_premium_sub_banner3));
        Banner banner = screen.findViewById(R.id.zimba_sub_banner);
        assertEquals(2, banner.getAdapter().getCount());
        // The new pages are created on the next looper pass, and they are compared as a set so the
        // check doesn't depend on which child holds which page.
        idle(0);
        assertEquals(new HashSet<>(asList(R.drawable.zimba_premium_sub_banner4, R.drawable.zimba_premium_sub_banner3)),
                new HashSet<>(asList(page(banner, 0), page(banner, 1))));
        View page = banner.getChildAt(0);
        ScaleCenterTransformer transformer = new ScaleCenterTransformer();
        // Half a page from centre scales the page to 0.925; two pages away scales it to 0.85 and
        // pivots it on its left edge (pivot x 0).
        transformer.transformPage(page, -0.5f);
        assertEquals(0.925f, page.getScaleX(), 0.001f);
        transformer.transformPage(page, 2f);
        assertEquals(0.85f, page.getScaleY(), 0.001f);
        assertEquals(0f, page.getPivotX(), 0f);
        // After the looper runs, an empty list leaves the banner with no children.
        displayer.bindData(asList());
        idle(0);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void periodsCountInDaysAndTheAutoRenewingPlanIsTheOwnedOne() throws Exception {
        // P1W2D is one week plus two days, 7 + 2 = 9 days; a string without the leading P gives 0.
        assertEquals(9, BillingUtils.getFreeTrialPeriod("P1W2D"));
        assertEquals(0, BillingUtils.getFreeTrialPeriod("1W"));
        // Longer periods compare as larger: a year beats six months, and six months beat one
        // month.
        assertTrue(SkuDetails.getSubPeriod("P1Y") > SkuDetails.getSubPeriod("P6M"));
        assertTrue(SkuDetails.getSubPeriod("P6M") > SkuDetails.getSubPeriod("P1M"));
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("subs", "{\"productId\":\"imagesearch.sub.monthly\"}"));
        inventory.addPurchase(new Purchase("subs", OWNED_YEARLY));
        // Of the two owned subscriptions, only the yearly one has autoRenewing true. It is the one
        // reported as owned, and the monthly one is left out of the auto-renewing list.
        assertEquals("imagesearch.sub.yearly", BillingUtils.getOwnedSubsSku(inventory));
        assertEquals(asList("imagesearch.sub.yearly"), BillingUtils.getAutoRenewOwnedSkus(inventory));
        // The percent saved: (9990000 − 7990000) / 9990000 ≈ 0.2002, shown as "20".
        assertEquals("20", IABActivity.getPercent(7990000, 9990000));
    }
}
