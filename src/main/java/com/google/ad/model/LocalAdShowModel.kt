package com.google.ad.model

/**
 * Pairs a show count with the time it was recorded in currentTime.
 */
data class LocalAdShowModel(
    var showAdCount: Int, // ad show count
    var currentTime: Long
)
