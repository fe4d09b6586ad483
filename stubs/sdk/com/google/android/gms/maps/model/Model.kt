// Stand-in for the Google Maps SDK's model types (com.google.android.gms.maps.model): plain values.
package com.google.android.gms.maps.model

/**
 * Unlike the Maps SDK, latitude is not clamped to ±90 and longitude is not wrapped.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class CameraPosition(val target: LatLng, val zoom: Float)

class Marker(val position: LatLng)

class MarkerOptions {
    var position: LatLng? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
}
