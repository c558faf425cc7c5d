/*
 * Robolectric tests of MainActivity's launch, navigation and rating flows. Each test runs in a
 * fresh application, so the launch counter, the payment flag, the alarms and the queue of started
 * activities all begin empty. Robolectric.setupActivity runs a full launch, which on an unpaid
 * first launch sets the notiSub and reset alarms and opens IABActivity. The helpers name scheduled
 * alarms by the type extra of their saved intents and pop started activities off the queue.
 * Several tests pop that IABActivity start first, so later assertions see the activity they are
 * about.
 */
package com.cysatix.imagesearch;

import static com.cysatix.imagesearch.TestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.brasavan.sdk.sub.ui.IABActivity;
import com.cysatix.imagesearch.ads.dialog.RateDialog;
import com.cysatix.imagesearch.ads.screen.SubscripActivity;
import com.cysatix.imagesearch.ads.util.MyPreferenceHelperAds;
import com.cysatix.imagesearch.ui.search.SearchFragment;
import com.google.firebase.FirebaseApp;
import com.imagesearch.reverseimage.searchwithcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These are the alarms still scheduled; an alarm set again with an equal PendingIntent
     * replaces the earlier one.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Names each alarm by the type extra of the intent that its PendingIntent wraps, in the order
     * the alarms were scheduled.
     */
    private List<String> alarmTypes() {
        List<String> types = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            types.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"));
        }
        return types;
    }

    private static String nextStarted(android.app.Activity activity) {
        // Each call consumes one entry from the queue and gives null once the queue is empty.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theAppStartsOnTheSearchScreenWhoseEnginesOpenTheirAddress() {
        // FirebaseApp is already initialized with the test application before any activity is
        // created.
        assertEquals(app, FirebaseApp.getInstance().getApplicationContext());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView engines = main.findViewById(R.id.list_engines);
        assertEquals(4, engines.getAdapter().getCount());
        assertEquals("Google Images", engines.getAdapter().getItem(0));
        shadowOf(main).getNextStartedActivity(); // the subscription screen that an unpaid launch opens
        // Clicks position 1, whose engine opens Bing's visual search page as an ACTION_VIEW
        // intent.
        engines.performItemClick(engines.getChildAt(1), 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.bing.com/visualsearch", open.getDataString());
    }

    @Test
    public void theFirstUnpaidLaunchSetsBothAlarmsAndOpensTheSubscriptionScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first launch leaves the launch counter, stored under count, at 1.
        assertEquals(1, MyPreferenceHelperAds.INSTANCE.getIntValue("count", main));
        // Both alarms are set, in this order.
        assertEquals(asList("notiSub", "reset"), alarmTypes());
        assertEquals(IABActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void inAListedCountryTheRateDialogShowsUntilTheThirdLaunchAndTheAppCountsAsPaid() {
        // The first launch happens before any country is set, and it still opens the subscription
        // screen.
        assertEquals(IABActivity.class.getName(), nextStarted(Robolectric.setupActivity(MainActivity.class)));
        // From here on, the SIM reports the country code PK.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("PK");
        for (int launch = 2; launch <= 4; launch++) {
            assertNull(nextStarted(Robolectric.setupActivity(MainActivity.class)));
        }
        // Across the four launches two dialogs were shown, and the last one is a RateDialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        // These launches also store the payment flag as paid, and only the reset alarm remains:
        // the notiSub alarm from the first launch is no longer scheduled.
        assertEquals("ALREADY_PAYMENT", MyPreferenceHelperAds.INSTANCE.getString(MyPreferenceHelperAds.PAY, app));
        assertEquals(asList("reset"), alarmTypes());
    }

    @Test
    public void backOnEditOrHistoryReturnsToSearchAndBackOnSearchCloses() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNull(main.findViewById(R.id.btn_back));
        // The controller is kept on the navigation host's view; navigate replaces the shown
        // fragment and records the destination.
        NavController navigation = Navigation.findNavController(main, R.id.nav_host_fragment);
        navigation.navigate(R.id.editFragment);
        assertEquals(R.id.editFragment, navigation.getCurrentDestination().getId());
        // Back is taken by the navigation host first, which returns from edit to search.
        main.onBackPressed();
        assertEquals(R.id.searchFragment, navigation.getCurrentDestination().getId());
        navigation.navigate(R.id.historyFragment);
        // History's cancel button also returns to search.
        main.findViewById(R.id.btn_cancel).performClick();
        assertEquals(R.id.searchFragment, navigation.getCurrentDestination().getId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment() instanceof SearchFragment);
        assertFalse(main.isFinishing());
        // At the start destination there is nothing to go back to, so Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingOpensTheAppsStorePage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Consumes the launch's subscription-screen start so that the next queued activity is the
        // store page.
        assertEquals(IABActivity.class.getName(), nextStarted(main));
        RateDialog dialog = new RateDialog(main);
        dialog.show();
        RatingBar stars = dialog.findViewById(R.id.rating_bar);
        // The listener is called directly with fromUser true, as a user's tap would call it;
        // RatingBar.setRating reports fromUser as false.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        // A five-star rating opens the store page for this app's package and dismisses the dialog.
        assertEquals("market://details?id=com.imagesearch.reverseimage.searchwithcamera",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSubscriptionAlarmNotifiesWithTheIntroScreenAndTheResetAlarmClearsTheCount() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // Fires every scheduled alarm, both notiSub and reset; idle(0) then delivers the
        // broadcasts they send.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) alarm.operation.send();
        idle(0);
        // The reset alarm brought the launch count from 1 back to 0.
        assertEquals(0, MyPreferenceHelperAds.INSTANCE.getIntValue("count", app));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Tapping the notification that the alarm posted opens SubscripActivity, and the start is
        // recorded on the application.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        assertEquals(SubscripActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
