/*
 * Immutable per-placement settings where pid alone has no default and must be given.
 */
package com.google.ad.model

data class AdPositionModel(
    val probability: Double = 0.0,
    val enabledNativeClick: Double = 1.0,
    val nativeR: Double = 0.0,
    val isCache: Boolean = false,
    val pid: String,
    val connectNativeClick: Double = 1.0,
    val showMedia: Boolean = true
)
