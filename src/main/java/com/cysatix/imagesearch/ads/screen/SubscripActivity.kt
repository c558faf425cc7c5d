/*
 * Shows a subscription offer screen with a daily countdown and starts purchases through an
 * IabHelper. It records which offer the user tapped in the checkClickPay preference. onCreate
 * builds the helper, wires the buttons to onClick and starts two timers, and onClick writes the
 * tag and calls ConstantsAds.buySubscription. When the screen returns to the foreground, onResume
 * compares the PAY preference with that tag, logs a success or failure event and resets the tag to
 * "fail". The check flag splits closing into two steps: the first shows the bg_intro2 overlay and
 * the second leaves.
 */
package com.cysatix.imagesearch.ads.screen

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.cysatix.imagesearch.MainActivity
import com.cysatix.imagesearch.ads.FbConfigs
import com.cysatix.imagesearch.ads.util.ConstantsAds
import com.brasavan.sdk.sub.util.IabHelper
import com.cysatix.imagesearch.ads.util.MyPreferenceHelperAds
import com.imagesearch.reverseimage.searchwithcamera.R
import kotlinx.android.synthetic.main.activity_intro.*

@SuppressLint("Registered")
class SubscripActivity : AppCompatActivity(), View.OnClickListener {
    // Created in onCreate; the purchase clicks and onActivityResult rely on it being set.
    private var mHelper: IabHelper? = null
    // Milliseconds left on the displayed countdown, starting at 86,400,000 (24 hours); the second
    // timer lowers it by 1000 on each tick.
    var time = 24 * 60 * 60 * 1000
    // Stays false until a first dismissal attempt shows the bg_intro2 overlay; cancel, back and a
    // failed purchase all set it, and only a later attempt leaves.
    var check = false
    var checkClick = false

