package com.lanterel.vpn.core.config

import android.content.Context
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import com.minidev.vpn.R

/**
 * The remote config values the older splash reads: the bundled xml/remote_config_defaults.
 */
class RemoteConfig private constructor(private val values: Map<String, String>) {

    /** The value under [key], or "" when there is none. */
    fun getString(key: String): String = values[key] ?: ""

    companion object {
        private var instance: RemoteConfig? = null

        /**
         * Parsed once; synchronized so two first callers share one parse, and applicationContext
         * keeps no activity.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): RemoteConfig =
            instance ?: RemoteConfig(
                DefaultsXmlParser.getDefaultsFromXml(context.applicationContext, R.xml.remote_config_defaults)
            ).also { instance = it }
    }
}
