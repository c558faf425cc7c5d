package com.cysatix.imagesearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: the billing stand-in where a device has Google Play, the clock, the analytics log. */
public final class TestSupport {
    public static final String MONTHLY = plan("imagesearch.sub.monthly", "$2.99", 2990000, "P1M", "P3D");
    public static final String YEARLY = plan("imagesearch.sub.yearly", "$19.99", 19990000, "P1Y", "P1W");

    private static String plan(String sku, String price, long micros, String period, String trial) {
        return "{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price + "\",\"price_amount_micros\":"
                + micros + ",\"subscriptionPeriod\":\"" + period + "\",\"freeTrialPeriod\":\"" + trial + "\"}";
    }

    /** Binds the billing stand-in, selling the given plans, as Google Play answers on a device. */
    public static PlayBillingService billing(String... plans) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingService service = new PlayBillingService(app);
        for (String plan : plans) service.addProduct(plan);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        return service;
    }

    /** The plan on the purchase screen that the last purchase flow opened, or null when none opened. */
    public static String purchaseScreenSku() {
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return screen == null ? null : screen.getStringExtra("sku");
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The analytics events logged so far, each as "name key=value ...". */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) events.add(item.msg.replace("Logging event: ", ""));
        return events;
    }
}
