/*
 * Colours an activity's status bar and sets whether its icons are dark or light. It does nothing
 * below Lollipop, and changes the icon tone only from Marshmallow on.
 */
package com.cysatix.imagesearch.helper

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

object Utils {
    /** Light: a light status bar with dark icons; Dark: the system's light icons. */
    enum class StatusBarState { Light, Dark }

    fun setStatusBarColor(activity: Activity, color: Int, state: StatusBarState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        // statusBarColor has an effect only when the window draws the system bar backgrounds
        // itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = if (state == StatusBarState.Light) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clears just the light-status-bar bit and keeps every other visibility flag as it
                // was.
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