    override
    fun onClick(v: View?) {
        // Either cancel text closes at once, while imgCancel and back first go through the overlay
        // step.
        if (v?.id == R.id.text_cancel || v?.id == R.id.text_cancel_2) {
            val bundle = Bundle()
            bundle.putString("closeMain2", "clickCloseMain2")
            ConstantsAds.putEvent("ClickCloseMain2", this)
            MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "fail")
            finish()
        } else if (v?.id == R.id.imgCancel) {
            // The first tap shows the overlay and a second tap finishes; the preference is set to
            // "fail" either way.
            if (!check) {
                check = true
                bg_intro2.visibility = View.VISIBLE
            } else {
                finish()
            }
            MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "fail")
        } else if (v?.id == R.id.lnBuyNow) {
            checkClick = false
            // The product id comes from the remote config key "key_paid"; onResume later matches
            // the tag written below to name the result event.
            ConstantsAds.buySubscription(this, mHelper!!, FbConfigs.getInstance().config.getString("key_paid"))
            ConstantsAds.putEvent("sub1_1_buy", this)
            MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "sub1_1_buy")
        } else if (v?.id == R.id.ln3DayFree) {
            // Same flow as the buy button but with the "key_free" product and the "sub1_1_try"
            // tag.
            checkClick = true
            ConstantsAds.buySubscription(this, mHelper!!, FbConfigs.getInstance().config.getString("key_free"))
            ConstantsAds.putEvent("sub1_1_try", this)
            MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "sub1_1_try")
        } else if (v?.id == R.id.bg_intro2) {
            // Clicks on the overlay background are consumed without action
        } else if (v?.id == R.id.btnTrial) {
            // Uses the same "key_free" product as ln3DayFree but its own tag, so onResume logs it
            // separately.
            ConstantsAds.putEvent("sub1_new_try2", this)
            MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "sub1_new_try2")

            ConstantsAds.buySubscription(this, mHelper!!, FbConfigs.getInstance().config.getString("key_free"))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "sub")
        // Keeps imgCancel hidden for the first three seconds, then shows it.
        object : CountDownTimer(3000, 1000) {
            override fun onFinish() {
                imgCancel.visibility = View.VISIBLE
            }

            override fun onTick(millisUntilFinished: Long) {
                imgCancel.visibility = View.INVISIBLE
            }

        }.start()
        mHelper = IabHelper(
            this,
            "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        )
        // If initSubscription returns true, the screen finishes before any listener is set.
        if (ConstantsAds.initSubscription(this, mHelper!!)) {
            finish()
        }
        imgCancel.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lnBuyNow).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ln3DayFree).setOnClickListener(this)
        val textCancel = text_cancel
        // Adds the underline flag while keeping the existing paint flags.
        textCancel.paintFlags = textCancel.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.text_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.text_cancel_2).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.bg_intro2).setOnClickListener(this)

        findViewById<ImageButton>(R.id.btnTrial).setOnClickListener(this)

        scrolling_background.stop()
        scrolling_background.start();

        // Fills the hour, minute and second fields with 24:00:00 before the first timer tick.
        showTime(24 * 60 * 60 * 1000L)

        object : CountDownTimer(time.toLong(), 1000) {
            override fun onFinish() {

            }

            // Each tick shows the current time value and then takes one second off, so the first
            // tick shows 24:00:00 and the next 23:59:59.
            override fun onTick(millisUntilFinished: Long) {
                showTime(time.toLong())
                time -= 1000
            }

        }.start()
    }


    // Splits milliseconds by repeated division and subtraction: 3,723,000 gives 1 hour, then
    // 123,000 gives 2 minutes, and 3,000 is left for 3 seconds, shown as 01, 02 and 03.
    private fun showTime(_time: Long) {
        val hour = _time / (1000 * 60 * 60)
        var time = _time - (hour * 60 * 60 * 1000)
        val minute = time / (1000 * 60)
        time -= minute * 60 * 1000
        val second = time / 1000

        // Values under 10 get a leading zero, so each field shows two digits.
        if (hour < 10) {

            findViewById<TextView>(R.id.txtHour).text = "0$hour"
        } else {
            findViewById<TextView>(R.id.txtHour).text = hour.toString()
        }
        if (minute < 10) {
            findViewById<TextView>(R.id.txtMinute).text = "0$minute"
        } else {

            findViewById<TextView>(R.id.txtMinute).text = minute.toString()
        }

        if (second < 10) {
            findViewById<TextView>(R.id.txtSecond).text = "0$second"
        } else {
            findViewById<TextView>(R.id.txtSecond).text = second.toString()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return
        // The helper sees the result first; only a result it does not handle goes to the default
        // handling.
        if (!mHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Unlike imgCancel, the second back press also opens MainActivity before finishing.
        if (!check) {
            check = true
            bg_intro2.visibility = View.VISIBLE
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "fail")


    }

    override fun onResume() {
        super.onResume()
        // Nothing is logged while PAY is unset; otherwise a value ending in "NO_PAYMENT" counts as
        // a failure for the tapped offer, and any other value counts as a success.
        if (MyPreferenceHelperAds.getString(MyPreferenceHelperAds.PAY, this@SubscripActivity) != null) {
            if (MyPreferenceHelperAds.getString(MyPreferenceHelperAds.PAY, this@SubscripActivity)!!.endsWith("NO_PAYMENT")) {
                if (MyPreferenceHelperAds.getString(MyPreferenceHelperAds.checkClickPay, this) == "sub1_1_buy") {
                    ConstantsAds.putEvent("sub1_1_buy_fail", this)
                    // A failed buy or 3-day trial shares the check flag with the close paths:
                    // overlay first, finish later.
                    if (!check) {
                        check = true
                        bg_intro2.visibility = View.VISIBLE
                    } else {
                        finish()
                    }

                } else if (MyPreferenceHelperAds.getString(MyPreferenceHelperAds.checkClickPay, this) == "sub1_1_try") {
                    ConstantsAds.putEvent("sub1_1_try_fail", this)
                    if (!check) {
                        check = true
                        bg_intro2.visibility = View.VISIBLE
                    } else {
                        finish()
                    }

                } else if (MyPreferenceHelperAds.getString(MyPreferenceHelperAds.checkClickPay, this) == "sub1_new_try2") {
                    ConstantsAds.putEvent("sub1_new_try2_fail", this)
                    // A failed trial started from the overlay's own button hides the overlay
                    // instead of closing.
                    bg_intro2.visibility = View.GONE
                }
            } else {
                // A successful buy or 3-day trial sets PAY to "ALREADY_PAYMENT"; the overlay trial
                // only logs its event.
                if (MyPreferenceHelperAds.getString(MyPreferenceHelperAds.checkClickPay, this) == "sub1_1_buy") {
                    MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.PAY, "ALREADY_PAYMENT")
                    ConstantsAds.putEvent("sub1_1_buy_success", this)
                } else if (MyPreferenceHelperAds.getString(MyPreferenceHelperAds.checkClickPay, this) == "sub1_1_try") {
                    MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.PAY, "ALREADY_PAYMENT")
                    ConstantsAds.putEvent("sub1_1_try_success", this)
                } else if (MyPreferenceHelperAds.getString(MyPreferenceHelperAds.checkClickPay, this) == "sub1_new_try2") {
                    ConstantsAds.putEvent("sub1_new_try2_success", this)
                }
                // Any PAY value that does not mark a failure closes the screen, even when the tag
                // matches no offer.
                finish()
            }

        }
        // Because the tag is reset here, a later resume without a new tap logs no event; the first
        // resume also replaces the "sub" value written in onCreate.
        MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "fail")

    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaves "Sub" as the tag after the screen is destroyed.
        MyPreferenceHelperAds.setString(this, MyPreferenceHelperAds.checkClickPay, "Sub")

    }


}
