package com.cysatix.imagesearch.ads.util

import android.content.Context
import android.content.SharedPreferences

/** The app's ad and subscription values, in one preference file kept across restarts. */
object MyPreferenceHelperAds {
    /** "ALREADY_PAYMENT" or "NO_PAYMENT"; unset until known. */
    const val PAY = "PAY"
    const val notifiSub = "notifiSub"
    /** The last subscription control tapped on the intro screen. */
    const val checkClickPay = "checkClickPay"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("my_preference_ads", Context.MODE_PRIVATE)

    fun getIntValue(key: String, context: Context): Int = prefs(context).getInt(key, 0)

    fun putIntValue(key: String, value: Int, context: Context) = prefs(context).edit().putInt(key, value).apply()

    fun getBooleanValue(key: String, context: Context): Boolean = prefs(context).getBoolean(key, false)

    fun getString(key: String, context: Context): String? = prefs(context).getString(key, null)

    fun setString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()
}
