// Stand-in for the Google Maps SDK (com.google.android.gms.maps), whose renderer needs the Google
// Play services app. MapView is a plain FrameLayout that shows its map's camera target and marker
// count as text; getMapAsync hands over, on the main looper, a map that keeps its camera and markers.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val label = TextView(context).apply { gravity = Gravity.CENTER }
    private val map = GoogleMap {
        label.text = "Map ${it.cameraPosition.target.latitude}, ${it.cameraPosition.target.longitude}" +
            " zoom ${it.cameraPosition.zoom}, ${it.markers.size} marker(s)"
    }

    init {
        addView(label)
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    // The lifecycle calls have no renderer to drive here.
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}
}

class GoogleMap internal constructor(private val changed: (GoogleMap) -> Unit) {
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    private val addedMarkers = mutableListOf<Marker>()
    val markers: List<Marker> get() = addedMarkers
    val uiSettings = UiSettings()

    /**
     * No main-thread check here, unlike the Maps SDK, which throws when the map is used off the
     * main thread.
     */
    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom)
        changed(this)
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(requireNotNull(options.position) { "Marker position is not set" })
        addedMarkers.add(marker)
        changed(this)
        return marker
    }
}

class UiSettings {
    var isZoomGesturesEnabled = true
    var isMapToolbarEnabled = true
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
