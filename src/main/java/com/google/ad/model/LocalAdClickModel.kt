package com.google.ad.model

/**
 * Pairs a click count with the time it was recorded in currentTime.
 */
data class LocalAdClickModel(
    var clickAdCount: Int, // ad click count
    var currentTime: Long
)
