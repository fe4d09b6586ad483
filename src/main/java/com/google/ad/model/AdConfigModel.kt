/*
 * Mutable holder for ad limits, timeouts, reporting flags and cache durations; placement maps
 * string keys to AdPositionModel entries.
 */
package com.google.ad.model

/**
 * Only adUnits and connectedUnits lack defaults, so callers must supply both.
 */
data class AdConfigModel(
    var adShowLimit: Int = 20,
    var adClickLimit: Int = 10,
    var openAdInterval: Int = 10 * 1000,
    var adRequestTimeout: Long = 10 * 1000,
    var connectTimeout: Long = 15 * 1000,
    var isReportAdErr: Boolean = false,
    var isReportLoadTime: Boolean = false,
    var rewardFreeTime: Double = 0.0,
    var retainHours: Double = 24.0,
    var cacheTime: Double = 1.5,
    var isReportToB: Boolean = false,
    var placement: List<Map<String, AdPositionModel>>? = null,
    var adUnits: MutableMap<String, String>,
    var connectedUnits: MutableMap<String, String>
)
