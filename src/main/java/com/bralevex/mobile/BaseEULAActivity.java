/*
 * Runs a launch screen that asks once for agreement, then shows one ad before opening the main
 * screen. onCreate binds views, checks the stored acceptance and starts loading a native and an
 * interstitial ad through AdManager, configured by the subclass. After acceptance, waitForAd waits
 * five seconds and nextStep shows the preferred ad type, falls back to the other, or moves on. The
 * screen is left through startMainActivity: via onResume after an interstitial, or via the skip
 * controls after a native ad.
 */
package com.bralevex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevex.boom.Boom;

public abstract class BaseEULAActivity extends Activity {
    private Button btnContinue;
    private TextView txtAgree;
    private View splashView;
    private ViewGroup splashAdView;
    private ProgressBar loading;
    private TextView txtSkipAds;
    private View btnSkip;
    private TextView txtCountDown;
    protected SharedPreferences eula;
    protected AdManagerOptions adManagerOptions;
    protected AdManager adManager;
    private ViewGroup nativeAdContainer;
    protected Boom boom;
    /**
     * Set by showInter and read in onResume, so returning from the full-screen ad continues to the
     * main activity.
     */
    private boolean isInterAdShowed;
    /**
     * Set by the ad listener so that returning from a clicked ad also continues.
     */
    private boolean isInterAdClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boom = Boom.bind(this, "zimba_eula_activity");

        eula = getSharedPreferences("app_eula", MODE_PRIVATE);
        splashAdView = boom.findViewById("zimba_splash_ad_view");
        nativeAdContainer = boom.findViewById("zimba_container_ad_view");
        splashView = boom.findViewById("zimba_splash_view");
        // initView may already schedule waitForAd here, before adManager exists; nextStep runs
        // five seconds later, after adManager is assigned below, and falls back to the main
        // activity if it is null.
        initView();

        adManagerOptions = initAdManagerOptions();
        adManager = new AdManager(this, adManagerOptions);
        adManager.requestNativeAd(nativeAdContainer);
        adManager.requestInterAd();
        adManager.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                isInterAdClicked = true;
            }

        });
    }

    /**
     * Called once in onCreate; the options give nextStep its preferred ad type and
     * startMainActivity its target class, so a subclass must not return null.
     */
    protected abstract AdManagerOptions initAdManagerOptions();

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate has both flags false and does nothing. Clearing them
        // afterwards makes one ad trigger this only once.
        if (isInterAdShowed || isInterAdClicked) {
            startMainActivity();
        }
        isInterAdShowed = false;
        isInterAdClicked = false;
    }

    /**
     * Subclass hook: returning true makes nextStep skip both ads and go on after the wait.
     */
    protected boolean willSkipAd() {
        return false;
    }

    private void initView() {
        btnContinue = boom.findViewById("zimba_btn_continue");
        txtAgree = boom.findViewById("zimba_txt_agree");
        loading = boom.findViewById("zimba_loading_bar");
        txtCountDown = boom.findViewById("zimba_txt_countdown");
        txtSkipAds = boom.findViewById("zimba_txt_skip_ads");
        btnSkip = boom.findViewById("zimba_btn_skip");

        loading.setVisibility(View.GONE);
        btnContinue.setVisibility(View.GONE);
        txtAgree.setVisibility(View.GONE);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });
        txtSkipAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });

        boolean isAccepted = eula.getBoolean("user_accept_eula", false);
        if (isAccepted) {
            waitForAd();
            return;
        }

        loading.setVisibility(View.GONE);
        btnContinue.setVisibility(View.VISIBLE);
        txtAgree.setVisibility(View.VISIBLE);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored first so the next launch takes the accepted branch; apply writes in the
                // background without blocking the click.
                eula.edit().putBoolean("user_accept_eula", true).apply();
                waitForAd();
            }
        });
        createTextLink();
    }

    private void waitForAd() {
        loading.setVisibility(View.VISIBLE);
        btnContinue.setVisibility(View.GONE);
        txtAgree.setVisibility(View.GONE);

        // Fixed 5000 ms delay to give the ads time to load before nextStep decides. With no
        // argument, the Handler posts to the looper of the calling thread, which is the UI thread
        // here. A splash already left through skip, or destroyed by a rotation, decides nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) nextStep();
            }
        }, 5000);
    }


    private void nextStep() {
        if (willSkipAd() || adManager == null) {
            startMainActivity();
            return;
        }

        // Example: with INTERSTITIAL preferred and only the native ad loaded, showInter returns
        // false and showNative shows it; with neither loaded, the main activity opens at once.
        if (AdManagerOptions.AdType.INTERSTITIAL == adManagerOptions.getPreferAdType()) {
            boolean isShow = showInter();
            if (!isShow) {
                isShow = showNative();
            }
            if (!isShow) {
                startMainActivity();
            }
        } else if (AdManagerOptions.AdType.NATIVE == adManagerOptions.getPreferAdType()) {
            boolean isShow = showNative();
            if (!isShow) {
                isShow = showInter();
            }
            if (!isShow) {
                startMainActivity();
            }
        }
    }


    private boolean showInter() {
        if (adManager != null && adManager.isInterAdLoaded()) {
            adManager.showInterAd();
            isInterAdShowed = true;
            return true;
        }
        return false;
    }

    private boolean showNative() {
        if (adManager != null && adManager.isNativeAdLoaded()) {
            // The skip controls stay hidden while the six-second countdown runs; nothing here
            // opens the main activity, so the user leaves through them once they reappear.
            splashView.setVisibility(View.GONE);
            splashAdView.setVisibility(View.VISIBLE);
            txtSkipAds.setVisibility(View.GONE);
            btnSkip.setVisibility(View.GONE);
            txtCountDown.setVisibility(View.VISIBLE);

            new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    txtCountDown.setText(millisUntilFinished / 1000 + "");
                }

                @Override
                public void onFinish() {
                    txtSkipAds.setVisibility(View.VISIBLE);
                    btnSkip.setVisibility(View.VISIBLE);
                    txtCountDown.setVisibility(View.GONE);
                }
            }.start();
            return true;
        }
        return false;
    }


    /**
     * Empty override without a call to super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Example: "Privacy Policy" starts at index 31 of the 45-character sentence, so the clickable
     * span covers 31 to 45 and opens the privacy page.
     */
    protected void createTextLink() {
        String agree = "By continuing you agree to our Privacy Policy";
        SpannableString terms = new SpannableString(agree);
        String userAgreement = "";
        int userAgreementIndex = agree.indexOf(userAgreement);

        String privacyPolicy = "Privacy Policy";
        int privacyPolicyIndex = agree.indexOf(privacyPolicy);


        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ConsentActivity.showUserAgreement(BaseEULAActivity.this);
            }
        };
        ClickableSpan ppSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ConsentActivity.showPrivacyPolicy(BaseEULAActivity.this);
            }
        };
        terms.setSpan(ppSpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtAgree.setLinksClickable(true);
        // LinkMovementMethod lets taps in the TextView reach the ClickableSpan.
        txtAgree.setMovementMethod(LinkMovementMethod.getInstance());
        txtAgree.setText(terms, TextView.BufferType.SPANNABLE);
    }

    protected void startMainActivity() {
        // finish drops the splash from the back stack, so Back from the main screen does not
        // return here.
        startActivity(new Intent(this, adManagerOptions.getMainClass()));
        finish();
    }


}
