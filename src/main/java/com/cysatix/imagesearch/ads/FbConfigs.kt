/*
 * Wraps the single FirebaseRemoteConfig in a lazily made, synchronized singleton whose
 * construction sets the resource defaults, so every caller of getInstance gets a config with
 * defaults already applied.
 */
package com.cysatix.imagesearch.ads

import com.cysatix.imagesearch.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The remote config, with the app's own defaults from res/xml/remote_config_defaults.xml. */
class FbConfigs private constructor() {
    val config: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        config.setDefaults(R.xml.remote_config_defaults)
    }

    companion object {
        private var instance: FbConfigs? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FbConfigs = instance ?: FbConfigs().also { instance = it }
    }
}
