package com.cysatix.imagesearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.brasavan.sdk.app.EULAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app under Robolectric as a device would: the Application, then the launcher activity, then each
 * activity that the one on screen starts, running the main looper so that timers fire. The splash's Continue is
 * tapped once, as a first-time user would. Each screen reached is printed: its activity, then the texts that its shown
 * text views hold, in view order. Google Play's billing service is the stand-in from stubs/, with nothing for sale.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"),
                new PlayBillingService(RuntimeEnvironment.getApplication()));
        Intent next = new Intent(RuntimeEnvironment.getApplication(), EULAActivity.class);
        for (int n = 1; next != null; n++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Screen " + n + ": " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            if (n == 1) activity.findViewById(activity.getResources().getIdentifier("zimba_btn_continue", "id", activity.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
