/*
 * Configures the ad manager for the EULA screen, naming MainActivity as the main class and
 * preferring interstitials, with option sets for both the ADMOB and FACEBOOK networks whose native
 * splash layouts are given by resource name.
 */
package com.brasavan.sdk.app;

import com.cysatix.imagesearch.MainActivity;
import com.bralevex.mobile.AdManagerOptions;
import com.bralevex.mobile.BaseEULAActivity;

public class EULAActivity extends BaseEULAActivity {

    @Override
    protected AdManagerOptions initAdManagerOptions() {
        // ADMOB is chosen as the ad network while both networks still get enabled option sets;
        // each AdOptions builder pairs an interstitial unit id, a native unit id and a native
        // layout name.
        return new AdManagerOptions.Builder()
                .withMainClass(MainActivity.class)
                .withAdNetwork(AdManagerOptions.AdNetwork.ADMOB)
                .preferAdType(AdManagerOptions.AdType.INTERSTITIAL)
                .addAdOptions(AdManagerOptions.AdNetwork.ADMOB, new AdManagerOptions.AdOptions.Builder()
                        .enabled(true)
                        .withInterAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTER_AD_UNIT_ID")
                        .withNativeAdLayout("zimba_admob_splash_native_ad_layout")
                        .withNativeAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_ID")
                        .build())
                .addAdOptions(AdManagerOptions.AdNetwork.FACEBOOK, new AdManagerOptions.AdOptions.Builder()
                        .enabled(true)
                        .withInterAdUnitId("")
                        .withNativeAdLayout("zimba_fb_splash_native_ad_layout")
                        .withNativeAdUnitId("")
                        .build())
                .build();
    }


}
