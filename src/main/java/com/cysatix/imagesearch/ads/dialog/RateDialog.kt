/*
 * Shows a rating bar and, on the first rating the user sets, opens this app's store page and
 * closes itself.
 */
package com.cysatix.imagesearch.ads.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RatingBar
import com.cysatix.imagesearch.R

/** Asks for a rating; rating opens the app's page in the store. */
class RateDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rate)
        // fromUser filters out changes made from code, so only a touch or key press leads to the
        // store.
        findViewById<RatingBar>(R.id.rating_bar).setOnRatingBarChangeListener { _, _, fromUser ->
            if (fromUser) {
                openStorePage()
                dismiss()
            }
        }
    }

    private fun openStorePage() {
        val id = context.packageName
        // The market scheme needs a store app; where none handles it, the
        // ActivityNotFoundException branch opens the same page on the store's website instead.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
