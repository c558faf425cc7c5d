/*
 * Main single-activity screen hosting a Navigation graph; on each creation it counts launches, may
 * show a rate dialog and mark the payment flag by device country, then, based on that stored flag,
 * schedules or cancels notification alarms and may open the subscription screen. The country
 * lookup must run before the flag is read, because a matching country overwrites the flag within
 * the same onCreate. Back presses on three known destinations are handed to the hosted fragment
 * instead of the default back stack.
 */
package com.cysatix.imagesearch

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager

import androidx.navigation.Navigation

import com.cysatix.imagesearch.ads.AlarmRelaxReceiver
import com.cysatix.imagesearch.ads.dialog.RateDialog
import com.cysatix.imagesearch.ads.util.MyPreferenceHelperAds
import com.cysatix.imagesearch.helper.Utils
import com.cysatix.imagesearch.ui.edit.EditFragment
import com.cysatix.imagesearch.ui.history.HistoryFragment
import com.cysatix.imagesearch.ui.search.SearchFragment
import com.brasavan.sdk.sub.ui.IABActivity

import java.util.Calendar

class MainActivity : AppCompatActivity() {
    internal var countryRate = ""
    /**
     * Splitting the empty initial string leaves one empty element that dropLastWhile removes, so
     * this starts as an empty array until onCreate rebuilds it.
     */
    internal var countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    internal var count: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Utils.setStatusBarColor(this, Color.TRANSPARENT, Utils.StatusBarState.Light)
        countryRate = "ng,bd,pk,id,my,mm,eg,ph,ir,kh"
        countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The stored counter is incremented and saved on every onCreate, including activity
        // recreation, so it counts creations rather than distinct app starts.
        count = MyPreferenceHelperAds.getIntValue("count", this)
        count++
        MyPreferenceHelperAds.putIntValue("count", count, this)
        // The listed codes are distinct, so at most one iteration matches; a match forces the PAY
        // flag to "ALREADY_PAYMENT" on every launch.
        for (i in countryCheck) {
            if (getDeviceCountryCode(this) == i) {
                // The counter was already saved after incrementing, so the dialog shows while the
                // stored value is 1, 2 or 3.
                if (MyPreferenceHelperAds.getIntValue("count", this) <= 3) {
                    RateDialog(this).show()
                }
                MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.PAY, "ALREADY_PAYMENT")
            }
        }

        val timeFrag = MyPreferenceHelperAds.getString(MyPreferenceHelperAds.PAY, this)
        // A missing flag is treated the same as "NO_PAYMENT": both schedule the reminder alarm and
        // start the subscription screen.
        if (timeFrag != null) {
            if (timeFrag.equals("NO_PAYMENT", ignoreCase = true)) {
                setNotify()
                IABActivity.startIfNotSubs(this, "main", "")
            } else {
                // This rebuilds the same broadcast as setNotify (request code 0, same receiver;
                // extras do not affect PendingIntent matching), so the cancel removes that alarm.
                val pendingIntent = PendingIntent.getBroadcast(
                        this, 0,
                        Intent(this, AlarmRelaxReceiver::class.java), 0
                )
                val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                manager.cancel(pendingIntent)
            }
        } else {
            setNotify()
            IABActivity.startIfNotSubs(this, "main", "")
        }
        // Runs whatever the payment flag is; its request code 1 keeps it separate from the alarm
        // cancelled above.
        resetCLick()
    }

    /**
     * Tries SIM country, then network country (skipped on CDMA phones), then the first configured
     * locale, and accepts a value only if it has exactly two characters; for example a SIM value
     * "PK" returns "pk". If every source fails, "us" is returned.
     */
    private fun getDeviceCountryCode(context: Context): String {
        var countryCode: String?
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // querySIM country
        if (null != tm) {
            countryCode = tm.simCountryIso
            if (null != countryCode && 2 == countryCode.length) {
                return countryCode.toLowerCase()
            }
            if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = tm.networkCountryIso
                if (null != countryCode && 2 == countryCode.length) {
                    return countryCode.toLowerCase()
                }
            }
        }

        // system country
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countryCode = context.resources.configuration.locales.get(0).country
            if (null != countryCode && 2 == countryCode.length) {
                return countryCode.toLowerCase()
            }
        } else {
            countryCode = context.resources.configuration.locale.country
            if (null != countryCode && 2 == countryCode.length) {
                return countryCode.toLowerCase()
            }
        }

        // return default
        return "us"
    }

    /**
     * Up navigation is delegated to the NavController of the nav host.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        return navController.navigateUp()
    }

    /**
     * Schedules a repeating 19:00:00 broadcast only while the notifiSub preference is false;
     * milliseconds are left at the current value.
     */
    private fun setNotify() {
        val alarmIntent = Intent(this, AlarmRelaxReceiver::class.java)

        val calendar = Calendar.getInstance()
        val calendarCurrent = Calendar.getInstance()
        if (!MyPreferenceHelperAds.getBooleanValue(MyPreferenceHelperAds.notifiSub, this)) {
            alarmIntent.putExtra("count", 3)
            alarmIntent.putExtra("type", "notiSub")
            val pendingIntentRelax = PendingIntent.getBroadcast(this, 0, alarmIntent, 0)
            val managerRelax = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val hour_relax = 19
            val minute_relax = 0
            val second_relax = 0
            calendar.set(Calendar.HOUR_OF_DAY, hour_relax)
            calendar.set(Calendar.MINUTE, minute_relax)
            calendar.set(Calendar.SECOND, second_relax)
            val timeRelax = calendar.timeInMillis
            // If 19:00 today is still ahead, it fires daily from today; if it has passed (say it
            // is 20:30), the first run moves to tomorrow at 19:00 and the interval becomes three
            // days instead of one.
            if (timeRelax >= calendarCurrent.timeInMillis) {
                // RTC alarms do not wake the device; they are delivered when it is next awake.
                managerRelax.setRepeating(AlarmManager.RTC, timeRelax, AlarmManager.INTERVAL_DAY, pendingIntentRelax)
            } else {
                calendar.add(Calendar.DATE, 1)
                managerRelax.setRepeating(AlarmManager.RTC, calendar.timeInMillis, AlarmManager.INTERVAL_DAY * 3, pendingIntentRelax)
            }
        }
    }

    /**
     * Same pattern as setNotify but targets 00:05:00 with type "reset" and repeats daily in both
     * branches; at 10:00 the first run is tomorrow at 00:05.
     */
    private fun resetCLick() {
        val alarmIntent = Intent(this@MainActivity, AlarmRelaxReceiver::class.java)

        val calendar = Calendar.getInstance()
        val calendarCurrent = Calendar.getInstance()
        if (!MyPreferenceHelperAds.getBooleanValue(MyPreferenceHelperAds.notifiSub, this)) {
            alarmIntent.putExtra("count", 3)
            alarmIntent.putExtra("type", "reset")
            val pendingIntentRelax = PendingIntent.getBroadcast(this, 1, alarmIntent, 0)
            val managerRelax = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val hour_relax = 0
            val minute_relax = 5
            val second_relax = 0
            calendar.set(Calendar.HOUR_OF_DAY, hour_relax)
            calendar.set(Calendar.MINUTE, minute_relax)
            calendar.set(Calendar.SECOND, second_relax)
            val timeRelax = calendar.timeInMillis
            if (timeRelax >= calendarCurrent.timeInMillis) {
                managerRelax.setRepeating(AlarmManager.RTC, timeRelax, AlarmManager.INTERVAL_DAY, pendingIntentRelax)
            } else {
                calendar.add(Calendar.DATE, 1)
                managerRelax.setRepeating(AlarmManager.RTC, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntentRelax)
            }
        }
    }


    /**
     * For the three listed destinations the back press is handled entirely by the fragment, and
     * super is not called; the non-null assertions and casts throw if the host has no current
     * destination or primary fragment, or if the fragment type does not match its destination id.
     */
    override fun onBackPressed() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        val destination = navController.currentDestination!!
        val currentId = destination.id
        val fm = supportFragmentManager
        val navHostFragment = fm.findFragmentById(R.id.nav_host_fragment)
        val cfm = navHostFragment!!.childFragmentManager
        val myFragment = cfm.primaryNavigationFragment!!
        when (currentId) {
            R.id.searchFragment -> {
                val fragment = myFragment as SearchFragment
                fragment.SearchHandler().onBackPress()
            }
            R.id.editFragment -> {
                val fragmentEditor = myFragment as EditFragment
                fragmentEditor.EditHandler().onClickBack()
            }
            R.id.historyFragment -> {
                val fragmentHis = myFragment as HistoryFragment
                fragmentHis.HistoryHandler().onClickCancel()
            }
            else -> super.onBackPressed()
        }

    }
}
