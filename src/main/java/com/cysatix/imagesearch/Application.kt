/*
 * Starts the app-wide SDKs (Firebase, Mobile Ads, the messaging client, Audience Network) before
 * any activity runs, then calls SearchEngine.getList with the application context.
 */
package com.cysatix.imagesearch

import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.cysatix.imagesearch.staticdata.SearchEngine
import com.brasavan.sdk.android.fcm.ImbaMessaging

class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()
        initApp()
        // This runs after initApp, so every SDK above is already initialized when it is called.
        SearchEngine.getList(this)

    }

    private fun initApp() {
        FirebaseApp.initializeApp(this)
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        ImbaMessaging.initialize(this)
        AudienceNetworkAds.initialize(this)
    }


}
