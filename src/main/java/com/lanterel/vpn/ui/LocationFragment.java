/*
 * Shows the device's real-IP location as country, coordinates and IP labels, and as a marker on a
 * map, and may show ads on opening and on leaving. The location model comes from AdConfig or,
 * failing that, VpnService, and is looked up again when the map becomes ready. Each fragment
 * lifecycle callback is forwarded to the MapView. Whether an ad appears depends on a placement
 * show rate from AdConfig.adPlacements, scaled to a 0–10 threshold and compared with a random
 * draw. The host activity is cast to LocationActivity for all ad calls.
 */
package com.lanterel.vpn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanterel.vpn.b.AnalyticsLogger;
import com.lanterel.vpn.c.AdConfig;
import com.lanterel.vpn.h.AdPlacement;
import com.lanterel.vpn.h.ConnectionReport;
import com.lanterel.vpn.service.VpnService;
import com.minidev.vpn.R;

import java.util.List;
import java.util.Random;

public class LocationFragment extends Fragment implements OnMapReadyCallback {
    MapView mapView;
    GoogleMap map;
    private FrameLayout ad_native_view;

    /**
     * Supplies both the labels and the marker. It stays null if neither source has a model, which
     * leaves the labels unset and the map with no marker.
     */
    private ConnectionReport rim = null;

    public static LocationFragment newInstance() {
        Bundle args = new Bundle();

        LocationFragment fragment = new LocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_location, container, false);
        rim = AdConfig.realIpModel;
        mapView = view.findViewById(R.id.mapview);
        // The MapView gets the saved state through its own onCreate before the map is requested
        // asynchronously.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        TextView country = view.findViewById(R.id.country);
        TextView lat = view.findViewById(R.id.lat_text);
        TextView lon = view.findViewById(R.id.lon_txt);
        TextView ip = view.findViewById(R.id.ip);
        if (rim == null) {
            rim = VpnService.getRealIpModel(getContext());
        }
        if (rim != null) {
            country.setText(rim.getCountry());
            lat.setText("" + rim.getLatitude());
            lon.setText("" + rim.getLongitude());
            ip.setText(rim.getIp());
        }
        view.findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("ad_p13_start_show");
                List<AdPlacement> adPlacements = AdConfig.adPlacements;
                // Index 12 is placement P13, so the list needs at least thirteen entries or no
                // interstitial is tried.
                if (adPlacements != null && adPlacements.size() > 12) {
                    AnalyticsLogger.logEvent("ad_p13_start_show_1");
                    // show rate is a fraction, scaled to tenths
                    int p13Fre = (int) (Double.parseDouble(AdConfig.adPlacements.get(12).getShowRate()) * 10);
                    Random random = new Random();
                    // The draw is 0–9. With a rate of "0.3", p13Fre is 3, so draws 0, 1 and 2 show
                    // the ad, 30% of the time. "1.0" always shows it, "0" never does, and "0.35"
                    // truncates to 3.
                    int p13Choose = random.nextInt(10);

                    if (p13Choose < p13Fre) {
                        AnalyticsLogger.logEvent("ad_p13_start_show_2");
                        ((LocationActivity) getActivity()).showInterstitialAd("location_act_close", "P13");
                    }
                }
                // The activity finishes whether or not an ad was shown.
                getActivity().finish();
            }
        });

        TextView toolbar_title = view.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.location_title);
        ad_native_view = view.findViewById(R.id.ad_native_view);
        AnalyticsLogger.logEvent("ad_p6_start_show");
        // Index 5 is the native placement P6 and needs at least six entries.
        if(AdConfig.adPlacements != null && AdConfig.adPlacements.size() > 5) {
            int p6n2Fre = (int) (Double.parseDouble(AdConfig.adPlacements.get(5).getShowRate()) * 10);
            String p6Layout = AdConfig.adPlacements.get(5).getLayout();
            Random random = new Random();
            int p6Choose = random.nextInt(10);

            // The variant rate is scaled the same way, but its draw only picks the boolean passed
            // to showNativeAdsN2, not whether the ad appears.
            int p6n2ChooseFre = (int) (Double.parseDouble(AdConfig.adPlacements.get(5).getVariantRate()) * 10);
            Random n2Random = new Random();
            int p6n2Choose = n2Random.nextInt(10);

            AnalyticsLogger.logEvent("ad_p6_start_show_1");
            // The native ad appears only when the show-rate draw passes and the layout is exactly
            // "n2". Any other layout shows nothing here.
            if(p6Choose < p6n2Fre && !p6Layout.isEmpty() && p6Layout.equals("n2")) {
                AnalyticsLogger.logEvent("ad_p6_start_show_2");
                ((LocationActivity) getActivity()).showNativeAdsN2(ad_native_view, p6n2Choose < p6n2ChooseFre, "P6");
            }
        }
        AnalyticsLogger.logEvent("locationfragment_pv");
        return view;
    }

    @Override
    public void onDestroy() {
        // The native ad in this container is released before the map is torn down.
        if (ad_native_view != null) {
            ((LocationActivity) getActivity()).destroyNativeAd(ad_native_view);
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        AnalyticsLogger.logEvent("locationfragment_map_ready");
        // The lookup is repeated because the map callback runs asynchronously. If the model is
        // still null, the map keeps its default camera and gets no marker.
        if (rim == null) {
            rim = VpnService.getRealIpModel(getContext());
        }
        if (map != null && rim != null) {
            AnalyticsLogger.logEvent("locationfragment_map_ready_2");
            LatLng coords = new LatLng(rim.getLatitude(), rim.getLongitude());
            // newLatLng recentres the camera without changing the zoom level.
            map.moveCamera(CameraUpdateFactory.newLatLng(coords));
            map.addMarker(new MarkerOptions().position(coords).title("Marker"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView does not follow the fragment lifecycle on its own, so this and the callbacks
        // below forward each event to it.
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }
}
